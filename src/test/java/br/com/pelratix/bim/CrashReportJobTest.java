/*
 * Checks the crash report path end to end against an SMTP server that each test starts on a free
 * local port. Every delivered message is collected into a list, and the app's smtpHost and
 * smtpPort settings are pointed at that server before anything is sent. One test hands a
 * hand-built ACRA report straight to the sender that Senderfactory creates. The other raises an
 * exception through ACRA, types a comment into ACRA's dialog and runs ACRA's sender service by
 * hand. Both tests then read Bi.log from external storage and wait for the mail to arrive.
 */
package br.com.pelratix.bim;

import android.app.Application;
import android.os.Environment;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.model.ComplexElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

public class CrashReportJobTest extends AppTestSupport {

    private SMTPServer smtp;
    /**
     * The SMTP server's session threads write this list while the test thread polls it in waitFor,
     * so it has to be a thread-safe list.
     */
    private final List<String> mails = new CopyOnWriteArrayList<>();

    @Before
    public void smtpOnThisMachine() throws Exception {
        // Port 0 lets the operating system pick a free port, and getPortAllocated reports the one
        // it chose. Because accept returns true, every recipient is taken.
        smtp = SMTPServer.port(0).simpleMessageListener(new org.subethamail.smtp.helper.SimpleMessageListener() {
            public boolean accept(String from, String recipient) { return true; }
            public void deliver(String from, String recipient, java.io.InputStream data) throws java.io.IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // Copies the message in 8 KiB chunks until read returns -1 at the end of the
                // stream.
                for (int n; (n = data.read(b)) > 0; ) out.write(b, 0, n);
                // Each entry is the recipient, a newline, then the raw message, so a test can
                // check the recipient with startsWith.
                mails.add(recipient + "\n" + out.toString("UTF-8"));
            }
        }).build();
        smtp.start();
        // These settings must be in place before any send, or the sender would not reach this
        // server.
        setting("smtpHost", "127.0.0.1");
        setting("smtpPort", String.valueOf(smtp.getPortAllocated()));
    }

    @After
    public void stopSmtp() {
        smtp.stop();
    }

    // Rule: the sender copies the report's BUILD.MANUFACTURER and the user into Bi.log and mails it with the comment.
    @Test
    public void senderKeepsManufacturerAndMails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ACRA.isInitialised());
        setting("user", "ana@example.com");
        CrashReportData report = new CrashReportData();
        report.putString(ReportField.ANDROID_VERSION, "14");
        report.putString(ReportField.PHONE_MODEL, "Pixel");
        // BUILD is a JSON element whose MANUFACTURER the test expects to find again in Bi.log.
        report.put(ReportField.BUILD, new ComplexElement("{\"MANUFACTURER\":\"Google\"}"));
        report.putString(ReportField.STACK_TRACE, "java.lang.IllegalStateException: falha");
        report.putString(ReportField.USER_COMMENT, "Abri o painel e fechou");
        // The sender writes Bi.log and mails the report; the steps below check both results.
        new Senderfactory().create(app, null).send(app, report);

        File log = new File(Environment.getExternalStorageDirectory(), "Bi.log");
        String json = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(json, json.contains("\"MANUFACTURER\":\"Google\"") && json.contains("\"EMAIL\":\"ana@example.com\"")
                && json.contains("IllegalStateException"));
        // Delivery may finish on another thread after send returns, so the test polls until a mail
        // is in the list.
        waitFor(() -> !mails.isEmpty());
        String mail = mails.get(0);
        assertTrue(mail, mail.startsWith("developer@company.example") && mail.contains("Bug Mobile Bimachine")
                && mail.contains("Abri o painel e fechou") && mail.contains("Bi.log"));
    }

    // Job: a crash in the app — ACRA's dialog takes the comment, its sender service hands the report to SenderZendesk.
    @Test
    public void crashFromTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setting("user", "bruno@example.com");
        // ACRA keeps the application of the JVM's first test: set it up again for this one, as the app's start does.
        java.lang.reflect.Field first = ACRA.class.getDeclaredField("mApplication");
        first.setAccessible(true);
        first.set(null, null);
        ((BimApplication) app).onCreate();
        // Passing false does not end the application, so the test keeps running and ACRA starts
        // its dialog activity.
        ACRA.getErrorReporter().handleException(new IllegalStateException("falha no painel"), false);
        android.content.Intent[] shown = new android.content.Intent[1];
        // A one-element array holds the started Intent, because the lambda can only capture
        // effectively final locals.
        waitFor(() -> (shown[0] = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null);
        start(org.acra.dialog.CrashReportDialog.class, shown[0]);
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        firstEditText(d.getWindow().getDecorView()).setText("Cliquei em Filtrar");
        // Clicking the positive button submits the dialog with the typed comment.
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        org.acra.sender.SenderService sender = org.robolectric.Robolectric.buildService(org.acra.sender.SenderService.class).create().get();
        // onHandleWork is protected, so reflection calls it directly instead of enqueuing work.
        // The approve flag asks the service to approve the pending report before it sends.
        java.lang.reflect.Method work = org.acra.sender.SenderService.class.getDeclaredMethod("onHandleWork", android.content.Intent.class);
        work.setAccessible(true);
        work.invoke(sender, new android.content.Intent().putExtra(org.acra.sender.SenderService.EXTRA_ACRA_CONFIG, ACRA.getConfig())
                .putExtra(org.acra.sender.SenderService.EXTRA_APPROVE_REPORTS_FIRST, true));

        String json = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Bi.log").toPath()), "UTF-8");
        assertTrue(json, json.contains("\"EMAIL\":\"bruno@example.com\"") && json.contains("falha no painel"));
        waitFor(() -> !mails.isEmpty());
        assertTrue(mails.get(0), mails.get(0).contains("Cliquei em Filtrar"));
    }

    /**
     * Searches the view tree depth-first in child order and returns the first EditText found. It
     * returns null if there is none, including for a leaf that is not an EditText.
     */
    static android.widget.EditText firstEditText(android.view.View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
            android.widget.EditText e = firstEditText(((android.view.ViewGroup) v).getChildAt(k));
            if (e != null) return e;
        }
        return null;
    }
}

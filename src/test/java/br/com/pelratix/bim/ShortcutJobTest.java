/*
 * Robolectric tests of two jobs on the WebViewSmartTab screen for the analysis at FATURAMENTO,
 * opened from the "Comercial" folder: pinning a home-screen shortcut, and sharing or annotating a
 * screenshot. widget fills and confirms the "Widget" dialog, and pinned reads what ShortcutManager
 * holds. The first test replays the shortcut's launch intent through Login,
 * AuthenticateWidgetActivity and SplashActivity under a valid, a refused and a removed sign-in.
 * The second drives storage permissions, media store output streams and touch events on
 * paintroid.MainActivity. The first test changes the admin's server password and sets it back
 * before it ends.
 */
package br.com.pelratix.bim;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.intro.SplashActivity;
import br.com.pelratix.bim.paintroid.MainActivity;
import br.com.pelratix.bim.utils.AuthenticateWidgetActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ShortcutJobTest extends AppTestSupport {

    /**
     * Repository path of the object both tests open; the shortcut must carry it back as its path
     * extra.
     */
    static final String FATURAMENTO = "projectRepository.entry/vendas/Comercial/Faturamento.analysis";

    /**
     * Signs in as admin, opens the project, and opens Faturamento from the Comercial folder.
     */
    static WebViewSmartTab openFaturamento() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        return openFromFolder(vf, "Comercial", FATURAMENTO, WebViewSmartTab.class);
    }

    /** Fills the open "Widget" dialog (icon at position, -1 for none) and confirms it. */
    static SweetAlertDialog widget(String name, int icon) {
        // A grid cell is clicked only when icon >= 0; the adapter builds the view at that
        // position, and the position is passed again as the id. Callers use isShowing on the
        // result: if the dialog is still showing, the input was refused.
        SweetAlertDialog d = sweet("Widget");
        d.getEditText().setText(name);
        GridView g = d.getmGridView();
        if (icon >= 0) g.performItemClick(g.getAdapter().getView(icon, null, g), icon, icon);
        d.getConfirmButton().performClick();
        return d;
    }

    /**
     * Reads the pinned shortcuts the shadow ShortcutManager has recorded for the app.
     */
    static List<ShortcutInfo> pinned(Activity a) {
        return a.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    /** Job: a home-screen shortcut to the object (FAB and toolbar), launched back through Login or the splash. */
    @Test
    public void shortcutReopensTheObject() throws Exception {
        WebViewSmartTab w = openFaturamento();

        w.findViewById(R.id.fab_widget).performClick();
        // A name without an icon, or an icon without a name, leaves the dialog open and pins
        // nothing. Only a name with an icon closes it and shows the success alert.
        assertTrue(widget("Faturamento", -1).isShowing());
        assertTrue(widget("", 3).isShowing());
        assertTrue(pinned(w).isEmpty());
        assertFalse(widget("Faturamento", 3).isShowing());
        assertNotNull(sweet("Widget adicionado com sucesso"));
        // The toolbar item opens the same dialog; this second shortcut uses icon 10.
        Shadows.shadowOf(w).clickMenuItem(R.id.btn_widget);
        widget("Vendas", 10);

        assertEquals(2, pinned(w).size());
        // The order of pinned shortcuts is not relied on, so the Vendas shortcut is picked by its
        // label.
        ShortcutInfo s = pinned(w).get(0).getShortLabel().toString().equals("Vendas") ? pinned(w).get(0) : pinned(w).get(1);
        assertEquals("Vendas", s.getShortLabel().toString());
        Intent launch = s.getIntent();
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        assertEquals(FATURAMENTO, launch.getStringExtra("path"));
        // id_projeto "11" is the opened project, and card is the string "false", not a boolean
        // extra.
        assertEquals("11", launch.getStringExtra("id_projeto"));
        assertEquals("false", launch.getStringExtra("card"));

        // Login forwards to AuthenticateWidgetActivity, which opens a fresh WebViewSmartTab on the
        // same path; its first page title shows the object was loaded.
        Login login = start(Login.class, launch);
        AuthenticateWidgetActivity aw = opened(login, AuthenticateWidgetActivity.class);
        WebViewSmartTab again = opened(aw, WebViewSmartTab.class);
        assertEquals(FATURAMENTO, again.getIntent().getStringExtra("path"));
        assertEquals("Faturamento por região", ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter().getPageTitle(0).toString());

        // the launcher's splash forwards the shortcut the same way
        Intent viaSplash = next(start(SplashActivity.class, new Intent().putExtras(launch)));
        // The splash gets the shortcut's extras copied into a plain intent and forwards straight
        // to AuthenticateWidgetActivity, keeping the path.
        assertEquals(AuthenticateWidgetActivity.class.getName(), viaSplash.getComponent().getClassName());
        assertEquals(FATURAMENTO, viaSplash.getStringExtra("path"));

        // the password changed on the server: the shortcut's re-authentication sends the user to Login
        server.store().user("admin@example.com").put("password", "trocada");
        // The server no longer accepts the stored sign-in, so the re-authentication shows a
        // "Usuário" alert. settle waits for it because it appears only after the server answers.
        AuthenticateWidgetActivity refused = opened(start(Login.class, launch), AuthenticateWidgetActivity.class);
        settle(() -> sweet("Usuário") != null);
        sweet("Usuário").getConfirmButton().performClick();
        Intent back = next(refused);
        assertEquals(Login.class.getName(), back.getComponent().getClassName());
        // The intent back to Login carries CLEAN as true.
        assertTrue(back.getBooleanExtra("CLEAN", false));

        // logged out, the sign-in is gone: the shortcut asks for Login, and opens its object once logged in again
        start(Login.class, back);
        // Once Login handles CLEAN, userTemp and passTemp both read empty, and joining them checks
        // both at once.
        assertEquals("", setting("userTemp") + setting("passTemp"));
        // With no stored sign-in the shortcut ends at Login; after signing in with the new
        // password, it reaches WebViewSmartTab.
        opened(opened(start(Login.class, launch), AuthenticateWidgetActivity.class), Login.class);
        openProject("admin@example.com", "trocada");
        opened(opened(start(Login.class, launch), AuthenticateWidgetActivity.class), WebViewSmartTab.class);
        // Restores the password that every other test here signs in with.
        server.store().user("admin@example.com").put("password", "admin123");
    }

    /** Jobs: share a screenshot (after the storage permission) and annotate it in paintroid.MainActivity (the Marcador). */
    @Test
    public void shareAndAnnotateAScreenshot() throws Exception {
        WebViewSmartTab w = openFaturamento();
        // Robolectric's WebView skips layout: give the pages the pager's size, as a device's layout pass does
        ViewPager pager = (ViewPager) w.findViewById(R.id.viewpager);
        // Each page's right and bottom are set to the pager's width and height, so the capture has
        // a non-empty size.
        for (int k = 0; k < pager.getChildCount(); k++) {
            pager.getChildAt(k).setRight(pager.getWidth());
            pager.getChildAt(k).setBottom(pager.getHeight());
        }
        // the media store keeps the shared image here
        Shadows.shadowOf(w.getContentResolver()).setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Shadows.shadowOf(w.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), image);

        // without the storage permission the app asks for it and shares nothing
        Shadows.shadowOf(w.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        w.findViewById(R.id.fab_share).performClick();
        // Single-element arrays let the settle lambdas record what they find, since locals a
        // lambda captures must be effectively final.
        Intent[] asked = new Intent[1];
        settle(() -> {
            // Drains every started activity intent and keeps the last one that carries the
            // REQUEST_PERMISSIONS_NAMES extra.
            for (Intent i; (i = next(w)) != null; ) if (i.hasExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) asked[0] = i;
            return asked[0] != null;
        });
        // Write storage is the first permission asked for, and no capture file was written.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0].getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        File capture = new File(Environment.getExternalStorageDirectory(), "temporary_file.png");
        assertFalse(capture.exists());

        Shadows.shadowOf(w.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both permissions granted, the same button leads to an ACTION_CHOOSER intent.
        w.findViewById(R.id.fab_share).performClick();
        Intent[] chooser = new Intent[1];
        settle(() -> {
            for (Intent i; (i = next(w)) != null; ) if (Intent.ACTION_CHOOSER.equals(i.getAction())) chooser[0] = i;
            return chooser[0] != null;
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The wrapped ACTION_SEND streams the media row with id 1, bytes reached its stream, and
        // the capture file now exists.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(image.size() > 0);
        assertTrue(capture.isFile());

        // The capture is deleted first, so its return shows that the Marcador button writes it
        // again before MainActivity shows it as a bitmap background.
        capture.delete();
        w.findViewById(R.id.fab_marc).performClick();
        MainActivity marc = opened(w, MainActivity.class);
        assertTrue(capture.isFile());
        assertNotNull(((BitmapDrawable) ((ImageView) marc.findViewById(R.id.imageViewFundo)).getDrawable()).getBitmap());

        // a pencil stroke, then the share icon of the tool bar: the drawing alone is shared
        ViewGroup content = (ViewGroup) marc.findViewById(R.id.imagemFundo);
        // The drawing surface is the third child of imagemFundo; settle waits until layout has
        // given it a height.
        View drawing = content.getChildAt(2), tools = marc.findViewById(R.id.linearBtn);
        settle(() -> drawing.getHeight() > 0);
        // y lies 40 pixels below the tool bar's bottom, so the stroke lands in the drawing. The
        // touch goes down at x 10, and moves and lifts at x 200.
        int icon = (int) marc.getResources().getDimension(R.dimen.barIconFavoritos), y = tools.getHeight() + 40;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 10 : 200, y, 0));
        ByteArrayOutputStream annotated = new ByteArrayOutputStream();
        // A second stream for media id 2 catches the annotated image.
        Shadows.shadowOf(w.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), annotated);
        // A tool bar slot is taken as icon size plus 10 plus the button margin. For example, icon
        // 48 and margin 8 give slot 66, so the tap lands at x 462 and y 24.
        int slot = icon + 10 + (int) marc.getResources().getDimension(R.dimen.webViewBtnMargin);
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 7 * slot, icon / 2, 0));
        Intent shared = next(marc);
        assertEquals(Intent.ACTION_SEND, ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap image2 = BitmapFactory.decodeByteArray(annotated.toByteArray(), 0, annotated.size());
        // The image is the content height minus the tool bar, so only the drawing is shared. At
        // image row 40 (y minus the tool bar height), x 100 lies on the stroke and must be black;
        // the pixel at (5, 2) must differ from neutralColor.
        assertEquals(content.getHeight() - tools.getHeight(), image2.getHeight());
        assertTrue(image2.getPixel(100, y - tools.getHeight()) == Color.BLACK && image2.getPixel(5, 2) != marc.getResources().getColor(R.color.neutralColor));
    }
}

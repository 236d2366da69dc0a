/*
 * Builds one JavaMail session per instance from the SMTP settings and sends messages with one text
 * part and one attachment through it. The instance is itself the session's Authenticator, so each
 * send logs in with the user and password given to the constructor. Host and port are read once,
 * in the constructor; changing the settings later affects only new instances.
 */
package br.com.pelratix.bim.Email;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;

/**
 * Envia e-mail com anexo por SMTP autenticado (JavaMail). Servidor e porta vêm das configurações
 * "smtpHost" e "smtpPort" (padrão: Gmail, porta 465 com SSL).
 */
public class GMailSender extends Authenticator {

    private String user;
    private String password;
    private Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        // valor falls back to the default when the settings table has no row for the key.
        String host = valor("smtpHost", "smtp.gmail.com");
        String port = valor("smtpPort", "465");

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host);
        props.setProperty("mail.smtp.port", port);
        props.setProperty("mail.smtp.auth", "true");
        // A porta 465 é SMTP sobre SSL; nas outras a conexão começa sem SSL.
        props.setProperty("mail.smtp.ssl.enable", String.valueOf(port.equals("465")));
        // Passing this as authenticator makes the session call getPasswordAuthentication whenever
        // the server asks for credentials.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * synchronized, so one instance sends a single message at a time. recipients may hold several
     * comma-separated addresses, which InternetAddress.parse splits; if the attachment cannot be
     * read, attachFile throws and nothing is sent. Any JavaMail failure propagates to the caller.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients, File attachment) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);

        MimeBodyPart texto = new MimeBodyPart();
        texto.setText(body);
        MimeBodyPart anexo = new MimeBodyPart();
        anexo.attachFile(attachment);

        // The text part is added first, so it is the body mail clients show, followed by the file
        // as the second part.
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(texto);
        multipart.addBodyPart(anexo);
        message.setContent(multipart);

        Transport.send(message);
    }

    /**
     * A present row wins even when its value is null or empty, because only a missing row yields
     * the default.
     */
    public static String valor(String key, String padrao) {
        Setting s = SettingDAO.getInstance().getSettingByKey(key);
        return s == null ? padrao : s.getValue();
    }
}

/*
 * Builds and sends a mail over SMTP. The constructor fixes the server, setMessage and
 * setRecipients fill in the sender, subject, body and addresses, and sendEmail assembles them into
 * one message and delivers it over one authenticated connection. setMessage is expected to run
 * before sendEmail, which reads the values it stored.
 */
package com.valnera.crash;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail through an SMTP server with JavaMail.
 */
public class MailSender {

    private final String mHost;
    private final String mPort;
    private String mFrom;
    private String mSubject;
    private String mBody;
    /**
     * Starts empty until setRecipients replaces it; the array passed in is kept as given.
     */
    private String[] mRecipients = new String[0];

    public MailSender(String host, String port) {
        mHost = host;
        mPort = port;
    }

    public void setMessage(String from, String subject, String body) {
        mFrom = from;
        mSubject = subject;
        mBody = body;
    }

    public void setRecipients(String[] recipients) {
        mRecipients = recipients;
    }

    /**
     * Logs in with the given account and sends the message; blocks until the server answers.
     */
    public void sendEmail(String user, String password) throws MessagingException {
        Properties properties = new Properties();
        properties.put("mail.transport.protocol", "smtp");
        properties.put("mail.smtp.host", mHost);
        properties.put("mail.smtp.port", mPort);
        // Authentication is required, so connect below passes the user and password.
        properties.put("mail.smtp.auth", "true");
        Session session = Session.getInstance(properties);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(mFrom));
        // Each address is parsed here, so a malformed one throws AddressException, a
        // MessagingException, before any connection is opened.
        InternetAddress[] to = new InternetAddress[mRecipients.length];
        for (int i = 0; i < mRecipients.length; i++) {
            to[i] = new InternetAddress(mRecipients[i]);
        }
        message.setRecipients(Message.RecipientType.TO, to);
        // UTF-8 lets the subject and body carry non-ASCII text.
        message.setSubject(mSubject, "UTF-8");
        message.setText(mBody, "UTF-8");
        message.setSentDate(new Date());

        Transport transport = session.getTransport();
        try {
            // The port text is parsed again here, so a non-numeric port throws
            // NumberFormatException.
            transport.connect(mHost, Integer.parseInt(mPort), user, password);
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            // Closing in finally releases the transport even when connect or sendMessage throws.
            transport.close();
        }
    }
}

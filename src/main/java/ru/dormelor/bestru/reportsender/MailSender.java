/*
 * Minimal SMTP client over implicit TLS. send takes the host from the part of the login after '@'
 * and checks the certificate against that host. It then goes through the greeting, EHLO, AUTH
 * LOGIN, MAIL FROM, one RCPT TO per recipient and DATA, stopping at the first reply whose code is
 * not the expected one. The setters must run before send, since the sender address has no default.
 */
package ru.dormelor.bestru.reportsender;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a plain-text mail over SMTP (TLS, port 465) with the sender account's login, to the mail
 * host of the account's domain ("smtp." + domain).
 */
public class MailSender {

	private static final int SMTP_TLS_PORT = 465;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final String mUser;
	private final String mPassword;
	private String mFrom;
	private String[] mTo = new String[0];
	private String mSubject = "";
	private String mBody = "";

	public MailSender(String user, String password) {
		mUser = user;
		mPassword = password;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void setTo(String[] to) {
		mTo = to;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setBody(String body) {
		mBody = body;
	}

	/**
	 * True when the server took the mail.
	 */
	public boolean send() throws IOException {
		String host = "smtp." + mUser.substring(mUser.indexOf('@') + 1);
		try (Socket socket = SSLSocketFactory.getDefault().createSocket(host, SMTP_TLS_PORT)) {
			// The socket factory does not check the host name itself, so the default HTTPS
			// verifier is applied to the session, and a mismatch throws before any credentials are
			// sent.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ((SSLSocket) socket).getSession())) {
				throw new SSLPeerUnverifiedException("Certificate does not match host " + host);
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
			// The && chain stops at the first failed step, so no later command, including the
			// password, is sent after a rejected one.
			boolean ok = reply(in, 220)
					&& command(out, in, "EHLO localhost", 250)
					&& command(out, in, "AUTH LOGIN", 334)
					&& command(out, in, base64(mUser), 334)
					&& command(out, in, base64(mPassword), 235)
					&& command(out, in, "MAIL FROM:<" + mFrom + ">", 250);
			// Every recipient must be accepted; the first rejection ends the loop and the mail.
			for (int i = 0; ok && i < mTo.length; i++) {
				ok = command(out, in, "RCPT TO:<" + mTo[i] + ">", 250);
			}
			// Body lines after the first that start with '.' get a second dot, so no line of the
			// body can end the data early; the closing "\r\n." ends it.
			ok = ok && command(out, in, "DATA", 354)
					&& command(out, in, "From: " + mFrom + "\r\nTo: " + String.join(", ", mTo) + "\r\nSubject: " + mSubject
							+ "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + mBody.replace("\n.", "\n..") + "\r\n.", 250);
			// QUIT is sent even after a failure, and its reply does not change the result.
			command(out, in, "QUIT", 221);
			return ok;
		}
	}

	private static String base64(String text) {
		// NO_WRAP keeps the encoded value on one line, as a single SMTP command line requires.
		return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
	}

	private static boolean command(Writer out, BufferedReader in, String line, int expected) throws IOException {
		out.write(line + "\r\n");
		out.flush();
		return reply(in, expected);
	}

	/** Reads a (multi-line) reply and tells whether its code is the expected one. */
	private static boolean reply(BufferedReader in, int expected) throws IOException {
		String line;
		do {
			line = in.readLine();
			// A closed connection counts as a failed reply.
			if (line == null) {
				return false;
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		// A '-' after the three-digit code marks a continuation line, as in "250-SIZE" followed by
		// "250 OK"; only the last line's code is checked.
		return line.startsWith(String.valueOf(expected));
	}
}

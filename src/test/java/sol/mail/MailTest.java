/*
 * Sends mail through SMTPClient to an in-process GreenMail server that listens for SMTP and POP3
 * on loopback and has two mailbox users. Each test starts a fresh server and stops it afterwards,
 * so messages received in one test never appear in another. Results are checked in GreenMail's
 * received store and, in the first test, by reading the recipient's inbox back over POP3 with
 * POPClient.
 */
package sol.mail;

import static org.junit.Assert.*;

import java.util.HashMap;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import sol.dao.ResultSetMap;

/** SMTPClient and POPClient on a GreenMail server on 127.0.0.1. */
public class MailTest {

	/**
	 * Fixed ports above 1024 need no special privileges, but a port already in use makes start
	 * fail.
	 */
	private static final int SMTP = 23025, POP3 = 23110;

	private GreenMail greenMail;

	@Before
	public void start() {
		greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(SMTP, "127.0.0.1", "smtp"), new ServerSetup(POP3, "127.0.0.1", "pop3")});
		greenMail.start();
		greenMail.setUser("ana@sol.test", "ana", "segredo");
		greenMail.setUser("rui@sol.test", "rui", "segredo");
	}

	@After
	public void stop() {
		greenMail.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aMessageSentWithCcBccAndAttachmentIsReadBackByPop() throws Exception {
		// The last flag is false here; the second test passes true where its note mentions
		// STARTTLS.
		SMTPClient smtp = new SMTPClient("127.0.0.1", SMTP, "ana", "segredo", true, false);
		HashMap<String, Object> attachment = new HashMap<String, Object>();
		attachment.put("BYTES", "conteudo".getBytes());
		attachment.put("NAME", "nota.txt");
		attachment.put("CID", "nota");
		// The arguments are from, a null reply-to, and one address each for to, cc and bcc, then
		// subject and body; the null after the body leaves the content type unset, and the
		// attachment map supplies bytes, file name and content id.
		smtp.send("ana@sol.test", null, new String[] {"rui@sol.test"}, new String[] {"ana@sol.test"}, new String[] {"bia@sol.test"},
				"Relatorio", "<p>ok</p>", null, "UTF-8", new HashMap[] {attachment});
		smtp.disconnect();

		MimeMessage[] received = greenMail.getReceivedMessagesForDomain("sol.test");
		// Three copies arrive, one for each address in to, cc and bcc, so the bcc address is
		// delivered too.
		assertEquals(3, received.length);
		Multipart parts = (Multipart) received[0].getContent();
		// The body plus one attachment gives two parts, with the attachment second.
		assertEquals(2, parts.getCount());
		assertEquals("nota.txt", parts.getBodyPart(1).getFileName());

		POPClient pop = new POPClient("127.0.0.1", POP3, "rui", "segredo", true, false);
		assertTrue(pop.connect());
		// The rui mailbox holds only the copy sent to its own address.
		assertEquals(1, pop.getInboxInfo().get("TOTAL_MESSAGES"));
		ResultSetMap messages = pop.getInboxMessagesAsResultSetMap();
		// next() has to move to the first row before getString can read it.
		assertTrue(messages.next());
		assertEquals("Relatorio", messages.getString("SUBJECT"));
		pop.disconnect();
	}

	@Test
	public void thePlainTextFormCarriesItsCharset() throws Exception {
		SMTPClient smtp = new SMTPClient("127.0.0.1", SMTP, "ana", "segredo", true, false);
		// Shorter form: from, reply-to, to, subject, body, content type and charset; the accented
		// subject and body show whether the charset is applied.
		smtp.send("ana@sol.test", "ana@sol.test", "rui@sol.test", "Acentua\u00e7\u00e3o", "ol\u00e1", "text/plain", "ISO-8859-1");
		MimeMessage message = greenMail.getReceivedMessages()[0];
		assertEquals("Acentua\u00e7\u00e3o", message.getSubject());
		Multipart parts = (Multipart) message.getContent();
		// Even a lone plain-text body comes back wrapped in a multipart as part 0.
		assertTrue(parts.getBodyPart(0).getContentType().contains("ISO-8859-1"));
		assertEquals("ol\u00e1", parts.getBodyPart(0).getContent());

		// html with its charset, no reply-to, and STARTTLS asked of a server that does not offer it
		smtp = new SMTPClient("127.0.0.1", SMTP, "ana", "segredo", true, true);
		smtp.send("ana@sol.test", null, "rui@sol.test", "Html", "<p>ol\u00e1</p>", "text/html", "ISO-8859-1");
		parts = (Multipart) greenMail.getReceivedMessages()[1].getContent();
		// The regex accepts the charset name in any letter case after (?i); the first argument
		// prints the actual content type if the match fails.
		assertTrue(parts.getBodyPart(0).getContentType(), parts.getBodyPart(0).getContentType().matches("text/html; charset=(?i)iso-8859-1"));
		assertEquals("<p>ol\u00e1</p>", parts.getBodyPart(0).getContent());
	}

	@Test
	public void aMissingToOrFromIsRefused() throws Exception {
		SMTPClient smtp = new SMTPClient("127.0.0.1", SMTP, "ana", "segredo", true, false);
		try {
			// A null from is refused with this message before anything is sent.
			smtp.send(null, "ana@sol.test", "rui@sol.test", "s", "c");
			fail();
		} catch (Exception e) {
			assertEquals("Argumento 'from' deve ser informado.", e.getMessage());
		}
		try {
			// An empty to array is refused just like a missing one.
			smtp.send("ana@sol.test", null, new String[0], null, null, "s", "c", null, null, null);
			fail();
		} catch (Exception e) {
			assertEquals("Argumento 'to' deve ser informado.", e.getMessage());
		}
		// Neither refused call delivered a message.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

}

/*
 * Exercises ServerManagerServices against a local HTTP server that imitates the manager's text
 * commands, and SubversionServices against a live repository. The local server records each
 * authenticated command in requests, so the test can check which calls reached it and in what
 * order. The result codes seen are 1 for success, -3 when the manager answers FAIL, -2 for an
 * empty or null context with no request sent, and -1 when no server answers.
 */
package sol.admin;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sol.dao.ResultSetMap;
import sol.util.Result;

/**
 * ServerManagerServices against a plain local stand-in of the Tomcat manager's text interface
 * (SERVER_ADDRESS:SERVER_PORT of the test sol.conf), and SubversionServices against the
 * Subversion repository that .ci/run serves over http (SVN_URL of the test sol.conf).
 */
public class ServersTest {

	private final List<String> requests = new ArrayList<String>();

	/** Stand-in of the Tomcat manager: asks for basic authentication, then answers OK for /sol and FAIL for the rest. */
	private HttpServer startManager() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/manager/text/", exchange -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// The client must answer the challenge below with exactly these credentials, so they
			// have to match the test configuration.
			String expected = "Basic " + Base64.getEncoder().encodeToString("manager:segredo".getBytes());
			String answer;
			if (!expected.equals(authorization)) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Tomcat Manager Application\"");
				// A length of -1 sends the 401 with no body, and the attempt returns before it is
				// recorded.
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			String command = exchange.getRequestURI().getPath().substring("/manager/text/".length());
			String query = exchange.getRequestURI().getQuery();
			requests.add(command + "?" + query);
			answer = query.equals("path=/sol") ? "OK - " + command + " application at context path [/sol]"
					: "FAIL - No context exists named [" + query.substring(5) + "]";
			byte[] body = (answer + "\n").getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain;charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}

	@Test
	public void contextsAreStoppedAndStartedThroughTheManager() throws Exception {
		HttpServer server = startManager();
		try {
			Result stop = ServerManagerServices.stopContext("sol");
			assertEquals(1, stop.getCode());
			assertEquals("Contexto foi parado com sucesso.", stop.getMessage());
			assertEquals(1, ServerManagerServices.startContext("sol").getCode());
			Result fail = ServerManagerServices.startContext("outro");
			assertEquals(-3, fail.getCode());
			assertEquals("Erro ao tentar iniciar contexto. FAIL - No context exists named [/outro]", fail.getMessage());
			assertEquals(-3, ServerManagerServices.stopContext("outro").getCode());
			assertEquals(-2, ServerManagerServices.stopContext("").getCode());
			assertEquals(-2, ServerManagerServices.startContext(null).getCode());
			// The empty and null names are missing from this list, so they were refused before any
			// request was sent.
			assertEquals("[stop?path=/sol, start?path=/sol, start?path=/outro, stop?path=/outro]", requests.toString());
		} finally {
			server.stop(0);
		}
		// With the server stopped the connection fails, which gives -1.
		assertEquals(-1, ServerManagerServices.stopContext("sol").getCode());
		assertEquals(-1, ServerManagerServices.startContext("sol").getCode());
	}

	@Test
	public void subversionLogEntriesAreListedByRevisionAndByDate() throws Exception {
		ResultSetMap entries = SubversionServices.listByRevision(1, 3);
		assertEquals(3, entries.size());
		assertTrue(entries.next());
		assertEquals(1L, entries.getObject("NR_REVISION"));
		assertEquals("sol", entries.getString("NM_AUTHOR"));
		assertTrue(entries.getObject("DT_REVISION") instanceof GregorianCalendar);
		assertTrue(entries.last());
		assertEquals(3L, entries.getObject("NR_REVISION"));

		GregorianCalendar end = new GregorianCalendar();
		// The end is moved a minute ahead so that revisions committed just before the test fall
		// inside the range; the start is a day before it.
		end.add(GregorianCalendar.MINUTE, 1);
		GregorianCalendar start = (GregorianCalendar) end.clone();
		start.add(GregorianCalendar.DATE, -1);
		entries = SubversionServices.listByDate(start, end);
		// from the revision in force a day ago (r0, the repository's creation) to r3
		assertEquals(4, entries.size());
		assertTrue(entries.locate("NR_REVISION", 2L));
		// A range past the last revision gives null, not a shorter list.
		assertNull(SubversionServices.listByRevision(1, 99));
	}

}

/*
 * Tests the LibraryLoader JSP tag. The tag gets its library root from /sol/libpath and then writes
 * link and script tags, or inlined compressed CSS and JavaScript, for each library it finds there.
 * Before each test a JDK HttpServer on localhost answers that path with a temp folder that holds
 * css/tema.css and js/app.js, and it is stopped after each test. Each tag is rendered twice so
 * that reuse must give the same output.
 */
package sol.util.tags;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.MockHttpServletRequest;

import com.sun.net.httpserver.HttpServer;

/** LibraryLoader reading /sol/libpath from a local server (portLibPath of the test properties.conf). */
public class LibraryLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	@Before
	public void serveLibPath() throws Exception {
		Files.write(new File(folder.newFolder("css"), "tema.css").toPath(), ".tema {\n  color : red ;\n}\n".getBytes());
		Files.write(new File(folder.newFolder("js"), "app.js").toPath(), "function soma(primeiro, segundo) {\n  return primeiro + segundo;\n}\n".getBytes());
		// Bound to localhost only; a backlog of 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 18081), 0);
		server.createContext("/sol/libpath", exchange -> {
			// The answer is the folder's absolute path with a trailing slash.
			byte[] body = (folder.getRoot().getAbsolutePath() + "/").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void stop() {
		// stop(0) returns without waiting for open exchanges, and the next test binds the same
		// port again in its @Before.
		server.stop(0);
	}

	/** Renders twice with the same handler, as the container's tag pooling does. */
	private String load(boolean compress) throws Exception {
		LibraryLoader tag = new LibraryLoader();
		// "tema" has no extension and is found as css/tema.css, "app.js" as js/app.js;
		// "inexistente" has no file, and the expected output has nothing for it.
		tag.setLibraries("tema, app.js, inexistente");
		tag.setCompress(compress);
		String first = render(tag);
		assertEquals(first, render(tag));
		return first;
	}

	private String render(LibraryLoader tag) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		tag.setPageContext(new MockPageContext(new MockServletContext(), new MockHttpServletRequest(), response));
		// The tag writes all its output in doStartTag and skips its body.
		assertEquals(LibraryLoader.SKIP_BODY, tag.doStartTag());
		return response.getContentAsString();
	}

	@Test
	public void writesTagsForTheLibrariesFoundInTheWebApplication() throws Exception {
		assertEquals("<link href=\"/sol/css/tema.css\" rel=\"stylesheet\" type=\"text/css\"/>\n"
				+ "<script language=\"javascript\" src=\"/sol/js/app.js\"></script>\n", load(false));
	}

	@Test
	public void inlinesTheLibrariesCompressed() throws Exception {
		// Compressed output drops the whitespace, renames the parameters to a and b, and puts a
		// ';' after the function.
		assertEquals("<style type=\"text/css\">.tema{color:red}</style>"
				+ "<script language=\"javascript\">function soma(a,b){return a+b};</script>", load(true));
	}

}

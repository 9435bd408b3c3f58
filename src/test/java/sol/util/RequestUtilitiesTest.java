/*
 * Tests the typed parameter readers of RequestUtilities against mock requests: plain parameters, a
 * multipart body read directly or through a parsed FileUpload, and the text form of RestData. The
 * tests fix trimming, line-break removal, case conversion, decimal comma and thousands-dot
 * parsing, and dates. They also fix which default is given for missing, empty or unparsable input,
 * and how every parameter whose name matches a regular expression is gathered.
 */
package sol.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.rawsocket.jspupload.FileUpload;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestUtilitiesTest {

	/**
	 * A single shared instance, so the assertSame below can check that the very default object
	 * comes back.
	 */
	private static final GregorianCalendar PADRAO = new GregorianCalendar(2000, 0, 1);

	@Test
	public void plainParametersAreReadByType() {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/");
		request.addParameter("idade", " 42 ");
		request.addParameter("nome", "  Ana Lima \r\n");
		request.addParameter("valor", "4.259,56");
		request.addParameter("taxa", "2.5");
		request.addParameter("fator", "3,5");
		request.addParameter("data", "25/12/2026 10:30");
		request.addParameter("vazio", "");
		request.addParameter("item_1", "7");
		request.addParameter("item_2", "x");

		// " 42 " gives 42, so the integer reader trims before parsing.
		assertEquals(42, RequestUtilities.getParameterAsInteger(request, "idade", 0));
		assertEquals(Integer.valueOf(-1), RequestUtilities.getParameterAsInteger(request, "nome", Integer.valueOf(-1)));
		assertEquals(-1, RequestUtilities.getAsInteger(request, "ausente", -1));
		// With the last argument true, "4.259,56" reads the dot as thousands separator and the
		// comma as decimal, giving 4259.56; the next line reads the same text without that flag
		// and gets the default 0.
		assertEquals(4259.56f, RequestUtilities.getAsFloat(request, "valor", 0, true), 0.001);
		assertEquals(0f, RequestUtilities.getParameterAsFloat(request, "valor", 0), 0.001);
		assertEquals(2.5f, RequestUtilities.getParameterAsFloat(request, "taxa", 0), 0.001);
		// An empty value counts as absent and gives the default.
		assertEquals(9f, RequestUtilities.getParameterAsFloat(request, "vazio", 9), 0.001);
		// The double reader takes "3,5" as 3.5 without any flag.
		assertEquals(3.5, RequestUtilities.getParameterAsDouble(request, "fator", 0), 0.001);
		assertEquals(1.5, RequestUtilities.getParameterAsDouble(request, "nome", 1.5), 0.001);
		assertEquals("  Ana Lima \r\n", RequestUtilities.getParameterAsString(request, "nome", null));
		// Trimming drops the leading spaces, the trailing space and the line break, and UPPER_CASE
		// then gives "ANA LIMA".
		assertEquals("ANA LIMA", RequestUtilities.getParameterAsString(request, "nome", null, true, RequestUtilities.UPPER_CASE));
		// Here only the last flag is set: the "\r\n" goes but the spaces stay, giving "  ana lima
		// ".
		assertEquals("  ana lima ", RequestUtilities.getParameterAsString(request, "nome", null, false, RequestUtilities.LOWER_CASE, null, true));
		assertEquals("padrao", RequestUtilities.getAsString(request, "ausente", "padrao"));
		GregorianCalendar data = RequestUtilities.getParameterAsGregorianCalendar(request, "data", PADRAO);
		assertEquals("25/12/2026 10:30", Util.formatDateTime(data, "dd/MM/yyyy HH:mm"));
		// An empty date value gives back the default object itself.
		assertSame(PADRAO, RequestUtilities.getParameterAsGregorianCalendar(request, "vazio", PADRAO));
		// Unlike the numeric readers, a date that cannot be parsed gives null, not the default.
		assertNull(RequestUtilities.getParameterAsGregorianCalendar(request, "nome", PADRAO));

		// "item_.*" matches item_1 and item_2; "x" is not a number and becomes -1. The result is
		// sorted because parameter order is not relied on.
		int[] items = RequestUtilities.getAllParametersAsInteger(request, "item_.*", -1);
		Arrays.sort(items);
		assertArrayEquals(new int[] {-1, 7}, items);
		String[] names = RequestUtilities.getAllParametersAsString(request, "item_.*");
		Arrays.sort(names);
		assertArrayEquals(new String[] {"7", "x"}, names);
	}

	@Test
	public void multipartParametersAreReadThroughTheUploadReplacement() {
		// Builds the multipart body by hand with boundary "limite": each part is a name header, a
		// blank line, the value and a CRLF.
		String body = "";
		String[][] fields = {{"idade", " 42 "}, {"nome", "Ana\r\n"}, {"valor", "4.259,56"}, {"fator", "3,5"}, {"data", "25/12/2026"}, {"item_1", "7"}};
		for (String[] field : fields)
			body += "--limite\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n";
		body += "--limite--\r\n";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.setContentType("multipart/form-data; boundary=limite");
		request.setContent(body.getBytes());
		assertTrue(RequestUtilities.isEnctypeMultipart(request));
		// Without a FileUpload, the integer reader still reads "idade" out of the multipart body.
		assertEquals(42, RequestUtilities.getParameterAsInteger(request, "idade", 0));

		// The body is set again so that the FileUpload parses it from its start.
		request.setContent(body.getBytes());
		FileUpload upload = new FileUpload(request);
		upload.upload();
		assertEquals(4259.56f, RequestUtilities.getParameterAsFloat(request, "valor", Float.valueOf(0), upload, true), 0.001);
		assertEquals(3.5, RequestUtilities.getParameterAsDouble(request, "fator", 0, upload), 0.001);
		// a value that is not a number gives the default, as without multipart
		assertEquals(Integer.valueOf(-1), RequestUtilities.getParameterAsInteger(request, "nome", Integer.valueOf(-1), upload));
		assertEquals(-1f, RequestUtilities.getParameterAsFloat(request, "nome", Float.valueOf(-1), upload, false), 0.001);
		assertEquals(-1.0, RequestUtilities.getParameterAsDouble(request, "nome", -1, upload), 0.001);
		// Read without trimming, the multipart value keeps its "\r\n"; the next line removes it
		// with the last flag.
		assertEquals("Ana\r\n", RequestUtilities.getParameterAsString(request, "nome", null, upload));
		assertEquals("ANA", RequestUtilities.getParameterAsString(request, "nome", null, false, RequestUtilities.UPPER_CASE, upload, true));
		assertEquals("vazio", RequestUtilities.getParameterAsString(request, "ausente", "vazio", upload));
		// A date with no time part still parses, giving day 25.
		assertEquals(25, RequestUtilities.getParameterAsGregorianCalendar(request, "data", PADRAO, upload).get(GregorianCalendar.DATE));
		// With TP_INTEGER the result is a list of numbers; only item_1 is in the body, so the list
		// is [7].
		assertEquals(Arrays.asList(7), RequestUtilities.getAllParameters(request, "item_.*", RequestUtilities.TP_INTEGER, -1, upload, false));
	}

	@Test
	public void restDataWritesEachArgumentAsJson() {
		Map<String, Object> cliente = new LinkedHashMap<String, Object>();
		cliente.put("nome", "Ana");
		RestData data = new RestData("cliente", cliente);
		data.addArg("ids", new int[] {1, 2});
		// The name given to the constructor does not appear in the text; the map becomes args[0]
		// and the added array args[1], each written as JSON after a leading comma.
		assertEquals("{, args[0]: {\"nome\":\"Ana\"}, args[1]: [1,2]}", data.toString());
	}

}

/*
 * Drives the /sol servlets through Spring mock requests and responses. MethodCaller is tested
 * most: its reflective calls are described by the className, method, objects and execute
 * parameters, and the tests also cover its session writes and its logging to a structure security
 * class. The other tests check SolarManager's context XML and the manager.dat file that
 * ConfServlet sends and ConfServices reads back. MethodCaller holds its config in static fields,
 * and logOff resets them after each test so that a config given in one test does not carry into
 * the next.
 */
package sol.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import sol.admin.ConfServices;
import sol.admin.ConfServlet;
import sol.dao.ResultSetMap;
import sol.security.LogActionExecution;
import sol.security.RecordingStructureSecurity;
import sol.security.User;

/** The servlets of /sol, as web.xml joins them. */
public class WebAppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * An empty config, so the servlet runs with no init parameters.
	 */
	private MockHttpServletResponse call(javax.servlet.http.HttpServlet servlet, MockHttpServletRequest request) throws Exception {
		return call(servlet, new MockServletConfig(), request);
	}

	/**
	 * Each call runs init and then service once on a fresh response, which collects what the
	 * servlet wrote.
	 */
	private MockHttpServletResponse call(javax.servlet.http.HttpServlet servlet, MockServletConfig config, MockHttpServletRequest request) throws Exception {
		servlet.init(config);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void methodCallerAnswersTheJsonOfTheCallAndKeepsItInTheSession() throws Exception {
		// A temp folder with one file, so list yields exactly one row.
		File dir = folder.newFolder("dados");
		Files.write(new File(dir, "nota.txt").toPath(), "x".getBytes());
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/methodcaller");
		request.addParameter("className", "sol.admin.FileSystem");
		// The method is written as its name with each argument as a request parameter name and a
		// type; "pasta" is read from the parameter of that name.
		request.addParameter("method", "list(pasta:String)");
		request.addParameter("pasta", dir.getAbsolutePath());
		String json = call(new MethodCaller(), request).getContentAsString();
		// The answer is a JSON object whose lines array holds one object per row, with the file
		// name in NM_ARQUIVO.
		assertTrue(json, json.startsWith("{\"lines\":[{") && json.contains("\"NM_ARQUIVO\":\"nota.txt\""));
		// MethodCaller keeps a record of its calls in the session attribute rsmCall; its last row
		// is this call, with status, method name and a row count of 1.
		ResultSetMap rsmCall = (ResultSetMap) request.getSession().getAttribute("rsmCall");
		assertTrue(rsmCall.last());
		assertEquals("Concluido", rsmCall.getString("DS_STATUS"));
		assertEquals("list", rsmCall.getString("NM_METODO"));
		assertEquals(1, rsmCall.getInt("QT_REGISTRO"));
	}

	@Test
	public void methodCallerOnAClassThatDoesNotExistAnswersNothing() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/methodcaller");
		request.addParameter("className", "sol.NaoExiste");
		// The "const" prefix passes the text that follows as a literal value. A class that does
		// not exist gives an empty body.
		request.addParameter("method", "list(const /tmp:String)");
		assertEquals("", call(new MethodCaller(), request).getContentAsString());
	}

	@Test
	public void methodCallerTakesACharFromTheRequest() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/methodcaller");
		request.addParameter("className", "java.lang.String");
		request.addParameter("method", "valueOf(letra:char)");
		request.addParameter("letra", "a");
		// The char argument is taken from "a", and the String result is written as a JSON string.
		assertEquals("\"a\"", call(new MethodCaller(), request).getContentAsString());
	}

	@Test
	public void methodCallerCallsOnlyAllowedClassesAndWritesOnlyAllowedSessionAttributes() throws Exception {
		MockServletConfig config = new MockServletConfig();
		// Only these two names may be written to the session; the list is separated by a comma and
		// a space.
		config.addInitParameter("TOSESSION_ATTRIBUTES", "cdEmpresa, nmTela");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/methodcaller");
		request.addParameter("className", "java.util.HashMap");
		request.addParameter("method", "size()");
		// Neither the HashMap call nor this execute step may run: the body stays empty and the
		// system property stays unset.
		request.addParameter("execute", "java.lang.System.setProperty(const sol.teste:String, const sim:String)");
		// tosession holds name=value pairs split by '#'. cdEmpresa is listed and kept, usuario is
		// not listed and is dropped. The listed nmTela is also taken from its own request
		// parameter, while permissoes is not.
		request.addParameter("tosession", "cdEmpresa=1#usuario=outro");
		request.addParameter("nmTela", "clientes");
		request.addParameter("permissoes", "todas");
		assertEquals("", call(new MethodCaller(), config, request).getContentAsString());
		assertNull(System.getProperty("sol.teste"));
		assertEquals("1", request.getSession().getAttribute("cdEmpresa"));
		assertEquals("clientes", request.getSession().getAttribute("nmTela"));
		assertNull(request.getSession().getAttribute("usuario"));
		assertNull(request.getSession().getAttribute("permissoes"));
	}

	@Test
	public void methodCallerBuildsAListWithObjectsFillsItWithExecuteAndHandsItToSearch() throws Exception {
		// Creates the pessoa table on the "teste" connection with three rows, two of them
		// containing Ana.
		java.sql.Connection connection = sol.dao.Conexao.conectar("teste");
		connection.createStatement().execute("DROP TABLE IF EXISTS pessoa");
		connection.createStatement().execute("CREATE TABLE pessoa (cd_pessoa INTEGER, nm_pessoa VARCHAR(40))");
		connection.createStatement().execute("INSERT INTO pessoa VALUES (1, 'Ana Souza'), (2, 'Bruno Lima'), (3, 'Ana Paula')");
		connection.close();
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/methodcaller");
		request.addParameter("className", "sol.dao.Search");
		// Objects are separated by ';' as name=constructor call: crt is an empty ArrayList and
		// item an ItemComparator on NM_PESSOA with the value Ana and two int constants.
		request.addParameter("objects", "crt=java.util.ArrayList();item=sol.dao.ItemComparator(const NM_PESSOA:String, const Ana:String, const 3:int, const 12:int)");
		// Execute steps run in the order given; the '*' prefix passes a named object instead of a
		// request parameter, so item is added to crt and con becomes a new connection.
		request.addParameter("execute", "crt.add(*item:java.lang.Object);con=sol.dao.Conexao.conectar(const teste:String)");
		// find gets the sql parameter, the filled list and the connection, and only rows 1 and 3
		// must come back.
		request.addParameter("method", "find(sql:String, *crt:java.util.ArrayList, *con:java.sql.Connection)");
		request.addParameter("sql", "SELECT cd_pessoa, nm_pessoa FROM pessoa");
		String json = call(new MethodCaller(), request).getContentAsString();
		assertTrue(json, json.startsWith("{\"lines\":[{\"CD_PESSOA\":1,\"NM_PESSOA\":\"Ana Souza\"},{\"CD_PESSOA\":3,\"NM_PESSOA\":\"Ana Paula\"}]"));
	}

	@After
	public void logOff() {
		// Restores the static config that init parameters set, so later tests start with no
		// session allow-list, no logging and no log ids.
		MethodCaller.TOSESSION_ATTRIBUTES = new String[0];
		MethodCaller.ENABLE_LOG = false;
		MethodCaller.ID_USER_SESSION = null;
		MethodCaller.ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION = null;
	}

	/** Calls FileSystem.mkdir through a MethodCaller that logs to RecordingStructureSecurity; answers the LogActionExecution registered. */
	private LogActionExecution callWithLog(User user) throws Exception {
		// The config turns logging on and names the session attribute that holds the user, the
		// request parameter that holds the description, and the class that receives the log.
		MockServletConfig config = new MockServletConfig();
		config.addInitParameter("ENABLE_LOG", "true");
		config.addInitParameter("ID_USER_SESSION", "usuarioLogado");
		config.addInitParameter("ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION", "dsExecucao");
		config.addInitParameter("STRUCTURE_SECURITY", RecordingStructureSecurity.class.getName());
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/methodcaller");
		request.getSession().setAttribute("usuarioLogado", user);
		request.addParameter("className", "sol.admin.FileSystem");
		request.addParameter("method", "mkdir(pasta:String)");
		request.addParameter("pasta", folder.getRoot() + "/nova");
		request.addParameter("dsExecucao", "Cria a pasta");
		// calls is a static list, so it is cleared first to keep only the records of this call.
		RecordingStructureSecurity.calls.clear();
		// The mkdir answer comes back as the text "1"; the test also expects "1" on the second
		// call, when the folder already exists.
		assertEquals("1", call(new MethodCaller(), config, request).getContentAsString());
		LogActionExecution log = null;
		// Keeps the last record named LogServices.registerLog, whose second element is the
		// LogActionExecution; if there is none, log stays null.
		for (java.util.List<Object> call : RecordingStructureSecurity.calls)
			if (call.get(0).equals("LogServices.registerLog"))
				log = (LogActionExecution) call.get(1);
		return log;
	}

	@Test
	public void aCallByAUserInSessionIsLoggedToTheStructureSecurity() throws Exception {
		User user = new User();
		LogActionExecution log = callWithLog(user);
		// The action name joins the class name and the method name.
		assertEquals("sol.admin.FileSystem.mkdir", log.getAction().getName());
		assertSame(user, log.getUser());
		assertEquals("Cria a pasta", log.getExecutionDescription());
		assertEquals(1, log.getResult());
		assertEquals("1", log.getResultDescription());
		// With no user in the session nothing is registered, so null comes back.
		assertNull(callWithLog(null));
	}

	@Test
	public void solarManagerAnswersTheContextsOfSolConf() throws Exception {
		String xml = call(new SolarManager(), new MockHttpServletRequest("GET", "/solarmanager")).getContentAsString();
		// Whole XML for the single context "teste" of the test configuration; the attributes are
		// in single quotes.
		assertEquals("<init amf_id='amf' amf_host='127.0.0.1' amf_port='8080' amf_context='sol' amf_servlet='messagebroker/amf' context_root='/sol'>"
				+ "<contexts><context id='teste' name='Teste' context='teste' path='/teste' dbpath='jdbc:postgresql://127.0.0.1:5432/sol'"
				+ " driver='org.postgresql.Driver' selectmode='1' /></contexts></init>", xml);
		// getContextInfoById also gives fields that the XML leaves out, such as LOGIN; an unknown
		// id gives null.
		assertEquals("sol", SolarManager.getContextInfoById("teste").get("LOGIN"));
		assertNull(SolarManager.getContextInfoById("outro"));
	}

	@Test
	public void confServletDownloadsTheManagerDatThatConfServicesReadsBack() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/conf");
		// Rows are separated by '|', and within a row the names and values alternate, separated by
		// "¬$": the first row is ID 1 with NOME base.
		request.addParameter("rsm", "ID\u00ac$1\u00ac$NOME\u00ac$base|ID\u00ac$2\u00ac$NOME\u00ac$outra");
		MockHttpServletResponse response = call(new ConfServlet(), request);
		assertEquals("attachment; filename=\"manager.dat\"", response.getHeader("Content-Disposition"));
		// datToRsm reads the whole download back into two rows in the order sent.
		ResultSetMap rsm = ConfServices.datToRsm(response.getContentAsByteArray());
		assertEquals(2, rsm.size());
		assertTrue(rsm.next());
		assertEquals("1", rsm.getString("ID"));
		assertEquals("base", rsm.getString("NOME"));
		assertTrue(rsm.next());
		assertEquals("outra", rsm.getString("NOME"));

		// a value with spaces, an empty value, and a file past 4096 bytes read from a stream
		String big = new String(new char[5000]).replace('\0', 'x');
		request = new MockHttpServletRequest("POST", "/conf");
		// OBS ends the first row with an empty value, and the second row carries the
		// 5000-character value.
		request.addParameter("rsm", "ID\u00ac$1\u00ac$NOME\u00ac$base nova\u00ac$OBS\u00ac$|ID\u00ac$2\u00ac$NOME\u00ac$" + big);
		rsm = ConfServices.getDatAsRsm(new java.io.ByteArrayInputStream(call(new ConfServlet(), request).getContentAsByteArray()));
		assertEquals(2, rsm.size());
		assertTrue(rsm.next());
		assertEquals("base nova", rsm.getString("NOME"));
		assertEquals("", rsm.getString("OBS"));
		assertTrue(rsm.next());
		assertEquals(big, rsm.getString("NOME"));

		// manager.dat holds a list of maps of text, nothing else
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// The list holding a Date is serialised and Base64-encoded like a download, and datToRsm
		// must give null for it.
		new java.io.ObjectOutputStream(bytes).writeObject(new java.util.ArrayList<Object>(java.util.Arrays.asList(new java.util.Date())));
		assertNull(ConfServices.datToRsm(org.apache.commons.codec.binary.Base64.encodeBase64(bytes.toByteArray())));
	}

}

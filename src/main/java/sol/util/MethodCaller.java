/*
 * Servlet entry point that hands every GET and POST request to a new MethodTrigger, together with
 * the structure security chosen at startup. init copies the servlet's init parameters into public
 * static fields, so every instance and any other reader shares the same values. A parameter that
 * is absent leaves its field's default. isAllowed and checkAllowedClass check class names against
 * ALLOWED_CLASSES.
 */
package sol.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sol.security.SecurityManager;
import sol.security.StructureSecurity;

/**
 * <p>Title: Classe Servlet MethodCaller</p>
 * <p>Description: Executa a chamada remota de métodos através do MethodTrigger.</p>
 */
public class MethodCaller extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public static boolean ENABLE_LOG = false;
	public static int TYPE_REGISTER_LOG = 0;
	public static String ID_USER_SESSION = null;
	public static int SEARCH_ACTION = 1;
	public static String ID_ACTIONSLIST_SESSION = null;
	public static String ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION = null;
	/** Classes (nome completo) ou pacotes (terminados em ".") que podem ser instanciados e chamados. */
	public static String[] ALLOWED_CLASSES = {"sol.", "java.lang.String", "java.util.GregorianCalendar", "java.util.ArrayList"};
	/** Atributos de sessao que o parametro tosession pode gravar. */
	public static String[] TOSESSION_ATTRIBUTES = {};

	private StructureSecurity structureSecurity = null;

	public void init() throws ServletException {
		if (getInitParameter("ENABLE_LOG") != null)
			ENABLE_LOG = Boolean.parseBoolean(getInitParameter("ENABLE_LOG").trim());
		if (getInitParameter("TYPE_REGISTER_LOG") != null)
			TYPE_REGISTER_LOG = Integer.parseInt(getInitParameter("TYPE_REGISTER_LOG").trim());
		if (getInitParameter("ID_USER_SESSION") != null)
			ID_USER_SESSION = getInitParameter("ID_USER_SESSION");
		if (getInitParameter("SEARCH_ACTION") != null)
			SEARCH_ACTION = Integer.parseInt(getInitParameter("SEARCH_ACTION").trim());
		if (getInitParameter("ID_ACTIONSLIST_SESSION") != null)
			ID_ACTIONSLIST_SESSION = getInitParameter("ID_ACTIONSLIST_SESSION");
		if (getInitParameter("ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION") != null)
			ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION = getInitParameter("ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION");
		if (getInitParameter("ALLOWED_CLASSES") != null)
			ALLOWED_CLASSES = getInitParameter("ALLOWED_CLASSES").trim().split("\\s*,\\s*");
		if (getInitParameter("TOSESSION_ATTRIBUTES") != null)
			TOSESSION_ATTRIBUTES = getInitParameter("TOSESSION_ATTRIBUTES").trim().split("\\s*,\\s*");
		// Without this parameter structureSecurity stays null, and that null is what every
		// MethodTrigger receives.
		if (getInitParameter("STRUCTURE_SECURITY") != null)
			structureSecurity = SecurityManager.getStructureSecurityByClassName(getInitParameter("STRUCTURE_SECURITY").trim());
	}

	/**
	 * Indica se o nome esta na lista: igual a um item, ou dentro de um pacote (item terminado em ".").
	 */
	public static boolean isAllowed(String name, String[] allowed) {
		// The package item sol. lets sol.util.Util through. The exact item java.lang.String does
		// not let java.lang.StringBuilder through, and an item without a trailing dot only matches
		// itself.
		for (String item : allowed)
			if (name.equals(item) || (item.endsWith(".") && name.startsWith(item)))
				return true;
		return false;
	}

	/**
	 * Recusa a classe que nao esta em ALLOWED_CLASSES.
	 */
	public static void checkAllowedClass(String className) throws ClassNotFoundException {
		// A refusal is reported as ClassNotFoundException, so callers that already handle a
		// missing class treat a forbidden one the same way.
		if (!isAllowed(className, ALLOWED_CLASSES))
			throw new ClassNotFoundException(className + " nao permitida");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		new MethodTrigger(request, response, structureSecurity);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		new MethodTrigger(request, response, structureSecurity);
	}

}

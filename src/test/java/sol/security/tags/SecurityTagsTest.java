/*
 * Runs the body tags ActivityControl, ObjectAccessControl and ActionAccessControlByObject through
 * the start-tag, body and after-body sequence a JSP container uses, with permissions placed in the
 * mock session. Each test checks how a tag rewrites, disables or drops its HTML body. Autenticacao
 * is run through its start and end tags with a separate response for each call. Within a test all
 * calls share one request, so session attributes set earlier still apply to later calls.
 */
package sol.security.tags;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Vector;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import sol.security.Action;
import sol.security.Form;
import sol.security.Module;
import sol.security.Permission;
import sol.security.StatusPermissionActionUser;
import sol.security.StatusPermissionObjectUser;
import sol.security.User;

/** The security tags, run as the JSP engine runs them. */
public class SecurityTagsTest {

	/**
	 * JUnit 4 builds a new instance for each test, so each test starts with a fresh request and
	 * session.
	 */
	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();
	private final MockPageContext pageContext = new MockPageContext(new MockServletContext(), request, response);

	/**
	 * setPageContext must come first; doStartTag must ask for a buffered body, and doAfterBody
	 * must not ask for it again, so the tag writes its result once, to out rather than to the
	 * response.
	 */
	private String render(BodyTagSupport tag, String body) throws Exception {
		StringWriter out = new StringWriter();
		tag.setPageContext(pageContext);
		assertEquals(BodyTagSupport.EVAL_BODY_BUFFERED, tag.doStartTag());
		tag.setBodyContent(new MockBodyContent(body, out));
		assertEquals(BodyTagSupport.SKIP_BODY, tag.doAfterBody());
		return out.toString();
	}

	private String activity(String body) throws Exception {
		ActivityControl tag = new ActivityControl();
		tag.setId("salvar");
		tag.setModulo("vendas");
		tag.setCadastro("cliente");
		// The event string alternates names and values split by |, giving onclick="salvar()" and
		// title="Salvar" once the action is allowed.
		tag.setEvent("onclick|salvar()|title|Salvar");
		return render(tag, body);
	}

	@Test
	public void activityControlKeepsOrDisablesByThePermissionsInSession() throws Exception {
		Vector<Permission> permissions = new Vector<Permission>();
		// Only "excluir" is permitted, so "salvar" is denied: an img gets the _dis suffix, an
		// input or button is disabled, and an item or menu is removed whole.
		permissions.add(new Permission("vendas", "cliente", "excluir", 1));
		request.getSession().setAttribute("permissoes", permissions);
		// A self-closing "/>" in the body comes out as " />".
		assertEquals("<img src=\"salvar_dis.gif\" />", activity("<img src=\"salvar.gif\"/>"));
		assertEquals("<input type=\"button\" disabled=\"disabled\" />", activity("<input type=\"button\"/>"));
		assertEquals("<button disabled=\"disabled\">Salvar</button>", activity("<button>Salvar</button>"));
		assertEquals("", activity("<item label=\"Salvar\"/>"));
		assertEquals("", activity("<menu label=\"Salvar\"><item label=\"x\"/></menu>"));

		// The session holds this same Vector, so adding to it changes what the tag sees without
		// setting the attribute again; the allowed button then gains the event attributes.
		permissions.add(new Permission("vendas", "cliente", "salvar", 1));
		assertEquals("<button onclick=\"salvar()\" title=\"Salvar\">Salvar</button>", activity("<button>Salvar</button>"));
	}

	/**
	 * The system sigle "SIS", the form "cadastro" and the object name match the attributes set on
	 * the tags below.
	 */
	private static sol.security.Object object(String name) {
		sol.security.System system = new sol.security.System(1, "SIS");
		return new sol.security.Object(name, new Form("cadastro", system), new Action(5, "salvar", new Module(2, system)));
	}

	private String objectAccess(String body) throws Exception {
		ObjectAccessControl tag = new ObjectAccessControl();
		tag.setSystem("SIS");
		tag.setForm("cadastro");
		tag.setObject("btSalvar");
		tag.setSourceImageWhenDisabled("bloqueado.gif");
		return render(tag, body);
	}

	private void objectPermission(boolean accessible, boolean overGroup, boolean byGroups) {
		request.getSession().setAttribute("permissionsUser", new StatusPermissionObjectUser[] {
				new StatusPermissionObjectUser(object("btSalvar"), new User(), accessible, overGroup, byGroups)});
	}

	@Test
	public void objectAccessControlKeepsOrDisablesByTheObjectPermissionsInSession() throws Exception {
		String button = "<button><img src=\"salvar.gif\" /></button>";
		// With no permissionsUser attribute the object counts as denied: the button is disabled
		// and its image source is swapped for the disabled image.
		assertEquals("<button disabled=\"disabled\"><img src=\"bloqueado.gif\" /></button>", objectAccess(button));
		objectPermission(true, false, false);
		assertEquals(button, objectAccess(button));
		// With the first flag false, true in the third flag alone keeps the element, but once the
		// second flag is also true, the element is disabled.
		objectPermission(false, false, true);
		assertEquals(button, objectAccess(button));
		objectPermission(false, true, true);
		assertEquals("<img src=\"bloqueado.gif\" />", objectAccess("<img src=\"salvar.gif\"/>"));
		assertEquals("<input disabled=\"disabled\" />", objectAccess("<input/>"));
		// An element that is not an img, input or button is removed when access is denied.
		assertEquals("", objectAccess("<botao id=\"btSalvar\"/>"));
		objectPermission(false, false, false);
		assertEquals("", objectAccess("<item/>"));
	}

	private String actionAccess(String body) throws Exception {
		// RegisterForm has to run first to register the form id, which the action tag uses to find
		// the form's object.
		RegisterForm form = new RegisterForm();
		form.setPageContext(pageContext);
		form.setIdForm("cadastro");
		assertEquals(BodyTagSupport.SKIP_BODY, form.doStartTag());
		return render(new ActionAccessControlByObject(), body);
	}

	private void actionPermission(boolean accessible, boolean overGroup, boolean byGroups) {
		request.getSession().setAttribute("permissionsActionsUser", new StatusPermissionActionUser[] {
				new StatusPermissionActionUser(object("btSalvar").getAction(), new User(), accessible, overGroup, byGroups)});
	}

	@Test
	public void actionAccessControlByObjectKeepsOrDisablesByTheActionOfTheFormsObject() throws Exception {
		String button = "<button id=\"btSalvar\"><img src=\"salvar.gif\" /></button>";
		String disabled = "<button id=\"btSalvar\" disabled=\"disabled\"><img src=\"salvar.gif\" style=\"filter: alpha(opacity=40); opacity: 0.40;\" /></button>";
		// Without system and objectsSystem in the session the button is disabled, and its image is
		// dimmed with an opacity style instead of having its source swapped.
		assertEquals(disabled, actionAccess(button));
		request.getSession().setAttribute("system", new sol.security.System(1, "SIS"));
		request.getSession().setAttribute("objectsSystem", new sol.security.Object[] {object("btSalvar")});
		// The object is now found, but with no action permissions in the session it is still
		// denied.
		assertEquals(disabled, actionAccess(button));
		actionPermission(true, false, false);
		assertEquals(button, actionAccess(button));
		// An id that is not an object of this form is left as it is, apart from the " />" rewrite.
		assertEquals("<button id=\"btOutro\" />", actionAccess("<button id=\"btOutro\"/>"));
		actionPermission(true, false, true);
		assertEquals(button, actionAccess(button));
		actionPermission(false, true, true);
		assertEquals(disabled, actionAccess(button));
		assertEquals("<input id=\"btSalvar\" disabled=\"disabled\" />", actionAccess("<input id=\"btSalvar\"/>"));
		// A menu element is removed when its action is denied.
		assertEquals("", actionAccess("<menu id=\"btSalvar\"/>"));
	}

	/**
	 * A new response for each call lets the redirect and the written content be checked per
	 * action, while the request, and with it the session, is shared.
	 */
	private MockHttpServletResponse autenticacao(String action) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		Autenticacao tag = new Autenticacao();
		tag.setPageContext(new MockPageContext(new MockServletContext(), request, response));
		tag.setAttributeName("usuario");
		tag.setPageRedirect("/sol/login.jsp");
		tag.setWindowName("principal");
		tag.setAction(action);
		assertEquals(Autenticacao.SKIP_BODY, tag.doStartTag());
		// without the attribute the rest of the page is not rendered
		assertEquals(request.getSession().getAttribute("usuario") == null ? Autenticacao.SKIP_PAGE : Autenticacao.EVAL_PAGE, tag.doEndTag());
		return response;
	}

	@Test
	public void autenticacaoActsWhenTheSessionAttributeIsMissing() throws Exception {
		// With no action set, a missing attribute leads to a redirect to the page set with
		// setPageRedirect.
		assertEquals("/sol/login.jsp", autenticacao(null).getRedirectedUrl());
		// These two actions write script instead of redirecting; an action the tag does not know
		// writes nothing.
		assertTrue(autenticacao("findWindowStartJslogin").getContentAsString().contains("while(janela.name != 'principal'){"));
		assertTrue(autenticacao("findWindowTopStartJslogin").getContentAsString().contains("janela.login('Sess"));
		assertEquals("", autenticacao("outraAcao").getContentAsString());
		request.getSession().setAttribute("usuario", new User());
		// Once the attribute is in the session, the tag writes nothing and does not redirect.
		assertEquals("", autenticacao("findWindowStartJslogin").getContentAsString());
		assertNull(autenticacao(null).getRedirectedUrl());
	}

}

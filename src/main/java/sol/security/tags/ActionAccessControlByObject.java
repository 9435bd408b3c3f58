/*
 * A JSP body tag that parses its body as one XML element and writes it back disabled, faded or not
 * at all when the logged-in user may not use the matching object's action. It reads the form id
 * that RegisterForm stores in page scope, and the current system, object list and action
 * permissions from the session. It then resolves the element's id attribute to an object and its
 * permission status. Without a registered form id, the element is echoed unchanged.
 */
package sol.security.tags;

import java.io.StringReader;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import sol.security.StatusPermissionActionUser;

public class ActionAccessControlByObject extends BodyTagSupport{
	
	private static final long serialVersionUID = 1L;
	
	private String disabledImage = null;
	
	/**
	 * These session and page-scope keys are protected and non-final, so subclasses can change
	 * them.
	 */
	protected String OBJECT_LIST_SESSION = "objectsSystem";

	protected String ACTION_PERMISSIONS_SESSION = "permissionsActionsUser";
	
	protected String SYSTEM_SESSION = "system";
	
	protected String FORM_PAGECONTEXT = "idForm";

	public int doAfterBody(){
		BodyContent body= getBodyContent();
		HttpSession session = pageContext.getSession();

		// Must be set earlier in the page, for example by the RegisterForm tag, which writes this
		// same key.
		String idForm = pageContext.getAttribute(FORM_PAGECONTEXT) == null ? null : pageContext.getAttribute(FORM_PAGECONTEXT).toString();

		// A session attribute of the wrong type is treated as absent rather than causing a
		// ClassCastException.
		sol.security.System system = session.getAttribute(SYSTEM_SESSION) == null ? null : (session.getAttribute(SYSTEM_SESSION) instanceof sol.security.System ? (sol.security.System) session.getAttribute(SYSTEM_SESSION) : null);		
		sol.security.Object[] objects = session.getAttribute(OBJECT_LIST_SESSION) instanceof sol.security.Object[] ? (sol.security.Object[]) session.getAttribute(OBJECT_LIST_SESSION) : null;		
		StatusPermissionActionUser[] permiteds = session.getAttribute(ACTION_PERMISSIONS_SESSION) instanceof StatusPermissionActionUser[] ? (StatusPermissionActionUser[]) session.getAttribute(ACTION_PERMISSIONS_SESSION) : null;

		String activity = null;

		try{ 
			JspWriter out = body.getEnclosingWriter();

			activity = body.getString();

			StringReader contentActivity = new StringReader(activity);

			SAXBuilder builder = new SAXBuilder();
			// Não resolve entidades externas
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// The body must be well-formed XML with a single root element; otherwise build throws
			// and the catch below writes nothing for this tag.
			Document doc = builder.build(contentActivity);
			Element root = doc.getRootElement();
			
			String idObject = null;
			if (root != null)
				idObject = root.getAttributeValue("id");

			// With no form context, no object lookup is possible, so the markup passes through
			// untouched.
			if (idForm == null) {
				XMLOutputter xmlOutputter = new XMLOutputter();
				out.print(xmlOutputter.outputString(root));
				return SKIP_BODY;
			}
			sol.security.Object object = sol.security.Object.locateObject(objects, system == null ? null : system.getSigle(), idForm, idObject);
			// The expression below disables the element when no system is logged in, or when the
			// object is known and the user lacks access. An id that matches no object in the
			// logged system leaves the element enabled. Example: accessibleByGroups true and
			// accessible false with overGroupPermission false stays enabled; setting
			// overGroupPermission true disables it.
			StatusPermissionActionUser status = StatusPermissionActionUser.locateStatusPermissionByObject(permiteds, object);

				//NENHUM SISTEMA LOGADO;
			boolean disabled = (system == null) ||
			
				//OBJETO ENCONTRADO NO SISTEMA LOGADO E:
			(object != null && (
				//SEM PERMISSÃO;
				(status == null || 
					//SE EXISTE PERMISSÃO POR GRUPO E NÃO ACESSÍVEL PREVALECE ACESSO POR GRUPO;
					(status.isAccessibleByGroups() && !status.isAccessible() && status.isOverGroupPermission()) ||
					
					// NÃO EXISTE PERMISSÃO PARA NENHUM GRUPO E USUÁRIO NAO ESTÁ AUTORIZIDO;
					(!status.isAccessible() && !status.isAccessibleByGroups())))
				);

			
			// The root tag name selects the handling, case-insensitively. Any other element is
			// printed unchanged even when disabled.
			if(disabled){
				if(root.getName().equalsIgnoreCase("img")){
					/* Faz a imagem ficar oculta com 40 considerando ser de cor branca */
					root.setAttribute("style","filter: alpha(opacity=40); opacity: 0.40;");
				}
				else if(root.getName().equalsIgnoreCase("input")){

					root.setAttribute("disabled","disabled");
					
				}				
				else if(root.getName().equalsIgnoreCase("button")){

					root.setAttribute("disabled","disabled");
					
					// Only the button's first direct img child is faded; deeper images are left as
					// they are.
					Element img = root == null ? null : root.getChild("img");
					
					if (img != null)
						img.setAttribute("style","filter: alpha(opacity=40); opacity: 0.40;");
				}					
				
				else if(root.getName().equalsIgnoreCase("item") || root.getName().equalsIgnoreCase("menu") || root.getName().equalsIgnoreCase("botao")){
					// Menu items, menus and these custom buttons are removed entirely: clearing
					// root makes the step below print nothing.
					root = null;
				}
			}

			if(root == null)
				out.print("");
			else{
				XMLOutputter xmlOutputter = new XMLOutputter();
				out.print(xmlOutputter.outputString(root));
			}

		}catch(Exception ioe){
			// Errors are only logged; the tag then writes nothing and still skips further body
			// evaluation.
			ioe.printStackTrace();
			System.out.println("Error: ObjectAccessControl:" + ioe);
		}
		return SKIP_BODY;
	}//fim do doAfterBody


	public String getDisabledImage() {
		return disabledImage;
	}


	public void setDisabledImage(String disabledImage) {
		this.disabledImage = disabledImage;
	}

	
	
}

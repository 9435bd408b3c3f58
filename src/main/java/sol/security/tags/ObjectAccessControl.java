/*
 * A JSP body tag that parses its body as one XML element. When the session permissions deny the
 * object named by the tag's system, form and object attributes, it disables the element, swaps its
 * image or removes it. Permissions are read from the session as a StatusPermissionObjectUser array
 * and matched with locateStatusPermission. An element with any other tag name is printed
 * unchanged.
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

import sol.security.StatusPermissionObjectUser;

public class ObjectAccessControl extends BodyTagSupport{
	
	private static final long serialVersionUID = 1L;
	
	private String system = null;

	private String form = null; 

	private String object = null;
	
	private String sourceImageWhenDisabled = null;
	
	/**
	 * Protected and non-final, so a subclass can read permissions from another session key.
	 */
	protected String NAME_OBJECT_PERMISSIONS_SESSION = "permissionsUser";

	public int doAfterBody(){
		BodyContent body= getBodyContent();
		HttpSession session = pageContext.getSession();
		// A missing or wrongly typed attribute becomes null, so no status is found and every
		// element is disabled.
		StatusPermissionObjectUser[] permiteds = session.getAttribute(NAME_OBJECT_PERMISSIONS_SESSION) instanceof StatusPermissionObjectUser[] ? (StatusPermissionObjectUser[]) session.getAttribute(NAME_OBJECT_PERMISSIONS_SESSION) : null;
		String activity = null;

		try{ 
			JspWriter out = body.getEnclosingWriter();

			activity = body.getString();

			StringReader contentActivity = new StringReader(activity);

			SAXBuilder builder = new SAXBuilder();
			// Não resolve entidades externas
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			Document doc = builder.build(contentActivity);
			Element root = doc.getRootElement();

			// All three tag attributes must match one entry exactly; a null attribute matches
			// nothing and leaves the element disabled.
			StatusPermissionObjectUser status = StatusPermissionObjectUser.locateStatusPermission(permiteds, getSystem(), getForm(), getObject());


				// SEM PERMISSÃO PARA OBJETO;
			boolean disabled = (status == null || 
				//SE EXISTE PERMISSÃO POR GRUPO E NÃO ACESSÍVEL PREVALECE ACESSO POR GRUPO;
				((status.isAccessibleByGroups() && !status.isAccessible() && status.isOverGroupPermission()) || 
					// NÃO EXISTE PERMISSÃO PARA NENHUM GRUPO E USUÁRIO NAO ESTÁ AUTORIZIDO;
					(!status.isAccessible() && !status.isAccessibleByGroups())));
			
			// Example: accessible true is always allowed. accessible false with accessibleByGroups
			// true is allowed unless overGroupPermission is true.
			if(disabled){
				if(root.getName().equalsIgnoreCase("img")){

					String srcImage = root.getAttribute("src") == null ? null : root.getAttribute("src").getValue();
					
					// The image is swapped only when it already has a src and
					// sourceImageWhenDisabled is set; otherwise it stays as it is.
					if (srcImage != null && sourceImageWhenDisabled != null){
						root.setAttribute("src",sourceImageWhenDisabled);
					}
					
				}
				else if(root.getName().equalsIgnoreCase("input")){

					root.setAttribute("disabled","disabled");
					
				}				
				else if(root.getName().equalsIgnoreCase("button")){

					root.setAttribute("disabled","disabled");
					
					// Only the button's first direct img child is considered for the swap.
					Element img = root == null ? null : root.getChild("img");
					
					String srcImage = img == null ? null : (img.getAttribute("src") == null ? null : img.getAttribute("src").getValue());
					
					if (srcImage != null && sourceImageWhenDisabled != null){
						img.setAttribute("src",sourceImageWhenDisabled);
					}
										
				}					
				
				else if(root.getName().equalsIgnoreCase("item") || root.getName().equalsIgnoreCase("menu") || root.getName().equalsIgnoreCase("botao")){
					// Clearing root makes the output step print nothing for menu items, menus and
					// these custom buttons.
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
			// Errors, including a malformed body, are only logged, and the tag then writes
			// nothing.
			ioe.printStackTrace();
			System.out.println("Error: ObjectAccessControl:" + ioe);
		}
		return SKIP_BODY;
	}//fim do doAfterBody


	public String getForm() {
		return form;
	}


	public void setForm(String form) {
		this.form = form;
	}


	public String getObject() {
		return object;
	}


	public void setObject(String object) {
		this.object = object;
	}


	public String getSystem() {
		return system;
	}


	public void setSystem(String system) {
		this.system = system;
	}


	public String getSourceImageWhenDisabled() {
		return sourceImageWhenDisabled;
	}


	public void setSourceImageWhenDisabled(String sourceImageWhenDisabled) {
		this.sourceImageWhenDisabled = sourceImageWhenDisabled;
	}

	
}

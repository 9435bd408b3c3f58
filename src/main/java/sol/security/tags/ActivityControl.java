/*
 * A JSP body tag that grants or withholds an activity for a module and registration form, using
 * the Permission list stored in the session under "permissoes". When a permission matches the
 * tag's id, cadastro and modulo, the event attribute pairs are added to the body element.
 * Otherwise the element is disabled, switched to a disabled image, or dropped.
 */
package sol.security.tags;

import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import sol.security.Permission;

public class ActivityControl extends BodyTagSupport{

	private static final long serialVersionUID = 1L;
	
	private String id = null;
	
	private String event = null; 
	
	private String modulo = null;
	
	private String cadastro = null;
	
	/**
	 * @param id The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param event The event to set.
	 */
	public void setEvent(String event) {
		this.event = event;
	}
	
	/**
	 * @param modulo The modulo to set.
	 */
	public void setModulo(String modulo) {
		this.modulo = modulo;
	}

	/**
	 * @param cadastro The cadastro to set.
	 */
	public void setCadastro(String cadastro) {
		this.cadastro = cadastro;
	}

	public int doAfterBody(){
		
		
		BodyContent body= getBodyContent();
		HttpSession session = pageContext.getSession();
		// The session value must be a Vector of Permission or null; any other type throws here,
		// outside the try block.
		Vector permissions = (Vector) session.getAttribute("permissoes");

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
			boolean disabled = true;
			
			// Access needs one entry whose activity, cadastre and module all equal the tag
			// attributes. The first match ends the search, and a null or empty list leaves the
			// element disabled.
			for(int i=0;permissions !=null && i<permissions.size();i++){
				if(((Permission)permissions.get(i)).getActivity().equals(id) && ((Permission)permissions.get(i)).getCadastre().equals(cadastro) && ((Permission)permissions.get(i)).getModule().equals(modulo)) {
					disabled=false;
					break;
				}
			}
			
			if(!disabled){
				// event: pares nome|valor de atributos
				StringTokenizer token = new StringTokenizer(event, "|");
				// Example: "onclick|save()|title|Save" sets onclick and title. event must be
				// non-null and hold an even number of tokens; otherwise an exception is caught
				// below and nothing is printed.
				while(token.hasMoreTokens()){
					root.setAttribute(token.nextToken(),token.nextToken());
				}
			}
			else{				
				if(root.getName().equalsIgnoreCase("img")){
					/* Troca a imagem pela versão desabilitada, acrescentando a nomenclatura "_dis" 
					 * antes da extensão da imagem */ 
					String srcImage = root.getAttribute("src") == null ? null : root.getAttribute("src").getValue();
					if (srcImage != null){
						// Inserts "_dis" before the extension of the last path segment:
						// "img/save.gif" becomes "img/save_dis.gif", and "img/save" becomes
						// "img/save_dis".
						srcImage = srcImage.replaceFirst("(\\.[^./]*)?$", "_dis$1");
						root.setAttribute("src",srcImage);
					}
				}
				else if(root.getName().equalsIgnoreCase("input")){
					root.setAttribute("disabled","disabled");
				}				
				else if(root.getName().equalsIgnoreCase("button")){
					root.setAttribute("disabled","disabled");
				}				

				else if(root.getName().equalsIgnoreCase("item") || root.getName().equalsIgnoreCase("menu")){
					// Menu entries are removed rather than disabled, so nothing is written for
					// them.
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
			ioe.printStackTrace(); 
			// The raw body is logged to show which markup failed to parse or process.
			System.out.println("Content: "+activity);
			System.out.println("Error: ActivityControl:" + ioe);
		}
		return SKIP_BODY;
	}//fim do doAfterBody
	
}

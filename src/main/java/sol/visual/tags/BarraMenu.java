package sol.visual.tags;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag que renderiza um menu.<br>
 * <br>
 * Parâmetros:<br>
 * 	1) <i>id</i>: Identificador da tag.<br>
 * 	2) <i>style</i>: Define o estilo de visualização do menu.<br>
 */

public class BarraMenu extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	String id = null;
	String style = null;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setStyle(String style) {
		this.style = style;
	}
	
	/**
	 * Renders the body XML through mn.xslt with mn_<style>.css inlined. A missing style gives
	 * mn_null.css. On failure the transform yields an empty string, so nothing visible is written.
	 */
	public int doAfterBody() {
		BodyContent body = getBodyContent();
		String xml = body.getString();
		try {
			JspWriter jspout = body.getEnclosingWriter();
			jspout.write(new XSLTransform().transform(xml, "mn.xslt", "mn_" + style + ".css"));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("BarraMenu Exception:" + ex);
		}
		return SKIP_BODY;
	}
}

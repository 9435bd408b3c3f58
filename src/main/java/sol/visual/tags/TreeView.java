package sol.visual.tags;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag que gera uma árvore.<br>
 * Parâmetros:<br>
 * 	1) id: identificador da tag.<br>
 *  2) style: define o estilo de visualização da árvore.<br>
 */

public class TreeView extends BodyTagSupport {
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
	 * Renders the body XML through tv.xslt, inlining tv_<style>.css and tv.js. A missing style
	 * gives tv_null.css. On failure an empty string is written.
	 */
	public int doAfterBody() {
		BodyContent body = getBodyContent();
		String xml = body.getString();
		try {
			JspWriter jspout = body.getEnclosingWriter();
			jspout.write(new XSLTransform().transform(xml, "tv.xslt", "tv_" + style + ".css", "tv.js"));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("TreeView Exception:" + ex);
		}
		return SKIP_BODY;
	}
}

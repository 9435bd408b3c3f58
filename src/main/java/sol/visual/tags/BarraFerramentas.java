/*
 * Body tag that parses its evaluated body as XML and writes XSLTransform's output, built from
 * bf.xslt plus bf_<style>.css, in its place; style "x" loads bf_x.css.
 */
package sol.visual.tags;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BarraFerramentas extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	String id = null;
	String style = null;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setStyle(String style) {
		this.style = style;
	}
	
	public int doAfterBody() {
		BodyContent body = getBodyContent();
		String xml = body.getString();
		try {
			JspWriter jspout = body.getEnclosingWriter();
			jspout.write(new XSLTransform().transform(xml, "bf.xslt", "bf_" + style + ".css"));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("BarraFerramentas Exception:" + ex);
		}
		// SKIP_BODY ends body processing after one pass.
		return SKIP_BODY;
	}
}

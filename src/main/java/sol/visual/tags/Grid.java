/*
 * Body tag that parses its evaluated body as XML and replaces it with markup from grid.xslt. The
 * output is preceded by grid.js inlined as a script block and by grid_<style>.css as a style
 * block. A failed transform yields an empty string, so nothing is written.
 */
package sol.visual.tags;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag que gera uma tabela dinâmica.
 * Parâmetros:
 *  1) style: define o estilo de visualização da tabela.
 */

public class Grid extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	String style = null;

	public void setStyle(String style) {
		this.style = style;
	}

	public int doAfterBody() {
		BodyContent body = getBodyContent();
		String xml = body.getString();
		try {
			JspWriter jspout = body.getEnclosingWriter();
			jspout.write(new XSLTransform().transform(xml, "grid.xslt", "grid_" + style + ".css", "grid.js"));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Grid Exception:" + ex);
		}
		return SKIP_BODY;
	}

	public void resultSetConversor() {
	}
}

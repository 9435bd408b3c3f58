/*
 * Tests the visual body tags: the toolbar, the mini toolbar, the menu bar, the grid and the tree
 * view. Each is fed an XML-like body, and the test collects the HTML it writes. With style
 * "default", each tag writes its CSS, with a script before it for the grid and the tree view, and
 * then markup built from the body elements. An unknown style writes nothing at all.
 */
package sol.visual.tags;

import static org.junit.Assert.*;

import java.io.StringWriter;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockPageContext;

/** The visual tags, run as the JSP engine runs them, with style "default". */
public class VisualTagsTest {

	/**
	 * Runs the tag in the engine's order: start, init body, after body, end. MockBodyContent holds
	 * the body text and writes to the StringWriter, which collects the tag's output. doAfterBody
	 * must return SKIP_BODY, so the body is handled only once.
	 */
	private String render(BodyTagSupport tag, String body) throws Exception {
		StringWriter out = new StringWriter();
		tag.setPageContext(new MockPageContext());
		tag.setBodyContent(new MockBodyContent(body, out));
		tag.doStartTag();
		tag.doInitBody();
		assertEquals(BodyTagSupport.SKIP_BODY, tag.doAfterBody());
		tag.doEndTag();
		return out.toString();
	}

	/**
	 * Two botao elements, the first with an img and the second without, shared by both toolbar
	 * tests and the unknown-style test.
	 */
	private static final String BOTOES = "<barra><botao id=\"novo\" label=\"Novo\" img=\"novo.gif\" onclick=\"novo()\"/>"
			+ "<botao id=\"salvar\" label=\"Salvar\" onclick=\"salvar()\"/></barra>";

	@Test
	public void barraFerramentasTurnsEachBotaoIntoAButton() throws Exception {
		BarraFerramentas tag = new BarraFerramentas();
		tag.setStyle("default");
		String html = render(tag, BOTOES);
		assertTrue(html, html.startsWith("<style type=\"text/css\">.bf {"));
		// An img attribute becomes an img element with an empty alt before the label; a button
		// without img holds only its label.
		assertTrue(html, html.contains("<div class=\"bf\"><button type=\"button\" id=\"novo\" onclick=\"novo()\"><img src=\"novo.gif\" alt=\"\" />Novo</button>"
				+ "<button type=\"button\" id=\"salvar\" onclick=\"salvar()\">Salvar</button></div>"));
	}

	@Test
	public void barraFerramentasMiniTurnsEachBotaoIntoAButton() throws Exception {
		BarraFerramentasMini tag = new BarraFerramentasMini();
		tag.setStyle("default");
		String html = render(tag, BOTOES);
		assertTrue(html, html.startsWith("<style type=\"text/css\">.bf-mini {"));
		assertTrue(html, html.contains("<div class=\"bf-mini\"><button type=\"button\" id=\"novo\" onclick=\"novo()\">"));
		// The second button is checked only by its label and the closing div.
		assertTrue(html, html.contains(">Salvar</button></div>"));
	}

	@Test
	public void barraMenuTurnsMenusIntoNestedLists() throws Exception {
		BarraMenu tag = new BarraMenu();
		tag.setStyle("default");
		// A nested menu becomes a span with an inner ul, and an item becomes a link with href "#"
		// and its onclick.
		String html = render(tag, "<menus><menu label=\"Arquivo\"><item label=\"Abrir\" onclick=\"abrir()\"/>"
				+ "<menu label=\"Recentes\"><item label=\"a.txt\" onclick=\"a()\"/></menu></menu></menus>");
		assertTrue(html, html.startsWith("<style type=\"text/css\">.mn, .mn ul {"));
		assertTrue(html, html.contains("<ul class=\"mn\"><li><span>Arquivo</span><ul><li><a href=\"#\" onclick=\"abrir()\">Abrir</a></li>"
				+ "<li><span>Recentes</span><ul><li><a href=\"#\" onclick=\"a()\">a.txt</a></li></ul></li></ul></li></ul>"));
	}

	@Test
	public void gridTurnsRowsIntoATableWithItsScript() throws Exception {
		Grid tag = new Grid();
		tag.setStyle("default");
		// The cabecalho columns become th cells in thead, and each linha becomes a tbody row that
		// calls gridSelect on click.
		String html = render(tag, "<grid><cabecalho><coluna>Nome</coluna><coluna>Idade</coluna></cabecalho>"
				+ "<linha><coluna>Ana</coluna><coluna>30</coluna></linha><linha><coluna>Rui</coluna><coluna>41</coluna></linha></grid>");
		assertTrue(html, html.startsWith("<script language=\"javascript\">function gridSelect(row) {"));
		assertTrue(html, html.contains("</script><style type=\"text/css\">.grid {"));
		assertTrue(html, html.contains("<thead><tr><th>Nome</th><th>Idade</th></tr></thead><tbody>"
				+ "<tr onclick=\"gridSelect(this)\"><td>Ana</td><td>30</td></tr><tr onclick=\"gridSelect(this)\"><td>Rui</td><td>41</td></tr></tbody>"));
	}

	@Test
	public void treeViewTurnsNodesIntoNestedListsWithItsScript() throws Exception {
		TreeView tag = new TreeView();
		tag.setStyle("default");
		// Each no becomes an li with a span that calls tvToggle, and its children go in a nested
		// ul.
		String html = render(tag, "<arvore><no label=\"Raiz\"><no label=\"Filho\"/></no><no label=\"Outra\"/></arvore>");
		assertTrue(html, html.startsWith("<script language=\"javascript\">function tvToggle(node) {"));
		assertTrue(html, html.contains("<style type=\"text/css\">.tv, .tv ul {"));
		assertTrue(html, html.contains("<ul class=\"tv\"><li><span onclick=\"tvToggle(this)\">Raiz</span><ul><li><span onclick=\"tvToggle(this)\">Filho</span></li></ul></li>"
				+ "<li><span onclick=\"tvToggle(this)\">Outra</span></li></ul>"));
	}

	@Test
	public void aStyleThatDoesNotExistWritesNothing() throws Exception {
		BarraFerramentas tag = new BarraFerramentas();
		tag.setStyle("inexistente");
		// With an unknown style not even the body markup is written.
		assertEquals("", render(tag, BOTOES));
	}

}

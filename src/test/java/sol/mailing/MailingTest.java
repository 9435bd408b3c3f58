/*
 * Checks TemplateManager and DataFieldManager against XML files written into a per-test temporary
 * folder. Each manager is built on the folder path and then changed, and a second manager built on
 * the same path must see the change, which shows that the setters write the file. Template filling
 * replaces {%key%} markers with the values of each data row.
 */
package sol.mailing;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the XML as UTF-8 and returns the folder path rather than the file path, because the
	 * managers are built on the folder.
	 */
	private String write(String name, String xml) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), xml.getBytes("UTF-8"));
		return folder.getRoot().getAbsolutePath();
	}

	@Test
	public void templatesAreLoadedSavedAndFilled() throws Exception {
		// HTMLCONTENT holds escaped markup; XML parsing turns &amp;aacute; into &aacute;, and the
		// assertion below expects that to come back as the character á.
		String path = write("templates.xml", "<TEMPLATES><TEMPLATE><NAME>Default</NAME>"
				+ "<HTMLCONTENT>&lt;p&gt;Ol&amp;aacute; {%nome%}, saldo {%saldo%}&lt;/p&gt;</HTMLCONTENT></TEMPLATE></TEMPLATES>");
		TemplateManager manager = new TemplateManager(path);
		assertEquals("<p>Ol\u00e1 {%nome%}, saldo {%saldo%}</p>", manager.getDefaultTemplate().getHtmlContent());

		manager.setTemplate(new Template("Aviso", "<b>{%nome%}: {%saldo%}</b>"));
		// Setting a name that already exists replaces that template, so the reloaded file holds 2
		// templates, not 3.
		manager.setTemplate(new Template("Default", "<i>{%nome%}</i>"));
		TemplateManager reloaded = new TemplateManager(path);
		assertEquals(2, reloaded.getTemplates().size());
		assertEquals("<b>{%nome%}: {%saldo%}</b>", reloaded.getTemplate("Aviso").getHtmlContent());
		assertEquals("<i>{%nome%}</i>", reloaded.getDefaultTemplate().getHtmlContent());
		assertNull(reloaded.getTemplate("Outro"));

		ArrayList<HashMap<String, Object>> content = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> register = new HashMap<String, Object>();
		register.put("nome", "Ana");
		// The Java literal is R$ 10\00; a dollar sign and a backslash are special in regex
		// replacement strings, so the assertion shows they are inserted literally.
		register.put("saldo", "R$ 10\\00");
		content.add(register);
		// fillTemplate returns one filled string per row map, in row order.
		assertEquals("<b>Ana: R$ 10\\00</b>", manager.fillTemplate("Aviso", content).get(0));
	}

	@Test
	public void aDataFieldAddedIsReadBackByAnotherManager() throws Exception {
		// The ID, LABEL and DESC attributes come back as the lookup key, getLabel and getDesc.
		String path = write("datafields.xml", "<DATAFIELDS><FIELD ID=\"nome\" LABEL=\"Nome\" DESC=\"Nome do cliente\"/></DATAFIELDS>");
		DataFieldManager manager = new DataFieldManager(path);
		assertEquals("Nome", manager.getDataField("nome").getLabel());
		manager.setDataField(new DataField("email", "E-mail", "Endereco eletronico"));

		DataFieldManager reloaded = new DataFieldManager(path);
		assertEquals(2, reloaded.getDataFields().size());
		assertEquals("E-mail", reloaded.getDataField("email").getLabel());
		assertEquals("Endereco eletronico", reloaded.getDataField("email").getDesc());
		// An unknown id gives null rather than an exception.
		assertNull(reloaded.getDataField("cpf"));
	}

}

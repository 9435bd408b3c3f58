/*
 * Exercises ResourceManager's SQL resources, which are grouped into named collections and keyed by
 * collection name plus a running code. The first test adds, edits and removes resources, saves
 * them to a file and loads the file back through each constructor and the static loader. The other
 * tests load from the path named in SolarManager's configuration and feed the byte constructor a
 * serialized list that holds an unexpected type.
 */
package sol.resource;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sol.util.SolarManager;

public class ResourceManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sqlResourcesAreAddedEditedRemovedSavedAndLoaded() throws Exception {
		ResourceManager manager = new ResourceManager();
		// Keys are the collection name, an underscore and a code counted per collection: the
		// second add to AR_CLIENTE gets 2, while the first add to PEDIDO gets 1.
		assertEquals("AR_CLIENTE_1", manager.addSQLResource("AR_CLIENTE", "SELECT *\n\tFROM cliente"));
		assertEquals("AR_CLIENTE_2", manager.addSQLResource("AR_CLIENTE", "SELECT nome FROM cliente"));
		assertEquals("PEDIDO_1", manager.addSQLResource("PEDIDO", "SELECT * FROM pedido"));
		// The newline and the tab each become one space, so "SELECT *\n\tFROM" turns into "SELECT
		// *  FROM" with two spaces.
		assertEquals("SELECT *  FROM cliente", ((ResourceSQL) manager.getResourceByKey("AR_CLIENTE_1")).getSQL());
		manager.editSQLResource("AR_CLIENTE_2", "SELECT cpf\nFROM cliente");
		// getResource by name and code reaches the same entry as the key AR_CLIENTE_2, and the
		// edit flattens the newline as well.
		assertEquals("SELECT cpf FROM cliente", manager.getResource("AR_CLIENTE", 2).getResource());
		manager.removeSQLResource("AR_CLIENTE_1");
		// After removal, looking up code 1 in the collection gives -1.
		assertEquals(-1, manager.getCollectionByName("AR_CLIENTE").getIndexOfResourceByCode(1));
		assertNull(manager.getResource("OUTRA", 1));
		try {
			// A key with no _code part is refused with an IllegalArgumentException.
			manager.getResourceByKey("semchave");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Key vazia ou inválida!", e.getMessage());
		}

		String path = folder.getRoot() + "/sol.rsql";
		assertTrue(manager.saveResourceManager(path));
		ResourceManager loaded = new ResourceManager(new File(path));
		assertEquals(manager.getCollectionNames(), loaded.getCollectionNames());
		assertEquals("SELECT cpf FROM cliente", ((ResourceSQL) loaded.getResourceByKey("AR_CLIENTE_2")).getSQL());
		// The saved file, read as ISO-8859-1 text and passed as a String, rebuilds the same
		// collections.
		ResourceManager fromContent = new ResourceManager(new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1"));
		assertEquals(manager.getCollectionNames(), fromContent.getCollectionNames());
		assertEquals("SELECT cpf FROM cliente", ((ResourceSQL) fromContent.getResourceByKey("AR_CLIENTE_2")).getSQL());
		assertEquals("SELECT * FROM pedido", ((ResourceSQL) ResourceManager.loadResourceFileInNewResourceManager(path).getResourceByKey("PEDIDO_1")).getSQL());
		// A path with no file gives an empty manager instead of an exception.
		assertEquals(0, ResourceManager.loadResourceFileInNewResourceManager(path + ".nao").getCollectionNames().size());
	}

	@Test
	public void theResourceFileOfSolConfIsLoaded() throws Exception {
		ResourceManager manager = new ResourceManager();
		manager.addSQLResource("CONF", "SELECT 1");
		// The test writes to the RSQLFILE path of the configured database resource, so the
		// constructor that takes the configuration has something to load.
		String path = (String) SolarManager.getConf().getResourceOfDbUsed().get("RSQLFILE");
		assertTrue(manager.saveResourceManager(path));
		assertEquals("SELECT 1", new ResourceManager(SolarManager.getConf()).getResource("CONF", 1).getResource());
	}

	@Test
	public void contentHoldingAnotherClassIsRefused() throws Exception {
		ArrayList<Object> content = new ArrayList<Object>();
		content.add(new Date());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(content);
		out.close();
		// A serialized list holding a Date, not resource data, leaves the manager empty instead of
		// throwing.
		assertEquals(0, new ResourceManager(bytes.toByteArray()).getCollectionNames().size());
	}

}

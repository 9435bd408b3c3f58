/*
 * Tests for update packages, file-system operations and the tail and unzip helpers, all working
 * inside a JUnit temporary folder. An update package is a zip of a folder that holds a commands
 * file and the files to install. Update.executeUpdate runs each command, writes a log beside the
 * package and keeps backups. Zip.compacta builds the packages, and Zip.descompacta opens a backup
 * so its contents can be checked.
 */
package sol.admin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sol.dao.ResultSetMap;
import sol.util.Result;

/** Update, FileSystem and Execute on a temporary folder. */
public class FilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(File dir, String name, String content) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		// Files are written and read in ISO-8859-1, so characters such as ¿ and » round-trip as
		// single bytes.
		Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	@Test
	public void executeUpdateCarriesOutEachCommandOfTheUpdFileAndWritesItsLog() throws Exception {
		DatabaseTest.execute("sol", "DROP TABLE IF EXISTS upd_nota");
		File origem = folder.newFolder("sistema");
		file(origem, "conf/app.properties", "versao=1");
		File destino = folder.newFolder("instalado");
		File pacote = folder.newFolder("pacote");
		file(pacote, "arquivos/lib/novo.jar", "jar");
		file(pacote, "arquivos/leia.txt", "leia");
		// Each command line is a name, the ¿ separator, then arguments split by |. sqlexec takes
		// driver, URL, user, password and SQL. bkpdir zips a folder to a name containing
		// %DATETIME%. copydir copies from %DIR%/arquivos, which exists only inside the unpacked
		// package.
		file(pacote, "commands", "log\u00bfInicio da versao 2\n"
				+ "sqlexec\u00bforg.postgresql.Driver|jdbc:postgresql://127.0.0.1:5432/sol|sol|sol|CREATE TABLE upd_nota (id INTEGER)\n"
				+ "sqlexec\u00bforg.postgresql.Driver|jdbc:postgresql://127.0.0.1:5432/sol|sol|sol|INSERT INTO upd_nota VALUES (1)\n"
				+ "bkpdir\u00bf" + origem + "|sistema_%DATETIME%.zip\n"
				+ "copydir\u00bf%DIR%/arquivos|" + destino + "\n");
		String upd = folder.getRoot() + "/versao2.upd";
		assertEquals(1, Zip.compacta(pacote.getAbsolutePath(), upd));

		assertEquals(1, Update.executeUpdate(upd));
		// The log takes the package's name with .log in place of .upd.
		String log = read(new File(folder.getRoot(), "versao2.log"));
		assertTrue(log, log.contains(" \u00bb Inicio da versao 2\n"));
		assertTrue(log, log.contains(" \u00bb SQLExec SUCESS: CREATE TABLE upd_nota (id INTEGER)\n"));
		assertTrue(log, log.contains(" \u00bb SQLExec SUCESS: INSERT INTO upd_nota VALUES (1)\n"));
		// Two files are copied: lib/novo.jar and leia.txt.
		assertTrue(log, log.contains(" \u00bb 2 arquivos copiados de "));
		assertTrue(new File(destino, "lib/novo.jar").isFile());
		assertEquals("leia", read(new File(destino, "leia.txt")));
		// Backups go into BKPS, inside a folder named after the package, and exactly one zip is
		// expected there.
		File[] backups = new File(folder.getRoot(), "versao2/BKPS").listFiles();
		assertEquals(1, backups.length);
		File restaurado = folder.newFolder("restaurado");
		Zip.descompacta(backups[0].getAbsolutePath(), restaurado.getAbsolutePath());
		assertEquals("versao=1", read(new File(restaurado, "conf/app.properties")));
		assertEquals(1, Database.executeSQL("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/sol", "sol", "sol", "SELECT * FROM upd_nota").size());
		assertTrue(Update.getLogsAsString().endsWith("Salvando log\n[fim]\n"));

		// A missing package gives -1, and the last log line records the error.
		assertEquals(-1, Update.executeUpdate(folder.getRoot() + "/inexistente.upd"));
		assertTrue(Update.getLogsAsString().endsWith("Erro ao executar update\n"));
	}

	@Test
	public void fileSystemListsCopiesSavesAndDeletes() throws Exception {
		File raiz = folder.newFolder("raiz");
		file(raiz, "b.upd", "b");
		file(raiz, "a.txt", "a");
		file(raiz, "docs/sub/c.upd", "c");
		assertEquals(1, FileSystem.mkdir(raiz + "/vazia"));

		ResultSetMap all = FileSystem.list(raiz.getAbsolutePath());
		String names = "";
		while (all.next())
			names += all.getString("NM_ARQUIVO") + ";";
		// Folders come before files, and each group is in name order.
		assertEquals("docs;vazia;a.txt;b.upd;", names);
		// the folders come with the files of the extension
		ResultSetMap upd = FileSystem.list(raiz.getAbsolutePath(), ".upd");
		assertEquals(3, upd.size());
		assertTrue(upd.last());
		assertEquals("b.upd", upd.getString("NM_ARQUIVO"));
		// The size is in bytes: b.upd holds the single character b.
		assertEquals("1", upd.getString("VL_TAMANHO"));
		ResultSetMap folders = FileSystem.list(raiz.getAbsolutePath(), true);
		assertEquals(2, folders.size());
		assertTrue(folders.locate("NM_ARQUIVO", "sub", false, true));
		// A missing folder gives an empty list, not null.
		assertEquals(0, FileSystem.list(raiz + "/nada").size());

		File copia = folder.newFolder("copia");
		// The count is of files copied, three here including the nested c.upd; a missing
		// destination copies none.
		assertEquals(3, FileSystem.copyDir(raiz.getAbsolutePath(), copia.getAbsolutePath()));
		assertEquals("c", read(new File(copia, "docs/sub/c.upd")));
		assertEquals(0, FileSystem.copyDir(raiz.getAbsolutePath(), copia + "/nao_existe"));

		assertEquals(1, FileSystem.saveFile("novo".getBytes(), "a.txt", copia.getAbsolutePath()));
		assertEquals("novo", read(new File(copia, "a.txt")));
		assertEquals(-1, FileSystem.saveFile("x".getBytes(), "x.txt", copia + "/nao_existe"));
		// delete removes the folder with everything in it and leaves its siblings alone.
		assertEquals(1, FileSystem.delete(copia + "/docs"));
		assertFalse(new File(copia, "docs").exists());
		assertTrue(new File(copia, "a.txt").exists());
	}

	@Test
	public void executeTailsAndUnzips() throws Exception {
		File log = file(folder.getRoot(), "app.log", "um\ndois\ntres\n");
		// tail(2) keeps the last two lines along with their line breaks.
		assertEquals("dois\ntres\n", Execute.tail(2, log.getAbsolutePath()));

		File pacote = folder.newFolder("pacote");
		file(pacote, "dir/x.txt", "x");
		String zip = folder.getRoot() + "/pacote.zip";
		Zip.compacta(pacote.getAbsolutePath(), zip);
		File destino = folder.newFolder("destino");
		Result result = Execute.unzip(zip, destino.getAbsolutePath());
		assertEquals(1, result.getCode());
		assertTrue((String) result.getObjects().get("RETORNO"), ((String) result.getObjects().get("RETORNO")).contains("inflating"));
		assertEquals("x", read(new File(destino, "dir/x.txt")));
		// A missing archive gives code -1.
		assertEquals(-1, Execute.unzip(folder.getRoot() + "/nenhum.zip", destino.getAbsolutePath()).getCode());
	}

}

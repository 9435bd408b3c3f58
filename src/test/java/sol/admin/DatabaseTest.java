/*
 * Integration tests that run Configuration and Database against live PostgreSQL and Firebird
 * servers on the local machine. Before each test a fresh configuration file holding only
 * UPDATE_FOLDER is written to a temporary folder and loaded, so aliases saved by one test do not
 * reach the next. Aliases are saved with saveDatabase and then used by name. The execute helper
 * instead opens a direct connection to set up tables, and sessions checks that Database calls
 * close the connections they open.
 */
package sol.admin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sol.dao.Conexao;
import sol.dao.ResultSetMap;

/** Configuration and Database on the PostgreSQL and Firebird servers that .ci/run starts. */
public class DatabaseTest {

	static final String PG = "org.postgresql.Driver";
	static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File conf;

	@Before
	public void loadConfiguration() throws Exception {
		conf = folder.newFile("admin.xml");
		// Later assertions expect UPDATE_FOLDER to survive saves and reloads, so this value shows
		// which file is loaded.
		Files.write(conf.toPath(), "<configuration><UPDATE_FOLDER>/tmp</UPDATE_FOLDER></configuration>".getBytes());
		Configuration.load(conf.getAbsolutePath());
	}

	/** Waits for the sessions on a database to end, and answers how many are left. */
	static int sessions(String database) throws Exception {
		int count = 0;
		// The count is queried through the alias base, so a test must save that alias first. The
		// first check runs at once; later checks wait 100 ms each, up to 20 checks in all, and
		// stop as soon as the count reaches 0. It returns -1 when the query gives no row.
		for (int i = 0; i < 20 && (i == 0 || count > 0); i++) {
			Thread.sleep(i == 0 ? 0 : 100);
			ResultSetMap rsm = Database.executeSQL("base", "SELECT count(*) AS qt FROM pg_stat_activity WHERE datname = '" + database + "'");
			count = rsm.next() ? rsm.getInt("QT") : -1;
		}
		return count;
	}

	static void execute(String database, String... sqls) throws Exception {
		// Connects straight to the named database as user sol, without going through any alias.
		// The statements run in order and the connection is closed at the end.
		Connection connection = Conexao.conectar(PG, PG_URL + database, "sol", "sol");
		Statement statement = connection.createStatement();
		for (String sql : sqls)
			statement.execute(sql);
		connection.close();
	}

	@Test
	public void databaseAliasesAreSavedListedAndRemovedInTheConfigurationFile() throws Exception {
		assertEquals(1, Database.saveDatabase("base", PG, PG_URL + "sol", "sol", "sol"));
		assertEquals(1, Database.saveDatabase("outra", PG, PG_URL + "solcmp1", "sol", "sol"));
		// saveDatabase writes the alias into the file as an element named after it in upper case,
		// DATABASE_BASE for base.
		assertTrue(new String(Files.readAllBytes(conf.toPath())).contains("<DATABASE_BASE "));
		Configuration.load(conf.getAbsolutePath());
		assertEquals("/tmp", Configuration.getPropertie("UPDATE_FOLDER"));
		assertEquals(PG_URL + "sol", Database.getDatabase("base").get("PATH"));
		assertEquals(2, Database.loadDatabases().size());

		// The sixth argument names an alias that this save removes, so outra is gone afterwards.
		assertEquals(1, Database.saveDatabase("nova", PG, PG_URL + "solcmp2", "sol", "sol", "outra"));
		assertNull(Database.getDatabase("outra"));
		assertEquals(1, Database.removeDatabase("base"));
		Configuration.reload();
		ResultSetMap databases = Database.loadDatabases();
		assertEquals(1, databases.size());
		assertTrue(databases.next());
		assertEquals("nova", databases.getString("ALIAS"));

		// a file that does not load leaves the configuration as it was
		File broken = folder.newFile("quebrado.xml");
		// The XML is cut off right after an opening tag, so loading it fails.
		Files.write(broken.toPath(), "<configuration><UPDATE_FOLDER>".getBytes());
		Configuration.load(broken.getAbsolutePath());
		assertEquals("/tmp", Configuration.getPropertie("UPDATE_FOLDER"));
		assertEquals("nova", Database.loadDatabases().getLines().get(0).get("ALIAS"));
	}

	@Test
	public void executeSqlRunsQueriesAndUpdatesByAlias() throws Exception {
		Database.saveDatabase("base", PG, PG_URL + "sol", "sol", "sol");
		execute("sol", "DROP TABLE IF EXISTS adm_nota", "CREATE TABLE adm_nota (cd_nota INTEGER PRIMARY KEY, ds_nota VARCHAR(20))");
		// For a statement that returns no rows, executeSQL answers with one row whose RETORNO
		// holds the affected count.
		ResultSetMap update = Database.executeSQL("base", "INSERT INTO adm_nota VALUES (1, 'um'), (2, 'dois')");
		assertTrue(update.next());
		assertEquals("2 rows commited.", update.getString("RETORNO"));
		ResultSetMap query = Database.executeSQL("base", "SELECT ds_nota FROM adm_nota ORDER BY cd_nota DESC");
		assertEquals(2, query.size());
		assertTrue(query.next());
		assertEquals("dois", query.getString("DS_NOTA"));
		// A failing statement does not throw; its error message comes back in RETORNO.
		ResultSetMap error = Database.executeSQL("base", "SELECT * FROM adm_inexistente");
		assertTrue(error.next());
		assertTrue(error.getString("RETORNO").contains("adm_inexistente"));
		// the kind of statement is not guessed from words inside it
		query = Database.executeSQL("base", "SELECT ds_nota AS updated FROM adm_nota WHERE ds_nota <> 'delete'");
		assertEquals(2, query.size());
		// DDL affects no rows, so the reported count is 0.
		update = Database.executeSQL("base", "DROP TABLE adm_nota");
		assertTrue(update.next());
		assertEquals("0 rows commited.", update.getString("RETORNO"));
	}

	private static ResultSetMap item(ResultSetMap itens, String name) {
		// Rewinding first lets locate search every row whatever the cursor's position. The name is
		// the assertion's message, so a failure shows which object was missing.
		itens.beforeFirst();
		assertTrue(name, itens.locate("NM_OBJECT", name, false, false));
		return itens;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void compareDatabasesReportsTheDifferencesAndItsScriptMendsThem() throws Exception {
		String drop = "DROP TABLE IF EXISTS cmp_novo, cmp_velho, cmp_filho, cmp_pai";
		// solcmp1 is the origin and solcmp2 the destination. cmp_pai is the same in both, cmp_novo
		// exists only in the origin and cmp_velho only in the destination. cmp_filho differs in
		// three ways: a column length (20 against 10), a column that exists on only one side each
		// way, and a foreign key.
		execute("solcmp1", drop, "CREATE TABLE cmp_pai (id INTEGER PRIMARY KEY, nome VARCHAR(30) NOT NULL)",
				"CREATE TABLE cmp_filho (id INTEGER PRIMARY KEY, nome VARCHAR(20), id_pai INTEGER REFERENCES cmp_pai (id))",
				"CREATE TABLE cmp_novo (id INTEGER PRIMARY KEY, valor NUMERIC)");
		execute("solcmp2", drop, "CREATE TABLE cmp_pai (id INTEGER PRIMARY KEY, nome VARCHAR(30) NOT NULL)",
				"CREATE TABLE cmp_filho (id INTEGER PRIMARY KEY, nome VARCHAR(10), extra INTEGER)",
				"CREATE TABLE cmp_velho (id INTEGER)");
		Database.saveDatabase("origem", PG, PG_URL + "solcmp1", "sol", "sol");
		Database.saveDatabase("destino", PG, PG_URL + "solcmp2", "sol", "sol");
		Database.saveDatabase("base", PG, PG_URL + "sol", "sol", "sol");

		HashMap<String, Object> result = Database.compareDatabases("origem", "destino");
		// A count of 0 on both databases shows that compareDatabases closed every connection it
		// opened.
		assertEquals(0, sessions("solcmp1"));
		assertEquals(0, sessions("solcmp2"));
		ResultSetMap itens = (ResultSetMap) result.get("itens");
		// The identical cmp_pai is left out, so only three tables are listed.
		assertEquals(3, itens.size());
		assertEquals(Database.OP_ADD, item(itens, "cmp_novo").getInt("TP_DIFFERENT"));
		assertEquals(Database.OP_DELETE, item(itens, "cmp_velho").getInt("TP_DIFFERENT"));
		item(itens, "cmp_filho");
		assertEquals(Database.OP_UPDATE, itens.getInt("TP_DIFFERENT"));
		ResultSetMap columns = (ResultSetMap) itens.getObject("COLUMNS_ADD");
		assertTrue(columns.first());
		assertEquals("id_pai", columns.getString("NM_OBJECT"));
		columns = (ResultSetMap) itens.getObject("COLUMNS_DELETE");
		assertTrue(columns.first());
		assertEquals("extra", columns.getString("NM_OBJECT"));
		columns = (ResultSetMap) itens.getObject("COLUMNS_UPDATE");
		assertTrue(columns.first());
		assertEquals("nome", columns.getString("NM_OBJECT"));
		ResultSetMap foreignKeys = (ResultSetMap) itens.getObject("FOREIGN_KEYS_ADD");
		assertTrue(foreignKeys.first());
		assertEquals("cmp_pai", foreignKeys.getString("PKTABLE_NAME"));

		String script = (String) result.get("script");
		assertTrue(script, script.contains("ALTER TABLE cmp_filho\n\tALTER COLUMN nome TYPE varchar(20);"));
		assertTrue(script, script.contains("DROP TABLE cmp_velho;"));
		// After the script runs on the destination, a second comparison must report no
		// differences.
		Database.executeSQL("destino", script);
		assertEquals(0, ((ResultSetMap) Database.compareDatabases("origem", "destino").get("itens")).size());
	}

	@Test
	public void getDdlWritesTheTableWithItsPrimaryAndForeignKeys() throws Exception {
		execute("sol", "DROP TABLE IF EXISTS ddl_item, ddl_pedido",
				"CREATE TABLE ddl_pedido (cd_pedido INTEGER PRIMARY KEY)",
				"CREATE TABLE ddl_item (cd_pedido INTEGER NOT NULL REFERENCES ddl_pedido (cd_pedido), cd_item INTEGER NOT NULL, ds_item VARCHAR(40), PRIMARY KEY (cd_pedido, cd_item))");
		Connection connection = Conexao.conectar(PG, PG_URL + "sol", "sol", "sol");
		HashMap<String, Object> ddl = Database.getDDL(connection.getMetaData(), "ddl_item");
		connection.close();
		// Column types are written with PostgreSQL's internal names such as int4, and the foreign
		// key goes in a separate ALTER script.
		assertEquals("CREATE TABLE ddl_item (\n\tcd_pedido int4 NOT NULL,\n\tcd_item int4 NOT NULL,\n\tds_item varchar(40),\n"
				+ "\tPRIMARY KEY (cd_pedido, cd_item)\n);", ddl.get("SCRIPT_NOT_FKEYS"));
		assertEquals("ALTER TABLE ddl_item\n\tADD FOREIGN KEY (cd_pedido)\n\t\t REFERENCES ddl_pedido (cd_pedido);", ddl.get("SCRIPT_FKEYS"));
	}

	@Test
	public void datapumpCopiesTheRowsOfAFirebirdAliasIntoAPostgresqlAlias() throws Exception {
		String password = null;
		// The SYSDBA password is read from the line starting ISC_PASSWORD=. substring(13) skips
		// that 13-character prefix, and the quotes around the value are removed.
		for (String line : Files.readAllLines(Paths.get("/etc/firebird/3.0/SYSDBA.password")))
			if (line.startsWith("ISC_PASSWORD="))
				password = line.substring(13).replace("\"", "");
		Database.saveDatabase("fonte", "org.firebirdsql.jdbc.FBDriver",
				"jdbc:firebirdsql://127.0.0.1:3050//var/lib/firebird/3.0/data/soltest.fdb", "SYSDBA", password);
		Database.saveDatabase("alvo", PG, PG_URL + "soltarget", "sol", "sol");
		Database.saveDatabase("base", PG, PG_URL + "sol", "sol", "sol");
		// RECREATE TABLE replaces any table left by an earlier run, so the source holds exactly
		// the rows inserted below.
		Database.executeSQL("fonte", "RECREATE TABLE CIDADE (CD_CIDADE INTEGER NOT NULL, NM_CIDADE VARCHAR(40), DT_FUNDACAO TIMESTAMP)");
		Database.executeSQL("fonte", "RECREATE TABLE PRODUTO (CD_PRODUTO INTEGER NOT NULL, VL_PRECO DOUBLE PRECISION, QT_ESTOQUE BIGINT, VL_CUSTO NUMERIC(18,2))");
		Database.executeSQL("fonte", "INSERT INTO CIDADE VALUES (1, 'Salvador', '1549-03-29 10:00:00')");
		Database.executeSQL("fonte", "INSERT INTO CIDADE VALUES (2, 'Recife', NULL)");
		// 3000000000 is above the INTEGER maximum of 2147483647, so the BIGINT value must cross as
		// a long.
		Database.executeSQL("fonte", "INSERT INTO PRODUTO VALUES (7, 2.5, 3000000000, 1234567.89)");
		execute("soltarget", "DROP TABLE IF EXISTS cidade, produto",
				"CREATE TABLE cidade (cd_cidade INTEGER, nm_cidade VARCHAR(40), dt_fundacao TIMESTAMP)",
				"CREATE TABLE produto (cd_produto INTEGER, vl_preco FLOAT, qt_estoque BIGINT, vl_custo NUMERIC(18,2))");

		assertNotNull(Database.datapump("fonte", "alvo", ""));
		assertEquals(0, sessions("soltarget"));
		ResultSetMap cidades = Database.executeSQL("alvo", "SELECT * FROM cidade ORDER BY cd_cidade");
		assertEquals(2, cidades.size());
		assertTrue(cidades.next());
		assertEquals("Salvador", cidades.getString("NM_CIDADE"));
		// getString formats a timestamp as dd/MM/yyyy, so only the date part of the copied value
		// is compared.
		assertEquals("29/03/1549", cidades.getString("DT_FUNDACAO"));
		ResultSetMap produtos = Database.executeSQL("alvo", "SELECT * FROM produto");
		assertTrue(produtos.next());
		assertEquals(2.5f, produtos.getFloat("VL_PRECO"), 0.001);
		assertEquals(3000000000L, produtos.getObject("QT_ESTOQUE"));
		// The value is compared as text so that both decimal places of NUMERIC(18,2) are checked
		// exactly.
		assertEquals("1234567.89", produtos.getString("VL_CUSTO"));
	}

}

/*
 * Tests of Conexao, ResultSetMap, ItemComparator and Search on a live PostgreSQL database. Before
 * each test the tables are dropped and recreated, and dao_cliente gets three rows with codes 3, 7
 * and 5, one without a date, so every test sees the same data. After each test the shared
 * connection is released. Search criteria are built with the criteria helper, and results are read
 * back as space-separated codes.
 */
package sol.dao;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sol.util.Util;

/** Conexao, ResultSetMap and Search on the PostgreSQL database "sol" of the test sol.conf. */
public class DaoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Connection connection;

	@Before
	public void createTables() throws Exception {
		connection = Conexao.conectar("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/sol", "sol", "sol");
		Statement statement = connection.createStatement();
		// grl_generator is dropped too, so generated codes restart from the table contents each
		// time.
		statement.execute("DROP TABLE IF EXISTS dao_telefone, dao_cliente, grl_generator");
		statement.execute("CREATE TABLE grl_generator (nm_generator VARCHAR(50), cd_generator INTEGER)");
		statement.execute("CREATE TABLE dao_cliente (cd_cliente INTEGER PRIMARY KEY, nm_cliente VARCHAR(40), vl_saldo NUMERIC(10,2), dt_cadastro TIMESTAMP)");
		// dao_telefone's primary key is also a foreign key, which is the case that getNextCode and
		// getPrimaryKeysNames treat differently.
		statement.execute("CREATE TABLE dao_telefone (cd_cliente INTEGER PRIMARY KEY REFERENCES dao_cliente (cd_cliente), nr_telefone VARCHAR(20))");
		statement.execute("INSERT INTO dao_cliente VALUES (3, 'Carla Souza', 30.5, '2024-03-15 08:30:00'),"
				+ " (7, 'ana lima', 12.25, '2023-11-02 00:00:00'), (5, 'Bruno Ana', -4, NULL)");
	}

	@After
	public void close() {
		Conexao.desconectar(connection);
	}

	@Test
	public void connectsByContextIdAndGeneratesTheNextCodes() throws Exception {
		assertFalse(connection.isClosed());
		Connection byContext = Conexao.conectar("teste");
		assertEquals("sol", byContext.getMetaData().getUserName());
		byContext.close();
		// An unknown context id gives null rather than an exception.
		assertNull(Conexao.conectar("inexistente"));

		// The highest existing code is 7, so the first code is 8. The second call finds the
		// generator row and gives 9, even though the table name is in upper case.
		assertEquals(8, Conexao.getNextCode("teste", "dao_cliente", null));
		assertEquals(9, Conexao.getNextCode("teste", "DAO_CLIENTE", null));
		ResultSetMap generator = new ResultSetMap(connection.createStatement().executeQuery("SELECT * FROM grl_generator"));
		// A single row named in lower case shows that both calls shared one generator entry.
		assertEquals(1, generator.size());
		assertTrue(generator.next());
		assertEquals("dao_cliente", generator.getString("NM_GENERATOR"));
		assertEquals(9, generator.getInt("CD_GENERATOR"));
		// a key that is also a foreign key starts at 1
		assertEquals(1, Conexao.getNextCode("teste", "dao_telefone", connection));

		// with auto-commit off the code comes from a connection of its own, closed afterwards
		int before = sessions();
		connection.setAutoCommit(false);
		// The code continues from the 1 given above, giving 2, while the caller's connection has
		// auto-commit off.
		assertEquals(2, Conexao.getNextCode("teste", "dao_telefone", connection));
		connection.setAutoCommit(true);
		// Waits up to 2 seconds for the extra session to end before comparing.
		for (int i = 0; i < 20 && sessions() > before; i++)
			Thread.sleep(100);
		assertEquals(before, sessions());
	}

	private int sessions() throws Exception {
		// The count includes this test's own connection, so only the difference from the earlier
		// count is meaningful.
		ResultSetMap rsm = new ResultSetMap(connection.createStatement().executeQuery("SELECT count(*) AS qt FROM pg_stat_activity WHERE datname = 'sol'"));
		return rsm.next() ? rsm.getInt("QT") : -1;
	}

	@Test
	public void aPrimaryKeyThatIsAlsoAForeignKeyIsNotNative() {
		ArrayList<HashMap<String, Object>> keys = Conexao.getPrimaryKeysNames("dao_telefone", connection);
		assertEquals(1, keys.size());
		assertEquals("cd_cliente", keys.get(0).get("NM_KEY"));
		assertEquals(false, keys.get(0).get("IS_NATIVE_KEY"));
		assertEquals(true, Conexao.getPrimaryKeysNames("dao_cliente", connection).get(0).get("IS_NATIVE_KEY"));
	}

	@Test
	public void aQueryIsNavigatedLocatedOrderedAndReadByType() throws Exception {
		ResultSetMap rsm = new ResultSetMap(connection.createStatement().executeQuery("SELECT * FROM dao_cliente ORDER BY cd_cliente"));
		assertEquals(3, rsm.size());
		// A new map starts before the first row, at position -1; first() later moves it to
		// position 0.
		assertEquals(-1, rsm.getPosition());
		assertTrue(rsm.next());
		assertEquals(3, rsm.getInt("CD_CLIENTE"));
		// Column names match whatever their case.
		assertEquals("Carla Souza", rsm.getString("nm_cliente"));
		assertEquals(30.5f, rsm.getFloat("VL_SALDO"), 0.001);
		assertEquals(30.5, rsm.getDouble("VL_SALDO"), 0.001);
		// getString of a timestamp keeps only the dd/MM/yyyy date, while getDateFormat applies the
		// mask it is given.
		assertEquals("15/03/2024", rsm.getString("DT_CADASTRO"));
		assertEquals("15/03/2024 08:30", rsm.getDateFormat("DT_CADASTRO", "dd/MM/yyyy HH:mm"));
		assertEquals(2024, rsm.getGregorianCalendar("DT_CADASTRO").get(java.util.Calendar.YEAR));
		// The rows are ordered 3, 5, 7, so last is 7 and previous is 5, the row with no date.
		assertTrue(rsm.last());
		assertEquals(7, rsm.getInt("CD_CLIENTE"));
		assertTrue(rsm.previous());
		assertEquals(5, rsm.getInt("CD_CLIENTE"));
		assertNull(rsm.getTimestamp("DT_CADASTRO"));
		assertEquals("sem data", rsm.getDateFormat("DT_CADASTRO", "dd/MM/yyyy", "sem data"));
		assertTrue(rsm.first());
		assertEquals(0, rsm.getPosition());

		assertTrue(rsm.locate("NM_CLIENTE", "ana lima"));
		assertEquals(7, rsm.getInt("CD_CLIENTE"));
		assertFalse(rsm.locate("NM_CLIENTE", "ninguem"));
		// The calendar parsed from 15/03/2024 08:30 matches the stored timestamp 2024-03-15
		// 08:30:00.
		assertTrue(rsm.locate("DT_CADASTRO", Util.stringToCalendar("15/03/2024 08:30"), false));
		assertEquals(3, rsm.getInt("CD_CLIENTE"));
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("type", "any");
		// With type any the value may appear anywhere in the text. The rows run 3, 5, 7, and the
		// first one holding Ana is Bruno Ana, code 5.
		assertTrue(rsm.locate("NM_CLIENTE", "Ana", false, false, options));
		assertEquals(5, rsm.getInt("CD_CLIENTE"));

		rsm.orderBy(new ArrayList<String>(Arrays.asList("nm_cliente")));
		// The loop relies on next(), so the cursor is set before the first row after sorting.
		rsm.beforeFirst();
		String names = "";
		while (rsm.next())
			names += rsm.getString("NM_CLIENTE") + ";";
		// Upper-case letters sort before lower-case ones (B and C before a), so ana lima comes
		// last.
		assertEquals("Bruno Ana;Carla Souza;ana lima;", names);
		rsm.orderBy(new ArrayList<String>(Arrays.asList("dt_cadastro desc")));
		assertTrue(rsm.first());
		// Descending by date puts 3 (2024) first, then 7 (2023), and 5 without a date last.
		assertEquals(3, rsm.getInt("CD_CLIENTE"));
		assertTrue(rsm.last());
		assertEquals(5, rsm.getInt("CD_CLIENTE"));
		// the rows without a date come first, whichever side they are compared on
		rsm.orderBy(new ArrayList<String>(Arrays.asList("dt_cadastro")));
		rsm.beforeFirst();
		String codes = "";
		while (rsm.next())
			codes += rsm.getInt("CD_CLIENTE") + ";";
		// Ascending gives 5 without a date, then 7 from 2023, then 3 from 2024.
		assertEquals("5;7;3;", codes);
	}

	@Test
	public void aResultSetMapReadsRealAndClobValuesAndWritesJson() throws Exception {
		ResultSetMap rsm = new ResultSetMap(connection.createStatement().executeQuery("SELECT CAST(1.5 AS REAL) AS vl_real, cd_cliente FROM dao_cliente"));
		assertTrue(rsm.next());
		assertEquals(1.5, rsm.getDouble("VL_REAL"), 0.001);
		// getStream gives JSON with a columns list of 2 entries (vl_real and cd_cliente) and a
		// lines list holding the 3 rows.
		java.util.Map<?, ?> json = new com.google.gson.Gson().fromJson(rsm.getStream(), java.util.Map.class);
		assertEquals(2, ((java.util.List<?>) json.get("columns")).size());
		assertEquals(3, ((java.util.List<?>) json.get("lines")).size());
		// Putting a CLOB into the current row's register shows that getString reads a CLOB's text.
		rsm.getRegister().put("DS_TEXTO", new javax.sql.rowset.serial.SerialClob("texto longo".toCharArray()));
		assertEquals("texto longo", rsm.getString("DS_TEXTO"));

		java.sql.ResultSet closed = connection.createStatement().executeQuery("SELECT 1");
		closed.close();
		try {
			new ResultSetMap(closed);
			fail("a closed result set is an error, not an empty map");
		} catch (java.sql.SQLException expected) {
		}
	}

	@Test
	public void csvIsReadFromBytesAndFromAFileWithAndWithoutATitleLine() throws Exception {
		// The title has an empty third column, row 1 has a quoted name and a \r\n ending, and an
		// empty line sits between the rows. The title names the columns and the other two lines
		// become rows.
		String csv = "codigo;nome;;cidade\n1;\"Ana\";x;Salvador\r\n\n2;Rui;;Recife\n";
		ResultSetMap rsm = ResultSetMap.getResultsetMapFromByte(csv.getBytes(), ";", true);
		assertEquals(2, rsm.size());
		assertTrue(rsm.next());
		// The quotes around Ana are removed, and CIDADE, the fourth column, keeps its place after
		// the empty one.
		assertEquals("Ana", rsm.getString("NOME"));
		assertEquals("Salvador", rsm.getString("CIDADE"));
		assertTrue(rsm.next());
		assertEquals("Recife", rsm.getString("CIDADE"));
		rsm = ResultSetMap.getResultsetMapFromByte(csv.getBytes(), ";", false);
		// Without a title line the header becomes a row too, and the columns are named by index
		// from 0.
		assertEquals(3, rsm.size());
		assertTrue(rsm.next());
		assertEquals("codigo", rsm.getString("0"));

		File file = folder.newFile("clientes.csv");
		// The empty line is removed for the file version.
		Files.write(file.toPath(), csv.replace("\n\n", "\n").getBytes());
		rsm = ResultSetMap.getResultsetMapFromCSVFile(file.getAbsolutePath(), ";", true);
		assertEquals(2, rsm.size());
		assertTrue(rsm.last());
		assertEquals("Recife", rsm.getString("CIDADE"));
		rsm = ResultSetMap.getResultsetMapFromCSVFile(file.getAbsolutePath(), ";", false);
		assertEquals(3, rsm.size());
		assertTrue(rsm.last());
		assertEquals("2", rsm.getString("0"));
		// A missing folder and a missing file both give null, and the missing file is not created.
		assertNull(ResultSetMap.getResultsetMapFromCSVFile(folder.getRoot() + "/nenhum/x.csv", ";", true));
		File missing = new File(folder.getRoot(), "faltando.csv");
		assertNull(ResultSetMap.getResultsetMapFromCSVFile(missing.getAbsolutePath(), ";", true));
		assertFalse(missing.exists());

		// a row with more fields than the title, and a last line with no line break
		Files.write(file.toPath(), "codigo;nome\n1;Ana;extra\n2;Rui".getBytes());
		rsm = ResultSetMap.getResultsetMapFromCSVFile(file.getAbsolutePath(), ";", true);
		// Both rows are read despite the extra field and the unterminated last line, from a file
		// and from bytes alike.
		assertEquals(2, rsm.size());
		assertEquals(2, ResultSetMap.getResultsetMapFromByte("codigo;nome\n1;Ana\n2;Rui".getBytes(), ";", true).size());
	}

	/**
	 * The separator | is a regular-expression metacharacter. The timeout fails the test if parsing
	 * does not end within 10 seconds.
	 */
	@Test(timeout = 10000)
	public void csvWithARegexSeparatorAndAnEmptyField() throws Exception {
		String csv = "codigo|nome|cidade\n1||Recife\n";
		ResultSetMap rsm = ResultSetMap.getResultsetMapFromByte(csv.getBytes(), "|", true);
		assertTrue(rsm.next());
		// The empty field between || must still count, so Recife stays in the third column.
		assertEquals("Recife", rsm.getString("CIDADE"));
		File file = folder.newFile("pipe.csv");
		Files.write(file.toPath(), csv.getBytes());
		rsm = ResultSetMap.getResultsetMapFromCSVFile(file.getAbsolutePath(), "|", true);
		assertTrue(rsm.next());
		assertEquals("Recife", rsm.getString("CIDADE"));
	}

	@Test
	public void aCloneKeepsTheRelationAndTheDiacriticTreatment() {
		ItemComparator item = new ItemComparator("nm_cliente", null, "ana", ItemComparator.LIKE_ANY, Types.VARCHAR, true, ItemComparator.OR, ItemComparator.DIACRITIC_TRANSLATE);
		ItemComparator clone = (ItemComparator) item.clone();
		assertEquals(ItemComparator.OR, clone.getRelation());
		assertEquals(ItemComparator.DIACRITIC_TRANSLATE, clone.getDiacritic());
		assertEquals(item.getStringComparationParameter(), clone.getStringComparationParameter());
		assertNull(((ItemComparator) new ItemComparator().clone()).getColumn());
	}

	private static ArrayList<ItemComparator> criteria(ItemComparator... items) {
		// The list is wrapped in an ArrayList because Arrays.asList returns a fixed-size list.
		return new ArrayList<ItemComparator>(Arrays.asList(items));
	}

	private String codes(ResultSetMap rsm) {
		// Reads from the current cursor position to the end, joining the codes with single spaces.
		String codes = "";
		while (rsm.next())
			codes += rsm.getInt("CD_CLIENTE") + " ";
		return codes.trim();
	}

	@Test
	public void searchFindsByCriteriaAndRelations() throws Exception {
		String sql = "SELECT * FROM dao_cliente";
		assertEquals("5", codes(Search.find(sql, criteria(new ItemComparator("cd_cliente", "5", ItemComparator.EQUAL, Types.INTEGER)), connection, false)));
		// LIKE_ANY with ANA finds Bruno Ana and ana lima, so the match ignores case. The String[]
		// orders the results by cd_cliente.
		assertEquals("5 7", codes(Search.find(sql, new String[] {"cd_cliente"},
				criteria(new ItemComparator("nm_cliente", "ANA", ItemComparator.LIKE_ANY, Types.VARCHAR)), connection, false)));
		// Between 01/01/2023 and 31/12/2024 23:59 lie 3 (2024-03-15) and 7 (2023-11-02). Code 5
		// has no date and is left out.
		assertEquals("3 7", codes(Search.find(sql, " ORDER BY cd_cliente", criteria(
				new ItemComparator("dt_cadastro", "01/01/2023", ItemComparator.GREATER_EQUAL, Types.TIMESTAMP),
				new ItemComparator("dt_cadastro", "31/12/2024 23:59", ItemComparator.MINOR_EQUAL, Types.TIMESTAMP)), connection, false)));
		// The numbers in the expression refer to criteria by position, counting from 1. All three
		// balances are under 100, and code 3 or a null date leaves 3 and 5.
		assertEquals("3 5", codes(Search.find(sql, " ORDER BY cd_cliente", criteria(
				new ItemComparator("vl_saldo", "100", ItemComparator.MINOR, Types.NUMERIC),
				new ItemComparator("cd_cliente", "3", ItemComparator.EQUAL, Types.INTEGER),
				new ItemComparator("dt_cadastro", "", ItemComparator.ISNULL, Types.TIMESTAMP)), "1 AND (2 OR 3)", connection, false, false)));
		// A value that cannot be read as an integer makes find return null, and the connection
		// stays open.
		assertNull(Search.find(sql, criteria(new ItemComparator("cd_cliente", "cinco", ItemComparator.EQUAL, Types.INTEGER)), connection, false));
		assertFalse(connection.isClosed());

		// text values are bound, not written into the statement
		assertEquals("7", codes(Search.find(sql, criteria(new ItemComparator("nm_cliente", "ana lima", ItemComparator.EQUAL, Types.VARCHAR)), connection, false)));
		assertEquals("", codes(Search.find(sql, criteria(new ItemComparator("nm_cliente", "D'Ávila", ItemComparator.EQUAL, Types.VARCHAR)), connection, false)));
		assertEquals("", codes(Search.find(sql, criteria(new ItemComparator("nm_cliente", "D'Ávila", ItemComparator.LIKE_ANY, Types.VARCHAR)), connection, false)));
		// Here the IN values are separated by |. In the next test, "1, 2" also gives two
		// placeholders.
		assertEquals("3 7", codes(Search.find(sql, " ORDER BY cd_cliente", criteria(new ItemComparator("cd_cliente", "3|7", ItemComparator.IN, Types.INTEGER)), connection, false)));
		// a criterion with no parameter before one with a parameter
		assertEquals("3 5", codes(Search.find(sql, " ORDER BY cd_cliente", criteria(
				new ItemComparator("dt_cadastro", "", ItemComparator.ISNULL, Types.TIMESTAMP),
				new ItemComparator("dt_cadastro", "01/01/2024", ItemComparator.GREATER_EQUAL, Types.TIMESTAMP)), "1 OR 2", connection, false, false)));
	}

	@Test
	public void getStatementSqlWritesTheCriteria() {
		ArrayList<ItemComparator> criteria = criteria(new ItemComparator("A.nm_cliente", "ana", ItemComparator.LIKE_BEGIN, Types.VARCHAR),
				new ItemComparator("A.cd_cliente", "1, 2", ItemComparator.IN, Types.INTEGER));
		// LIKE_BEGIN compares the column and the value both upper-cased, and each IN value gets
		// its own placeholder.
		assertEquals("SELECT * FROM dao_cliente A WHERE  UPPER(A.nm_cliente) LIKE UPPER(?) AND A.cd_cliente IN (?,?)  ORDER BY A.cd_cliente",
				Search.getStatementSQL("SELECT * FROM dao_cliente A", new String[] {"A.cd_cliente"}, criteria, false));
		// With a relation given and indenting on, the criteria follow the expression's order, so
		// criterion 2 comes before criterion 1.
		String indented = Search.getStatementSQL("SELECT * FROM dao_cliente A", "", criteria, "2 OR 1", true);
		assertTrue(indented, indented.startsWith("SELECT\n  *\nFROM\n  dao_cliente A\nWHERE\n  A.cd_cliente IN (?, ?)\n  OR UPPER(A.nm_cliente) LIKE UPPER(?)"));
		// 32/13/2020 is not a valid day, so getStatementSQL answers null.
		assertNull(Search.getStatementSQL("SELECT 1", "", criteria(new ItemComparator("dt", "32/13/2020", ItemComparator.EQUAL, Types.DATE)), null, false));
	}

}

/*
 * Opens JDBC connections from a driver class name and URL, given directly or looked up by context
 * id, and closes or rolls them back, printing errors instead of throwing them. Its main job is
 * handing out the next integer code for a table. A counter row in grl_generator is read and
 * increased, or created when missing. A new counter starts from the table's current maximum key
 * when the table has a single key column that is not also a foreign key, which getPrimaryKeysNames
 * works out from JDBC metadata. The getNextCode methods are synchronized on the class, and methods
 * that open their own connection close it in finally.
 */
package sol.dao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import sol.resource.ResourceManager;
import sol.util.SolarManager;

public class Conexao {

	/**
	 * In seconds, the unit DriverManager.setLoginTimeout expects.
	 */
	public static final int CONNECTION_TIMEOUT = 1200; // 20 minutos

	public static Connection conectar() {
		System.out.println("Nenhuma conexão retornada.");
		return null;
	}

	public static Connection conectar(String contextId) {
		try {
			// The context map must hold DRIVER, DBPATH, LOGIN and PASS; any exception, including
			// an unknown context, yields null.
			HashMap<String,String> regContext = SolarManager.getContextInfoById(contextId);
			return createConnection(regContext.get("DRIVER"), regContext.get("DBPATH"), regContext.get("LOGIN"), regContext.get("PASS"));
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Connection conectar(String driver, String url, String user, String password) {
		try {
			return createConnection(driver, url, user, password);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null on any failure rather than throwing, so every caller must check the result.
	 */
	public static Connection createConnection(String driver, String url, String user, String password) {
		try {
			@SuppressWarnings("unchecked")
			Class<Driver> classeDriver = (Class<Driver>)Class.forName(driver);
			// Loading and instantiating the class lets the driver register itself with
			// DriverManager before getConnection is called.
			classeDriver.newInstance();
			// setLoginTimeout is global to DriverManager, so it applies to every later connection
			// attempt in the JVM.
			DriverManager.setLoginTimeout(CONNECTION_TIMEOUT);
			Connection connect = DriverManager.getConnection(url, user, password);
			return connect;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ResourceManager getResourceManager() {
		return null;
	}

	public static ArrayList<Object> getTables() {
		ArrayList<Object> tables = new ArrayList<Object>();
		Connection connect = null;
		try	{
			connect = conectar();

			DatabaseMetaData dbmd = connect.getMetaData();
			ResultSet rs = dbmd.getTables(connect.getCatalog(), null, null, null);
			while (rs.next()) {
				// Only entries whose JDBC type is exactly TABLE are kept, so views and other types
				// are skipped.
				if (rs.getString("TABLE_TYPE").equals("TABLE")) {
					tables.add(rs.getString("TABLE_NAME"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Erro: " + e);
		}
		finally {
			if (connect != null)
				desconectar(connect);
		}
		return tables;
	}

	public static void rollback(Connection connection) {
		if (connection == null)
			return;
		try {
			connection.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Efetua a desconexao com o banco de dados
	 *
	 * @param umaConexao
	 */
	public static void desconectar(Connection umaConexao) {
		try {
			if (umaConexao != null) {
				umaConexao.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public synchronized static int getNextCode(String table) {
		return getNextCode(null, table, null, null);
	}

	public synchronized static int getNextCode(String table, HashMap<String, Object>[] primaryKeys) {
		return getNextCode(null, table, primaryKeys, null);
	}

	public synchronized static int getNextCode(String contextId, String table, Connection connection) {
		return getNextCode(contextId, table, null, connection);
	}

	/**
	 *
	 * @param connection - conexao a ser utilizada na busca do proximo codigo disponivel
	 * @param table - tabela que deve ter o proximo codigo disponivel
	 * @return o proximo codigo disponivel ou -1 em caso de erro
	 */
	public synchronized static int getNextCode(String contextId, String table, HashMap<String, Object>[] primaryKeys, Connection connection) {
		// A caller's connection is used only if it is in auto-commit mode. Otherwise a fresh
		// connection is opened here and closed in finally, so the counter change is kept apart
		// from the caller's open transaction.
		boolean desconectar = connection==null;
		try {
			if(desconectar || !connection.getAutoCommit())   {
				desconectar = true;
				if (contextId != null)
					connection = conectar(contextId);
				else
					connection = conectar();
			}
			if (primaryKeys == null || primaryKeys.length == 0) {
				String sql = "SELECT (cd_generator + 1) FROM grl_generator WHERE nm_generator = ?";
				PreparedStatement pstmt = connection.prepareStatement(sql);
				pstmt.setString(1, table.toLowerCase());
				ResultSet 	rs = pstmt.executeQuery();
				// No row and a stored value of zero both give 0, which sends control to the insert
				// branch.
				int codigo = rs.next() ? rs.getInt(1) : 0;

				if (codigo > 0) {
					pstmt.close();
					pstmt = connection.prepareStatement("UPDATE grl_generator SET cd_generator = ? WHERE nm_generator = ?");
					pstmt.setInt(1, codigo);
					pstmt.setString(2, table.toLowerCase());
					pstmt.execute();
				}
				else	{
					codigo = 1;

					ArrayList<HashMap<String, Object>> keys = getPrimaryKeysNames(table, connection);

					// Example: a table whose only key, not a foreign key, has maximum 41 gets a
					// counter row of 42, and 42 is returned. Composite or foreign keys leave the
					// counter at 1.
					if (keys != null && keys.size()== 1 && ((Boolean)keys.get(0).get("IS_NATIVE_KEY"))) {
						rs = connection.prepareStatement("SELECT MAX(" + keys.get(0).get("NM_KEY") + ") " +
														 "FROM " + table).executeQuery();
						codigo = rs.next() ? (rs.getInt(1) + 1) : 1;
					}
					if (pstmt != null)
						pstmt.close();

					pstmt = connection.prepareStatement("INSERT INTO GRL_GENERATOR (nm_generator, cd_generator) VALUES(?, ?)");
					pstmt.setString(1, table.toLowerCase());
					pstmt.setInt(2, codigo);
					pstmt.execute();
				}
				pstmt.close();
				return codigo;
			}
			else {
				// With key maps the counter table is not used. Example: {FIELD_NAME=cd_item,
				// IS_KEY_NATIVE=YES} and {FIELD_NAME=cd_pedido, FIELD_VALUE=7} build "SELECT
				// MAX(cd_item) FROM table WHERE cd_pedido = 7", and the method returns that
				// maximum plus one.
				String sql = "SELECT MAX(";

				for (int i=0; i<primaryKeys.length; i++) {
					if (primaryKeys[i].get("IS_KEY_NATIVE") !=null && primaryKeys[i].get("IS_KEY_NATIVE").equals("YES")) {
						sql += primaryKeys[i].get("FIELD_NAME") + ")" + " FROM " + table + " WHERE";
						break;
					}
				}
				int countOfForeignKeys = 0;
				for (int i=0; i<primaryKeys.length; i++) {
					if (primaryKeys[i].get("IS_KEY_NATIVE") ==null || !primaryKeys[i].get("IS_KEY_NATIVE").equals("YES")) {
						sql+= (countOfForeignKeys!=0 ? " AND " : " ") + primaryKeys[i].get("FIELD_NAME") + " = " + primaryKeys[i].get("FIELD_VALUE") ;
						countOfForeignKeys++;
					}
				}
				PreparedStatement pstmt = connection.prepareStatement(sql);
				ResultSet rs = pstmt.executeQuery();
				// MAX over no matching rows still returns one row holding NULL; getInt reads it as
				// 0, so the result is 1.
				return !rs.next() ? 1 : (rs.getInt(1) + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks any failure to the caller.
			return -1;
		}
		finally {
			// Closes only a connection opened inside this method, never the caller's.
			if(desconectar)
				desconectar(connection);
		}
	}

	public static ArrayList<HashMap<String,Object>> getPrimaryKeysNames(String table) {
		return getPrimaryKeysNames(table, null);
	}

	public static ArrayList<HashMap<String,Object>> getPrimaryKeysNames(String table, Connection connection) {
		boolean isConnectionNull = connection==null;
		try {
			if(isConnectionNull)
				connection = conectar();
			DatabaseMetaData dbmd = connection.getMetaData();
			// Both results are wrapped so the imported keys can be rescanned with beforeFirst for
			// each primary key column.
			ResultSetMap rsmKeys = new ResultSetMap(dbmd.getPrimaryKeys(null, null, table));
			ResultSetMap rsmImportedKeys = new ResultSetMap(dbmd.getImportedKeys(null, null, table));
			ArrayList<HashMap<String, Object>> keys = new ArrayList<HashMap<String, Object>>();
			while (rsmKeys.next()) {
				HashMap<String,Object> key = new HashMap<String,Object>();
				key.put("NM_KEY", rsmKeys.getString("COLUMN_NAME"));
				boolean isNativeKey = true;
				// a chave que tambem e chave estrangeira nao e nativa
				if (rsmImportedKeys != null) {
					rsmImportedKeys.beforeFirst();
					while (rsmImportedKeys.next()) {
						// Case-insensitive match: a primary key column that also appears as a
						// foreign key column is marked not native.
						if (rsmImportedKeys.getString("FKCOLUMN_NAME").toLowerCase().equals(rsmKeys.getString("COLUMN_NAME").toLowerCase()) ) {
							isNativeKey = false;
							break;
						}
					}
				}
				key.put("NM_KEY", rsmKeys.getString("COLUMN_NAME"));
				key.put("IS_NATIVE_KEY", isNativeKey);
				keys.add(key);
			}
			return keys;
		}
		catch(Exception e) {
			e.printStackTrace(System.out);
			// null means failure, as opposed to an empty list for a table without a primary key.
			return null;
		}
		finally {
			if(isConnectionNull)
				desconectar(connection);
		}
	}

}

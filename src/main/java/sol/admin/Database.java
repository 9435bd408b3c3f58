package sol.admin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import sol.dao.Conexao;
import sol.dao.ResultSetMap;

public class Database {

	
	public static final int CONNECTION_TIMEOUT = 1200;  
	public static final int TP_TABELA     = 0;	
	public static final int TP_VIEW       = 1;	
	public static final int TP_PROCEDURE  = 2;	
	public static final int TP_TRIGGER    = 3;	
	public static final int TP_COLUNA     = 4;	
	public static final int TP_FOREIGN_KEY= 5;	
	public static final int TP_PRIMARY_KEY= 6;	
	
	public static final String[] tiposObjeto = {
		"Tabela",
		"View",
		"Procedure",
		"Trigger"
	};
	
	public static final int OP_ADD         = 0;
	public static final int OP_UPDATE      = 1;
	public static final int OP_DELETE      = 2;
	public static final String[] tiposDiferenca = {
		"Inexistente",
		"Desatualiável",
		"Existente"
	};
	
	public static final int DDL_CREATE = 0;
	public static final int DDL_ALTER  = 1;
	public static final int DDL_DROP   = 2;

	

	public static  Connection connect(HashMap<String, String> database) {
		try {
			Class.forName(database.get("DRIVER")).newInstance();
			DriverManager.setLoginTimeout(CONNECTION_TIMEOUT);
			Connection connect = DriverManager.getConnection(database.get("PATH"), database.get("LOGIN"), database.get("PASS"));
			return connect;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static  void disconnect(Connection connect){
		try{
			if(connect != null)
				connect.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static ResultSetMap executeSQL(String alias, String sql) {
		Connection connect = null;
		try {
			connect = connect(getDatabase(alias));
			return executeSQL(connect, sql);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			disconnect(connect);
		}
	}

	public static ResultSetMap executeSQL(String driver, String path,
									      String login, String pass, String sql) {
		Connection connect = null;
		try {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("DRIVER", driver);
			hm.put("PATH", path);
			hm.put("LOGIN", login);
			hm.put("PASS", pass);
			connect = connect(hm);
			return executeSQL(connect, sql);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			disconnect(connect);
		}
	}

	public static ResultSetMap executeSQL(Connection connect, String sql) {
		PreparedStatement pstmt = null;
		try {
			pstmt = connect.prepareStatement(sql);
			if(!pstmt.execute()) {
				ResultSetMap rsm = new ResultSetMap();
				int ret = pstmt.getUpdateCount();
				HashMap<String, Object> register = new HashMap<String, Object>();
				register.put("RETORNO", ret + " rows commited.");
				rsm.addRegister(register);
				return rsm;
			}
			else {
				return new ResultSetMap(pstmt.getResultSet());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			ResultSetMap rsm = new ResultSetMap();
			HashMap<String, Object> register = new HashMap<String, Object>();
			register.put("RETORNO", e.toString());
			rsm.addRegister(register);
			e.printStackTrace();
			return rsm;
		}
		finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int saveDatabase(String alias, String driver, String path,
			   						String login, String pass) {
		return saveDatabase(alias, driver, path, login, pass, null);
	}
	
	public static int saveDatabase(String alias, String driver, String path,
									String login, String pass, String oldAlias) {
		try {
			if(oldAlias != null)
				Configuration.removePropertie("DATABASE_"+oldAlias.toUpperCase());
			
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("ALIAS", alias);
			hm.put("DRIVER", driver);
			hm.put("PATH", path);
			hm.put("LOGIN", login);
			hm.put("PASS", pass);
			Configuration.setPropertie("DATABASE_"+alias.toUpperCase(), hm);
			Configuration.save();
			return 1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getDatabase(String alias) {
		try {
			return (HashMap<String, String>) Configuration.getPropertie("DATABASE_"+alias.toUpperCase());
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static int removeDatabase(String alias) {
		try {
			Configuration.removePropertie("DATABASE_"+alias.toUpperCase());
			Configuration.save();
			return 1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static ResultSetMap loadDatabases() {
		ResultSetMap rsm = new ResultSetMap();
		HashMap<String, Object> configuration = Configuration.getConfiguration();
		Set<String> keyset = configuration.keySet();
		Iterator<String> it = keyset.iterator();
		while(it.hasNext()) {
			String key = it.next();
			if(key.indexOf("DATABASE_") != -1)
				rsm.addRegister((HashMap<String, Object>) configuration.get(key));
		}
		return rsm;
	}

	public static HashMap<String, Object> compareDatabases(String alias1, String alias2) {
		Connection connection1 = null, connection2 = null;
		try {
			ResultSetMap rsm = new ResultSetMap();
			HashMap<String, String> info1 = getDatabase(alias1);
			HashMap<String, String> info2 = getDatabase(alias2);
			String driver2 = info2.get("DRIVER");
			connection1 = Conexao.conectar(info1.get("DRIVER"),
														 info1.get("PATH"),
														 info1.get("LOGIN"),
														 info1.get("PASS"));
			connection2 = Conexao.conectar(info2.get("DRIVER"),
														 info2.get("PATH"),
														 info2.get("LOGIN"),
														 info2.get("PASS"));
			DatabaseMetaData dbmd1 = connection1.getMetaData();
			DatabaseMetaData dbmd2 = connection2.getMetaData();
			ResultSetMap rsm1 = new ResultSetMap(dbmd1.getTables(null, null, null, new String[]{"TABLE"}));
			ResultSetMap rsm2 = new ResultSetMap(dbmd2.getTables(null, null, null, new String[]{"TABLE"}));
			while(rsm1.next()) {
				// TABLES
				boolean isFound = rsm2.locate("TABLE_NAME", rsm1.getString("TABLE_NAME"), false, false);
				if(!isFound) {
					HashMap<String, Object> register = new HashMap<String, Object>();
					register.put("TP_OBJECT", TP_TABELA);
					register.put("TP_DIFFERENT", OP_ADD);
					register.put("NM_OBJECT", rsm1.getString("TABLE_NAME"));
					rsm.addRegister(register);
				}
				else {
					rsm2.getRegister().put("VISITED", true);
					// COLUMNS
					ResultSetMap rsmColumns1 = new ResultSetMap(dbmd1.getColumns(null, null, rsm1.getString("TABLE_NAME"), null));
					ResultSetMap rsmColumns2 = new ResultSetMap(dbmd2.getColumns(null, null, rsm1.getString("TABLE_NAME"), null));
					ResultSetMap rsmColumnsToAdd    = new ResultSetMap();
					ResultSetMap rsmColumnsToDelete = new ResultSetMap();
					ResultSetMap rsmColumnsToUpdate = new ResultSetMap();
					HashMap<String, Object> register = null;
					while(rsmColumns1.next()) {
						boolean isFoundColumn = rsmColumns2.locate("COLUMN_NAME", rsmColumns1.getString("COLUMN_NAME"), false, false);
						if(!isFoundColumn) {
							HashMap<String, Object> registerTemp = new HashMap<String, Object>();
							registerTemp.put("TP_OBJECT", TP_COLUNA);
							registerTemp.put("TP_DIFFERENT", OP_ADD);
							registerTemp.put("NM_OBJECT", rsmColumns1.getString("COLUMN_NAME"));
							registerTemp.put("TYPE_NAME", rsmColumns1.getString("TYPE_NAME"));
							registerTemp.put("COLUMN_SIZE", rsmColumns1.getInt("COLUMN_SIZE"));
							registerTemp.put("DATA_TYPE", rsmColumns1.getInt("DATA_TYPE"));
							registerTemp.put("NULLABLE", rsmColumns1.getInt("NULLABLE"));
							rsmColumnsToAdd.addRegister(registerTemp);
						}
						else {
							rsmColumns2.getRegister().put("VISITED", true);
							HashMap<String, Object> registerTemp = new HashMap<String, Object>();
							registerTemp.put("TP_OBJECT", TP_COLUNA);
							registerTemp.put("TP_DIFFERENT", OP_UPDATE);
							registerTemp.put("NM_OBJECT", rsmColumns1.getString("COLUMN_NAME"));
							registerTemp.put("TYPE_NAME", rsmColumns1.getString("TYPE_NAME"));
							registerTemp.put("COLUMN_SIZE", rsmColumns1.getInt("COLUMN_SIZE"));
							registerTemp.put("DATA_TYPE", rsmColumns1.getInt("DATA_TYPE"));
							registerTemp.put("NULLABLE", rsmColumns1.getInt("NULLABLE"));
							if( (!rsmColumns2.getString("TYPE_NAME").equalsIgnoreCase(rsmColumns1.getString("TYPE_NAME"))) ||
								( (rsmColumns2.getInt("COLUMN_SIZE") > 0 && rsmColumns2.getInt("DATA_TYPE") == Types.VARCHAR || rsmColumns2.getInt("DATA_TYPE") == Types.CHAR) && rsmColumns2.getInt("COLUMN_SIZE") != rsmColumns1.getInt("COLUMN_SIZE")) )
								registerTemp.put("LG_UPDATE_TYPE", true);
							if(rsmColumns1.getInt("NULLABLE") != rsmColumns2.getInt("NULLABLE"))
								registerTemp.put("LG_UPDATE_NOT_NULL", true);
							if(registerTemp.get("LG_UPDATE_TYPE") != null || registerTemp.get("LG_UPDATE_NOT_NULL") != null)
								rsmColumnsToUpdate.addRegister(registerTemp);
						}
					}
					rsmColumns2.beforeFirst();
					while(rsmColumns2.next()) {
						if(rsmColumns2.getRegister().get("VISITED") == null) {
							HashMap<String, Object> registerTemp = new HashMap<String, Object>();
							registerTemp.put("TP_OBJECT", TP_COLUNA);
							registerTemp.put("TP_DIFFERENT", OP_DELETE);
							registerTemp.put("NM_OBJECT", rsmColumns2.getString("COLUMN_NAME"));
							rsmColumnsToDelete.addRegister(registerTemp);
						}
					}
					if(rsmColumnsToAdd.size() > 0 || rsmColumnsToDelete.size() > 0 || rsmColumnsToUpdate.size() > 0) {
						register = new HashMap<String, Object>();
						register.put("TP_OBJECT", TP_TABELA);
						register.put("TP_DIFFERENT", OP_UPDATE);
						register.put("NM_OBJECT", rsm2.getString("TABLE_NAME"));
						register.put("COLUMNS_ADD", rsmColumnsToAdd);
						register.put("COLUMNS_DELETE", rsmColumnsToDelete);
						register.put("COLUMNS_UPDATE", rsmColumnsToUpdate);
						rsm.addRegister(register);
					}
					
					// PRIMARY KEYS
					ResultSetMap rsmPrimaryKeys1 = new ResultSetMap(dbmd1.getPrimaryKeys(null, null, rsm1.getString("TABLE_NAME")));
					ResultSetMap rsmPrimaryKeys2 = new ResultSetMap(dbmd2.getPrimaryKeys(null, null, rsm1.getString("TABLE_NAME")));
					String nmPrimaryKeyOld = null;
					boolean updatePrimaryKey = false;
					while(rsmPrimaryKeys1.next() && !updatePrimaryKey) {
						if(!rsmPrimaryKeys2.locate("COLUMN_NAME", rsmPrimaryKeys1.getString("COLUMN_NAME"), false, false)) {
							updatePrimaryKey = true;
						}
						else {
							rsmPrimaryKeys2.getRegister().put("VISITED", true);
						}
					}
					rsmPrimaryKeys2.beforeFirst();
					while(rsmPrimaryKeys2.next() && !updatePrimaryKey) {
						if(rsmPrimaryKeys2.getRegister().get("VISITED") == null)
							updatePrimaryKey = true;
					}
					if(updatePrimaryKey) {
						if(register == null) {
							register = new HashMap<String, Object>();
							register.put("TP_OBJECT", TP_TABELA);
							register.put("TP_DIFFERENT", OP_UPDATE);
							register.put("NM_OBJECT", rsm2.getString("TABLE_NAME"));
							rsm.addRegister(register);
						}
						register.put("UPDATE_PRIMAY_KEY", true);
						register.put("PRIMARY_KEYS", rsmPrimaryKeys1);
						rsmPrimaryKeys2.beforeFirst();
						while(rsmPrimaryKeys2.next() && nmPrimaryKeyOld == null)
							nmPrimaryKeyOld = rsmPrimaryKeys2.getString("PK_NAME");
						register.put("NM_PRIMARY_KEY_OLD", nmPrimaryKeyOld);
					}
					
					// FOREIGN KEYS
					ResultSetMap rsmForeignKeys1 = getForeignKeys(dbmd1, rsm1.getString("TABLE_NAME"));
					ResultSetMap rsmForeignKeys2 = getForeignKeys(dbmd2, rsm1.getString("TABLE_NAME"));
					ResultSetMap rsmForeignKeysToAdd    = new ResultSetMap();
					ResultSetMap rsmForeignKeysToDelete = new ResultSetMap();
					while(rsmForeignKeys1.next()) {
						boolean isFoundForeignKey = false;
						ResultSetMap rsmKeys1 = (ResultSetMap) rsmForeignKeys1.getRegister().get("KEYS");
						rsmForeignKeys2.beforeFirst();
						while(rsmForeignKeys2.next() && !isFoundForeignKey) {
							if( rsmForeignKeys2.getRegister().get("VISITED") == null &&
									rsmForeignKeys1.getString("PKTABLE_NAME").equalsIgnoreCase(rsmForeignKeys2.getString("PKTABLE_NAME")) ) {
								ResultSetMap rsmKeys2 = (ResultSetMap) rsmForeignKeys2.getRegister().get("KEYS");
								rsmKeys2.beforeFirst();
								while(rsmKeys2.next())
									rsmKeys2.getRegister().put("VISITED", false);
								rsmKeys1.beforeFirst();
								isFoundForeignKey = true;
								while(rsmKeys1.next()) {
									boolean isFoundKey = false;
									rsmKeys2.beforeFirst();
									while(rsmKeys2.next() && !isFoundKey) {
										if( (! ((Boolean) rsmKeys2.getRegister().get("VISITED"))) &&
												rsmKeys1.getString("FKCOLUMN_NAME").equalsIgnoreCase(rsmKeys2.getString("FKCOLUMN_NAME")) &&
												rsmKeys1.getString("PKCOLUMN_NAME").equalsIgnoreCase(rsmKeys2.getString("PKCOLUMN_NAME")) ) {
											rsmKeys2.getRegister().put("VISITED", true);
											isFoundKey = true;
										}
									}
									if(!isFoundKey) {
										isFoundForeignKey = false;
										break;
									}
								}
								if(isFoundForeignKey) {
									rsmKeys2.beforeFirst();
									while(rsmKeys2.next()) {
										if((Boolean) rsmKeys2.getRegister().get("VISITED") == false) {
											isFoundForeignKey = false;
											break;
										}
									}
								}
								if(isFoundForeignKey)
									rsmForeignKeys2.getRegister().put("VISITED", true);
							}
						}
						if(isFoundForeignKey == false) {
							HashMap<String, Object> registerTemp = new HashMap<String, Object>();
							registerTemp.put("TP_OBJECT", TP_FOREIGN_KEY);
							registerTemp.put("TP_DIFFERENT", OP_ADD);
							registerTemp.put("NM_OBJECT", rsmForeignKeys1.getString("FK_NAME"));
							registerTemp.put("PKTABLE_NAME", rsmForeignKeys1.getString("PKTABLE_NAME"));
							registerTemp.put("KEYS", rsmForeignKeys1.getObject("KEYS"));
							rsmForeignKeysToAdd.addRegister(registerTemp);
						}
					}
					rsmForeignKeys2.beforeFirst();
					while(rsmForeignKeys2.next()) {
						if(rsmForeignKeys2.getRegister().get("VISITED") == null) {
							HashMap<String, Object> registerTemp = new HashMap<String, Object>();
							registerTemp.put("TP_OBJECT", TP_FOREIGN_KEY);
							registerTemp.put("TP_DIFFERENT", OP_DELETE);
							registerTemp.put("NM_OBJECT", rsmForeignKeys2.getString("FK_NAME"));
							rsmForeignKeysToDelete.addRegister(registerTemp);
						}
					}
					if(rsmForeignKeysToAdd.size() > 0 || rsmForeignKeysToDelete.size() > 0) {
						if(register == null) {
							register = new HashMap<String, Object>();
							register.put("TP_OBJECT", TP_TABELA);
							register.put("TP_DIFFERENT", OP_UPDATE);
							register.put("NM_OBJECT", rsm2.getString("TABLE_NAME"));
							rsm.addRegister(register);
						}
						register.put("FOREIGN_KEYS_ADD", rsmForeignKeysToAdd);
						register.put("FOREIGN_KEYS_DELETE", rsmForeignKeysToDelete);
					}
				}
			}
			rsm2.beforeFirst();
			while(rsm2.next()) {
				if(rsm2.getRegister().get("VISITED") == null) {
					HashMap<String, Object> register = new HashMap<String, Object>();
					register.put("TP_OBJECT", TP_TABELA);
					register.put("TP_DIFFERENT", OP_DELETE);
					register.put("NM_OBJECT", rsm2.getString("TABLE_NAME"));
					rsm.addRegister(register);
				}
			}
			String scriptCreateTables = "";
			String scriptAlterTables = "";
			String scriptDropTables = "";
			String scriptFKeys = "";
			rsm.beforeFirst();
			ArrayList<HashMap<String, String>> fKeys = new ArrayList<HashMap<String, String>>();
			while(rsm.next()) {
				if(rsm.getInt("TP_OBJECT") == TP_TABELA && rsm.getInt("TP_DIFFERENT") == OP_ADD) {
					HashMap<String, Object> options = new HashMap<String, Object>();
					options.put("typeDdl", DDL_CREATE);
					options.put("fKeysDrop", fKeys);
					options.put("driver", driver2);
					HashMap<String, Object> hash = getDDL(dbmd1, null, rsm.getString("NM_OBJECT"), options);
					rsm.getRegister().put("TXT_DDL", hash.get("SCRIPT"));
					scriptCreateTables += (scriptCreateTables.equals("") ? "" : "\n\n")+hash.get("SCRIPT_NOT_FKEYS");
					scriptFKeys += (scriptFKeys.equals("") ? "" : "\n\n")+hash.get("SCRIPT_FKEYS");
					fKeys = (ArrayList<HashMap<String, String>>) hash.get("fKeysDrop");
				}
				else if(rsm.getInt("TP_OBJECT") == TP_TABELA && rsm.getInt("TP_DIFFERENT") == OP_UPDATE) {
					HashMap<String, Object> options = new HashMap<String, Object>();
					options.put("typeDdl", DDL_ALTER);
					options.put("columnsToUpdate", rsm.getObject("COLUMNS_UPDATE"));
					options.put("columnsToAdd", rsm.getObject("COLUMNS_ADD"));
					options.put("columnsToDrop", rsm.getObject("COLUMNS_DELETE"));
					options.put("foreignKeysToDrop", rsm.getObject("FOREIGN_KEYS_DELETE"));
					options.put("foreignKeysToAdd", rsm.getObject("FOREIGN_KEYS_ADD"));
					options.put("nmPrimaryKeyOld", rsm.getString("NM_PRIMARY_KEY_OLD"));
					options.put("primaryKeys", rsm.getObject("PRIMARY_KEYS"));
					options.put("fKeysDrop", fKeys);
					options.put("driver", driver2);
					HashMap<String, Object> hash = getDDL(dbmd1, dbmd2, rsm.getString("NM_OBJECT"), options);
					rsm.getRegister().put("TXT_DDL", hash.get("SCRIPT"));
					scriptAlterTables += (scriptAlterTables.equals("") ? "" : "\n\n")+hash.get("SCRIPT_NOT_FKEYS");
					scriptFKeys += (scriptFKeys.equals("") ? "" : "\n\n")+hash.get("SCRIPT_FKEYS");
					fKeys = (ArrayList<HashMap<String, String>>) hash.get("fKeysDrop");
				}
				else if(rsm.getInt("TP_OBJECT") == TP_TABELA && rsm.getInt("TP_DIFFERENT") == OP_DELETE) {
					HashMap<String, Object> options = new HashMap<String, Object>();
					options.put("typeDdl", DDL_DROP);
					options.put("fKeysDrop", fKeys);
					options.put("driver", driver2);
					HashMap<String, Object> hash = getDDL(dbmd1, null, rsm.getString("NM_OBJECT"), options);
					rsm.getRegister().put("TXT_DDL", hash.get("SCRIPT"));
					scriptDropTables += (scriptDropTables.equals("") ? "" : "\n\n")+hash.get("SCRIPT_NOT_FKEYS");
					scriptFKeys += (scriptFKeys.equals("") ? "" : "\n\n")+hash.get("SCRIPT_FKEYS");
					fKeys = (ArrayList<HashMap<String, String>>) hash.get("fKeysDrop");
				}
			}
			rsm.beforeFirst();
			String script = "";
			script += (script.equals("") ? "" : "\n\n")+scriptCreateTables;
			script += (script.equals("") ? "" : "\n\n")+scriptAlterTables;
			script += (script.equals("") ? "" : "\n\n")+scriptDropTables;
			script += (script.equals("") ? "" : "\n\n")+scriptFKeys;
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("itens", rsm);
			hash.put("script", script);
			return hash;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			Conexao.desconectar(connection1);
			Conexao.desconectar(connection2);
		}
	}
	
	public static ResultSetMap getForeignKeys(DatabaseMetaData dbmd, String table) {
		try {
			ResultSetMap rsm = new ResultSetMap(dbmd.getImportedKeys(null, null, table));
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("KEY_SEQ");
			rsm.orderBy(fields);
			ResultSetMap foreignKeys = new ResultSetMap();
			while(rsm != null && rsm.next()) {
				foreignKeys.beforeFirst();
				boolean isFound = foreignKeys.locate("FK_NAME", rsm.getString("FK_NAME"), false, false);
				HashMap<String, Object> register = isFound ? foreignKeys.getRegister() : null;
				if(!isFound) {
					register = new HashMap<String, Object>();
					register.put("FK_NAME", rsm.getString("FK_NAME"));
					register.put("PKTABLE_NAME", rsm.getString("PKTABLE_NAME"));
					register.put("KEYS", new ResultSetMap());
					foreignKeys.addRegister(register);
				}
				HashMap<String, Object> registerKey = new HashMap<String, Object>();
				registerKey.put("FKCOLUMN_NAME", rsm.getString("FKCOLUMN_NAME"));
				registerKey.put("PKCOLUMN_NAME", rsm.getString("PKCOLUMN_NAME"));
				((ResultSetMap) register.get("KEYS")).addRegister(registerKey);
			}
			foreignKeys.beforeFirst();
			return foreignKeys;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<HashMap<String, String>> getTabelasDependentes(DatabaseMetaData dbmd, String table) {
		try {
			ResultSetMap rsm = new ResultSetMap(dbmd.getExportedKeys(null, null, table));
			ArrayList<HashMap<String, String>> tables = new ArrayList<HashMap<String, String>>();
			while(rsm.next()) {
				boolean notInserted = true;
				for(int i=0; i<tables.size(); i++)
					if(tables.get(i).get("FKTABLE_NAME").equalsIgnoreCase(rsm.getString("FKTABLE_NAME")) &&
							tables.get(i).get("FK_NAME").equalsIgnoreCase(rsm.getString("FK_NAME"))) {
						notInserted = false;
						break;
					}
				if(notInserted) {
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("FKTABLE_NAME", rsm.getString("FKTABLE_NAME"));
					hash.put("FK_NAME", rsm.getString("FK_NAME"));
					tables.add(hash);
				}
			}
			return tables;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	public static HashMap<String, Object> getDDL(DatabaseMetaData dbmd, String table) {
		return getDDL(dbmd, null, table, null);
	}
	
	public static HashMap<String, Object> getDDL(DatabaseMetaData dbmd, DatabaseMetaData dbmdTarget, String table) {
		return getDDL(dbmd, dbmdTarget, table, null);
	}
	
	public static HashMap<String, Object> getDDL(DatabaseMetaData dbmd, DatabaseMetaData dbmdTarget,
													String table, HashMap<String, Object> options) {
		try {
			HashMap<String, Object> hash = new HashMap<String, Object>();
			ArrayList<HashMap<String, String>> fKeysDropTemp = new ArrayList<HashMap<String, String>>();
			if(options == null) {
				options = new HashMap<String, Object>();
				options.put("typeDdl", DDL_CREATE);
			}
			if(options.get("fKeysDrop") != null)
				fKeysDropTemp = (ArrayList<HashMap<String, String>>) options.get("fKeysDrop");
			int typeDDL = (Integer) options.get("typeDdl");
			String driver = (String) options.get("driver");
			driver = driver == null ? "org.postgresql.Driver" : driver;
			boolean driverFb = driver.equals("org.firebirdsql.jdbc.FBDriver");
			table = table == null ? null : table.trim();
			ResultSetMap rsm = new ResultSetMap(dbmd.getColumns(null, null, table, null));
			ResultSetMap rsmPrimaryKeys = typeDDL == DDL_ALTER ? (ResultSetMap) options.get("primaryKeys") :
																new ResultSetMap(dbmd.getPrimaryKeys(null, null, table));
			if(rsmPrimaryKeys != null) {
				ArrayList<String> fields = new ArrayList<String>();
				fields.add("KEY_SEQ");
				rsmPrimaryKeys.orderBy(fields);
			}
			ResultSetMap rsmForeignKeys = typeDDL == DDL_ALTER ? (ResultSetMap) options.get("foreignKeysToAdd") :
																getForeignKeys(dbmd, table);
			String ddl = "";
			String ddlNotFKeys = "";
			String ddlAddFkeys = "";
			if(typeDDL == DDL_CREATE) {
				ddl += "CREATE TABLE "+table+" (\n";
				while(rsm.next()) {
					ddl += "\t"+rsm.getString("COLUMN_NAME")+
						   " "+rsm.getString("TYPE_NAME")+
						   (rsm.getInt("COLUMN_SIZE") > 0 && rsm.getInt("DATA_TYPE") == Types.VARCHAR || rsm.getInt("DATA_TYPE") == Types.CHAR ? "("+rsm.getInt("COLUMN_SIZE")+")" : "")+
						   (rsm.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? " NOT NULL" : "")+
						   (rsm.getPosition() >= rsm.size()-1 && rsmPrimaryKeys.size() <= 0 ? "\n" : ",\n");
				}
				while(rsmPrimaryKeys.size() > 0 && rsmPrimaryKeys.next()) {
					System.out.println(table+" - "+rsm.size()+" - "+rsmPrimaryKeys.getInt("KEY_SEQ"));
					ddl += (rsmPrimaryKeys.getPosition() == 0 ? "\tPRIMARY KEY (" : "")+
						   rsmPrimaryKeys.getString("COLUMN_NAME")+
						   (rsmPrimaryKeys.getPosition() < rsmPrimaryKeys.size()-1 ? ", " : ")\n");
				}
				ddl += ");";
				ddlNotFKeys = new String(ddl.getBytes());
			}
			else if(typeDDL == DDL_ALTER) {
				ResultSetMap rsmColumns = (ResultSetMap) options.get("foreignKeysToDrop");
				while(rsmColumns != null && rsmColumns.next()) {
					String ddlFKeyDrop = "ALTER TABLE "+table+
										"\n\tDROP CONSTRAINT "+rsmColumns.getString("NM_OBJECT")+";";
					ddl += (ddl.equals("") ? "" : "\n\n")+ddlFKeyDrop;
					boolean isInserted = false;
					for(int j=0; j<fKeysDropTemp.size(); j++)
						if(fKeysDropTemp.get(j).get("TABLE").equalsIgnoreCase(table) &&
							fKeysDropTemp.get(j).get("FKEY_NAME").equalsIgnoreCase(rsmColumns.getString("NM_OBJECT"))) {
							isInserted = true;
							break;
						}
					if(!isInserted) {
						HashMap<String, String> fKey = new HashMap<String, String>();
						fKey.put("TABLE", table);
						fKey.put("FKEY_NAME", rsmColumns.getString("NM_OBJECT"));
						fKeysDropTemp.add(fKey);
						ddlNotFKeys += (ddlNotFKeys.equals("") ? "" : "\n\n")+ddlFKeyDrop;
					}
				}
				String nmPrimaryKeyOld = (String) options.get("nmPrimaryKeyOld");
				ArrayList<HashMap<String, String>> tablesDependentes = nmPrimaryKeyOld == null ? null : dbmdTarget == null ? null : getTabelasDependentes(dbmdTarget, table);
				if(nmPrimaryKeyOld != null) {
					for(int i=0; tablesDependentes != null && i<tablesDependentes.size(); i++) {
						String ddlFKeyDrop = "ALTER TABLE "+tablesDependentes.get(i).get("FKTABLE_NAME")+
											"\n\tDROP CONSTRAINT \""+tablesDependentes.get(i).get("FK_NAME")+"\";";
						ddl += (ddl.equals("") ? "" : "\n\n")+ddlFKeyDrop;
						boolean isInserted = false;
						for(int j=0; j<fKeysDropTemp.size(); j++)
							if(fKeysDropTemp.get(j).get("TABLE").equalsIgnoreCase(tablesDependentes.get(i).get("FKTABLE_NAME")) &&
								fKeysDropTemp.get(j).get("FKEY_NAME").equalsIgnoreCase(tablesDependentes.get(i).get("FK_NAME"))) {
								isInserted = true;
								break;
							}
						if(!isInserted) {
							HashMap<String, String> fKey = new HashMap<String, String>();
							fKey.put("TABLE", tablesDependentes.get(i).get("FKTABLE_NAME"));
							fKey.put("FKEY_NAME", tablesDependentes.get(i).get("FK_NAME"));
							fKeysDropTemp.add(fKey);
							ddlNotFKeys += (ddlNotFKeys.equals("") ? "" : "\n\n")+ddlFKeyDrop;
						}
					}
					String ddlTemp = "ALTER TABLE "+table+"\n\tDROP CONSTRAINT \""+nmPrimaryKeyOld+"\";";
					ddl += (ddl.equals("") ? "" : "\n\n")+ddlTemp;
					ddlNotFKeys += (ddlNotFKeys.equals("") ? "" : "\n\n")+ddlTemp;
				}
				rsmColumns = (ResultSetMap) options.get("columnsToDrop");
				while(rsmColumns != null && rsmColumns.next()) {
					String ddlTemp = "ALTER TABLE "+table+
										"\n\tDROP "+(!driverFb ? "COLUMN " : "")+rsmColumns.getString("NM_OBJECT")+";";
					ddl += (ddl.equals("") ? "" : "\n\n")+ddlTemp;
					ddlNotFKeys += (ddlNotFKeys.equals("") ? "" : "\n\n")+ddlTemp;
				}
				rsmColumns = (ResultSetMap) options.get("columnsToAdd");
				while(rsmColumns != null && rsmColumns.next()) {
					String ddlTemp = "ALTER TABLE "+table+
									"\n\tADD "+(!driverFb ? "COLUMN " : "")+rsmColumns.getString("NM_OBJECT")+" "+rsmColumns.getString("TYPE_NAME")+
									(rsmColumns.getInt("COLUMN_SIZE") > 0 && rsmColumns.getInt("DATA_TYPE") == Types.VARCHAR || rsmColumns.getInt("DATA_TYPE") == Types.CHAR ? "("+rsmColumns.getInt("COLUMN_SIZE")+")" : "")+
									(rsmColumns.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? " NOT NULL" : "")+";";
					ddl += (ddl.equals("") ? "" : "\n\n")+ddlTemp;
					ddlNotFKeys += (ddlNotFKeys.equals("") ? "" : "\n\n")+ddlTemp;
				}
				rsmColumns = (ResultSetMap) options.get("columnsToUpdate");
				while(rsmColumns != null && rsmColumns.next()) {
					if(rsmColumns.getObject("LG_UPDATE_TYPE") != null) {
						String ddlTemp = "ALTER TABLE "+table+
											"\n\tALTER COLUMN "+rsmColumns.getString("NM_OBJECT")+" TYPE "+rsmColumns.getString("TYPE_NAME")+
											(rsmColumns.getInt("COLUMN_SIZE") > 0 && rsmColumns.getInt("DATA_TYPE") == Types.VARCHAR || rsmColumns.getInt("DATA_TYPE") == Types.CHAR ? "("+rsmColumns.getInt("COLUMN_SIZE")+")" : "")+";";
						ddl += (ddl.equals("") ? "" : "\n\n")+ddlTemp;
						ddlNotFKeys += (ddlNotFKeys.equals("") ? "" : "\n\n")+ddlTemp;
					}
					if(rsmColumns.getObject("LG_UPDATE_NOT_NULL") != null) {
						String ddlTemp = "ALTER TABLE "+table+
										"\n\tALTER COLUMN "+rsmColumns.getString("NM_OBJECT")+" "+(rsmColumns.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? "SET" : "DROP")+" NOT NULL;";
						ddl += (ddl.equals("") ? "" : "\n\n")+ddlTemp;
						ddlNotFKeys += (ddlNotFKeys.equals("") ? "" : "\n\n")+ddlTemp;
					}
				}
				if(rsmPrimaryKeys != null) {
					rsmPrimaryKeys.beforeFirst();
					String ddlTemp = "ALTER TABLE "+table+
									"\n\tADD PRIMARY KEY "+
									"(";
					while(rsmPrimaryKeys.size() > 0 && rsmPrimaryKeys.next()) {
						ddlTemp += rsmPrimaryKeys.getString("COLUMN_NAME")+
								   (rsmPrimaryKeys.getPosition() < rsmPrimaryKeys.size()-1 ? ", " : "");
					}
					ddlTemp += ");";
					ddl += (ddl.equals("") ? "" : "\n\n")+ddlTemp;
					ddlNotFKeys += (ddlNotFKeys.equals("") ? "" : "\n\n")+ddlTemp;
				}
			}
			if(typeDDL == DDL_CREATE || typeDDL == DDL_ALTER) {
				ddlAddFkeys = "";
				while(rsmForeignKeys != null && rsmForeignKeys.next()) {
					ResultSetMap rsmKeys = (ResultSetMap) rsmForeignKeys.getObject("KEYS");
					ddlAddFkeys += (ddlAddFkeys.equals("") ? "" : "\n\n")+
									"ALTER TABLE "+table+
									"\n\tADD FOREIGN KEY (";
					rsmKeys.beforeFirst();
					while(rsmKeys.next())
						ddlAddFkeys += rsmKeys.getString("FKCOLUMN_NAME")+
										(rsmKeys.getPosition() < rsmKeys.size()-1 ? ", " : "");
					ddlAddFkeys += ")"+
									"\n\t\t REFERENCES "+rsmForeignKeys.getString("PKTABLE_NAME")+" (";
					rsmKeys.beforeFirst();
					while(rsmKeys.next())
						ddlAddFkeys += rsmKeys.getString("PKCOLUMN_NAME")+
										(rsmKeys.getPosition() < rsmKeys.size()-1 ? ", " : "");
					ddlAddFkeys += ");";
				}
				ddl += (ddl.equals("") ? "" : "\n\n")+ddlAddFkeys;
			}
			else {
				ddl = "DROP TABLE "+table+";";
				ddlNotFKeys = new String(ddl.getBytes());
			}
			hash.put("SCRIPT", ddl);
			hash.put("SCRIPT_NOT_FKEYS", ddlNotFKeys);
			hash.put("SCRIPT_FKEYS", ddlAddFkeys);
			hash.put("fKeysDrop", fKeysDropTemp);
			return hash;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static HashMap<String, Object> datapump(String alias1, String alias2, String tableName) {
		Connection conFrom = null, conTo = null;
		try {
			HashMap<String, String> info1 = getDatabase(alias1);
			HashMap<String, String> info2 = getDatabase(alias2);
			conFrom = Conexao.conectar(info1.get("DRIVER"),
														 info1.get("PATH"),
														 info1.get("LOGIN"),
														 info1.get("PASS"));
			conTo = Conexao.conectar(info2.get("DRIVER"),
													 info2.get("PATH"),
													 info2.get("LOGIN"),
													 info2.get("PASS"));
			DatabaseMetaData dbmd1 = conFrom.getMetaData();
			ResultSetMap rsmTables = new ResultSetMap(dbmd1.getTables(null, null, null, new String[]{"TABLE"}));
			int erros = 0;
			int regTotal = 0;
			while(rsmTables.next()) {
				String nmTabela = (rsmTables.getString("TABLE_NAME")+"").trim();
				System.out.println("Tables: "+nmTabela);
				if(!tableName.equals("") && !tableName.toLowerCase().equals(nmTabela.toLowerCase()))
					continue;
				ResultSet rs = conTo.prepareStatement("SELECT count(*) as total FROM "+nmTabela).executeQuery();
				rs.next();
				int regTable = rs.getInt("total");
				rs.getStatement().close();
				rs = conFrom.prepareStatement("SELECT count(*) as total FROM "+nmTabela).executeQuery();
				rs.next();
				int total = rs.getInt("total");
				rs.getStatement().close();
				int tableError = 0;
				for(int x=regTable; x<total; x+=1000) {
					rs = conFrom.prepareStatement("SELECT FIRST 1000 SKIP "+x+" * FROM "+nmTabela).executeQuery();
					ResultSetMetaData rsmd = rs.getMetaData();
					String fieldList = "";
					String paramList = "";
					for(int i=1; i<=rsmd.getColumnCount(); i++) {
						fieldList += (fieldList.equals("") ? "" : ",")+rsmd.getColumnLabel(i).toUpperCase();
						paramList += (paramList.equals("") ? "" : ",")+"?";
					}
					PreparedStatement pstmtInsert = conTo.prepareStatement("INSERT INTO "+nmTabela+" ("+fieldList+") VALUES ("+paramList+")");
					GregorianCalendar inicio = new GregorianCalendar();
					while(rs.next()) {
						if(regTotal % 1000 == 0 && regTotal > 0) {
							regTable = regTable == 0 ? 1 : regTable;
							float secs = (new GregorianCalendar().getTimeInMillis() - inicio.getTimeInMillis())/1000f/regTable;
							System.out.println("\t"+regTable+"/"+total+" Records Comitted! "+Math.round(regTable*100f/total)+"% concluído; "+((secs * total) / 60)+" minutos para o final!");
							conTo.close();
							conTo = null;
							conTo = Conexao.conectar(info2.get("DRIVER"), info2.get("PATH"),
								   info2.get("LOGIN"), info2.get("PASS"));
							System.gc();
							System.runFinalization();
							pstmtInsert = conTo.prepareStatement("INSERT INTO "+nmTabela+" ("+fieldList+") VALUES ("+paramList+")");
						}
						String nmColuna = "";
						for(int i=1; i<=rsmd.getColumnCount(); i++) {
							nmColuna = rsmd.getColumnLabel(i).toUpperCase();
							if(rsmd.getColumnType(i) == Types.INTEGER ||
								rsmd.getColumnType(i) == Types.BIGINT ||
								rsmd.getColumnType(i) == Types.SMALLINT) {
								if(rs.getObject(nmColuna) == null)
									pstmtInsert.setNull(i, Types.INTEGER);
								else
									pstmtInsert.setLong(i, rs.getLong(nmColuna));
							}
							else if(rsmd.getColumnType(i) == Types.FLOAT ||
								  rsmd.getColumnType(i) == Types.DECIMAL ||
								  rsmd.getColumnType(i) == Types.NUMERIC ||
								  rsmd.getColumnType(i) == Types.DOUBLE ||
								  rsmd.getColumnType(i) == Types.REAL) {
								if(rs.getObject(nmColuna) == null)
									pstmtInsert.setNull(i, Types.FLOAT);
								else
									pstmtInsert.setBigDecimal(i, rs.getBigDecimal(nmColuna));
							}
							else if(rsmd.getColumnType(i) == Types.CHAR ||
									 rsmd.getColumnType(i) == Types.VARCHAR ||
									 rsmd.getColumnType(i) == Types.NCHAR ||
									 rsmd.getColumnType(i) == Types.BLOB) {
								String value = rs.getString(nmColuna);
								value = value != null ? value.replaceAll("\u0000", "") : null;
								pstmtInsert.setString(i, value);
							}
							else if(rsmd.getColumnType(i) == Types.DATE ||
									 rsmd.getColumnType(i) == Types.TIME ||
									 rsmd.getColumnType(i) == Types.TIMESTAMP) {
								if(rs.getTimestamp(nmColuna) == null)
									pstmtInsert.setNull(i, Types.TIMESTAMP);
								else
									pstmtInsert.setTimestamp(i, rs.getTimestamp(nmColuna));
							}
							else if( (rsmd.getColumnType(i) == Types.LONGVARBINARY ||
									 rsmd.getColumnType(i) == Types.VARBINARY ||
									 rsmd.getColumnType(i) == Types.BINARY) && nmColuna.toLowerCase().indexOf("ds_") < 0) {
								if(rs.getObject(nmColuna) == null)
									pstmtInsert.setNull(i, Types.BINARY);
								else
									pstmtInsert.setBytes(i, rs.getBytes(nmColuna));
							}
							else {
								if(rs.getObject(nmColuna) == null)
									pstmtInsert.setNull(i, Types.BLOB);
								else {
									String value = rs.getString(nmColuna);
									value = value.replaceAll("\u0000", "");
									pstmtInsert.setString(i, value);
								}
							}
						}
						try {
							pstmtInsert.executeUpdate();
						}
						catch(Exception e) {
							erros++;
							tableError++;
							System.out.println("ERRO: line " + regTable);
							e.printStackTrace();
						}
						regTotal++;
						regTable++;
					}
					rs.getStatement().close();
					pstmtInsert.close();
				}
				System.out.println("\t "+regTable+" registros importados com sucesso! "+tableError+" com erro!");
			}
			System.out.println("datapump concluido com "+erros+" erros!");
			return new HashMap<String, Object>();
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			Conexao.desconectar(conFrom);
			Conexao.desconectar(conTo);
		}
	}
	
	public static void main(String[] args) {
		System.out.println(getDDL(null, "acd_curso"));
	}
	
	public static void main() {
		datapump("CSAUDE_FB", "CSAUDE_PG", "");
	}
	
	public static String UTF8toISO88591(String text)  throws Exception
	{
	    byte[] p = text.getBytes("UTF-8");
	    return new String(p,0,p.length,"ISO-8859-1");
	}
	
	public static String ISO88591toUTF8(String text)  throws Exception
	{
	    byte[] p = text.getBytes();
	    return new String(p,"UTF-8");
	}
	
	public static String toUTF8(String isoString) {
		String utf8String = null;

		if (isoString != null && !isoString.equals("")) {
			try {
				byte[] stringBytesISO = isoString.getBytes("ISO-8859-1");
				utf8String = new String(stringBytesISO, "UTF-8");
			}
			catch (Exception e) {
				System.out.println("UnsupportedEncodingException: "+e.getMessage()); 
				utf8String = isoString;
			}
		}
		else {
			utf8String = isoString;
		}
		return utf8String;
	}
	
}

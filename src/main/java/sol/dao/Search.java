/*
 * Builds and runs parameterized SQL queries from a base command, an optional ORDER BY, a list of
 * ItemComparator criteria and a relations expression that joins those criteria by their 1-based
 * positions. getSQLData is the shared core: it fills in default relations, resolves diacritic
 * handling from the connection's driver, validates typed values, appends WHERE or AND, and returns
 * the SQL text plus the ordered list of criteria that need bound values. find runs that result
 * through a scrollable, read-only PreparedStatement, while getStatementSQL only returns the text,
 * optionally reformatted by formatSQL. Every find and getStatementSQL overload ends in the
 * seven-argument find or the five-argument getStatementSQL.
 */
package sol.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sol.util.Result;
import sol.util.SQLFormatter;
import sol.util.Util;

public class Search {
	
	
	/**
	 * Turns the column array into an ORDER BY clause first, then defers to the full find with
	 * criteria joined by AND and logging off.
	 */
	public static ResultSetMap find(
			String basicCommand, 
			String[] orderByColumns, 
			java.util.ArrayList<ItemComparator> criteria, 
			Connection connect, 
			boolean closeConnection) {
		String orderBy = getOrderBy(orderByColumns);
		return find(basicCommand, orderBy, criteria, null, connect, closeConnection, false);
	}
		
	/**
	 * The orderBy string must already start with ORDER BY, since it is appended to the SQL
	 * verbatim.
	 */
	public static ResultSetMap find(
			String basicCommand, 
			String orderBy, 
			java.util.ArrayList<ItemComparator> criteria, 
			Connection connect, 
			boolean closeConnection) {
		return find(basicCommand, orderBy, criteria, null, connect, closeConnection, false);
	}
	
	/**
	 * Closes the connection once the query finishes, even when it fails.
	 */
	public static ResultSetMap find(
			String basicCommand, 
			java.util.ArrayList<ItemComparator> criteria, 
			Connection connect) {
		return find(basicCommand, "", criteria, null, connect, true, false);
	}
	
	/**
	 * Same as the three-argument form, but the caller decides whether the connection is closed.
	 */
	public static ResultSetMap find(
			String basicCommand, 
			java.util.ArrayList<ItemComparator> criteria, 
			Connection connect, 
			boolean closeConnection) {
		return find(basicCommand, "", criteria, null, connect, closeConnection, false);
	}
	
	/**
	 * Monta o SQL a executar a partir do comando padrão, da clausula orderBy, dos critérios e das relações.
	 * Caso haja parâmetros DATA, converte-os para TIMESTAMP antes de executar. Manda logar
	 * o Statement SQL e seus parâmetros, caso logSearch seja verdadeiro. Executa.
	 * @param orderBy Ordenação a ser executada, com a palavra chave ORDER BY já como prefixo.
	 * @param relations Expressão que liga os critérios pelos seus índices (1, 2, ...). Se nula,
	 * liga todos os critérios com AND.
	 * @param closeConnection fecha a conexão ao final
	 * @return resultado da consulta, ou null em caso de erro
	 */
	public static ResultSetMap find(
			String basicCommand, 
			String orderBy, 
			java.util.ArrayList<ItemComparator> criteria, 
			String relations, 
			Connection connect, 
			boolean closeConnection,
			boolean logSearch) {
		PreparedStatement pstmt = null;
		try {
			
			if(connect == null)
				System.out.println("Conexao nula");
			if(logSearch)
				System.out.println("Connection ID: " + connect);
			
			java.sql.ResultSetMetaData rsmd = null;
			// rsmd is passed along as null here and reaches getSearchParameter and getClauseSql as
			// null.
			Result result = getSQLData(basicCommand, orderBy, criteria, relations, logSearch, connect, rsmd);
			if (result.getCode() <= 0)
				throw new Exception(result.getMessage());
			
			String statementSql = (String) result.getObjects().get("STATEMENT_SQL");
			ArrayList<ItemComparator> parameters = (ArrayList<ItemComparator>)result.getObjects().get("PARAMETERS");
			// A scroll-insensitive, read-only statement lets the returned ResultSetMap move freely
			// through the rows.
			pstmt = connect.prepareStatement(statementSql,
																						ResultSet.TYPE_SCROLL_INSENSITIVE,
																						ResultSet.CONCUR_READ_ONLY);
			// index counts only the placeholders actually bound, so it can fall behind i whenever
			// a parameter is skipped.
			int index = 0;
			for (int i = 0; i < parameters.size(); i++) {
				if(logSearch)
					System.out.println("Parameter: " + parameters.get(i).getTypeColumn());
				// comparações ISNULL e NOTISNULL não recebem parâmetro
				if (parameters.get(i).getTypeComparation() == ItemComparator.ISNULL ||
						parameters.get(i).getTypeComparation() == ItemComparator.NOTISNULL)
						continue;
				// LIKE criteria are always bound as strings whatever their column type, because
				// the value gets percent signs added; types missing from this switch bind nothing
				// and leave index unchanged.
				switch (parameters.get(i).isOperatorLike() ? Types.VARCHAR : parameters.get(i).getTypeColumn()) {
					case Types.VARCHAR:
					case Types.CHAR:						
						// For LIKE this is the value wrapped with percent signs by
						// getValueWithPercentsLike, otherwise the plain value.
						pstmt.setString(++index, getSearchParameter(parameters.get(i), rsmd));
						break;
					case Types.INTEGER:
						pstmt.setInt(++index, Integer.parseInt(parameters.get(i).getValue()));
						break;
					case Types.FLOAT:
					case Types.DOUBLE:					
					case Types.NUMERIC:
						pstmt.setFloat(++index, Float.parseFloat(parameters.get(i).getValue()));
						break;
					case Types.TIMESTAMP:
					case Types.DATE:
						// DATE and TIMESTAMP values are parsed into a Calendar and bound as a
						// Timestamp taken from its milliseconds, so date columns receive a full
						// timestamp.
						pstmt.setTimestamp(++index, new java.sql.Timestamp(Util.stringToCalendar(parameters.get(i).getValue()).getTimeInMillis()));
						break;
					default:
						break;
				}
			}
			// Any exception in building, binding or executing is printed, and null is returned
			// instead of a result.
			return new ResultSetMap(pstmt.executeQuery());
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return null;
		} finally {
			// The statement is closed whether or not the query succeeded, and the connection is
			// closed afterwards only when closeConnection is set.
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			if (closeConnection)
				Conexao.desconectar(connect);
		}
	}
	
	/**
	 * Returns the criterion's own SQL fragment; when logging, it also prints the value length plus
	 * one and the result column.
	 */
	private static String getClauseSql(ItemComparator criterion, java.sql.ResultSetMetaData rsmd, boolean logSearch) {
		String strClause = criterion.getStringComparationParameter();
		if(logSearch)
			System.out.println("Clausula: " + strClause + " - " + (criterion.getValue().length() + 1) + " - " +  " - " + criterion.getResultColumn());
		return strClause;
	}
	
	private static String getSearchParameter(ItemComparator criterion, java.sql.ResultSetMetaData rsmd) {
		return criterion.isOperatorLike() ? criterion.getValueWithPercentsLike() : criterion.getValue();
	}
	
	/**
	 * Joins the columns with commas, so {"name", "id DESC"} gives " ORDER BY name, id DESC" and an
	 * empty array gives "".
	 */
	private static String getOrderBy(String[] orderByColumns) {
		String orderBy = "";
		for(int i=0; i<orderByColumns.length; i++)
			orderBy += (i>0 ? ", " : "") + orderByColumns[i];
		if(orderBy.length()>0)
			orderBy = " ORDER BY " + orderBy;
		return orderBy;
	}
	
	/**
	 * Builds the SQL text only, without a connection, so no diacritic handling is chosen and
	 * nothing is executed.
	 */
	public static String getStatementSQL(
			String basicCommand, 
			String orderBy, 
			java.util.ArrayList<ItemComparator> criteria, 
			boolean indent) {
		return getStatementSQL(basicCommand, orderBy, criteria, null, indent);
	}
	
	public static String getStatementSQL(
			String basicCommand, 
			String[] orderByColumns, 
			java.util.ArrayList<ItemComparator> criteria, 
			boolean indent) {
		String orderBy = getOrderBy(orderByColumns);
		return getStatementSQL(basicCommand, orderBy, criteria, null, indent);
	}
	
	/**
	 * Returns null when getSQLData reports a failure, for example a badly formatted integer
	 * criterion.
	 */
	public static String getStatementSQL(
			String basicCommand, 
			String orderBy, 
			java.util.ArrayList<ItemComparator> criteria,
			String relations,
			boolean indent) {		
		// With a null connection, any criterion marked DIACRITIC_AUTO is changed in place to
		// DIACRITIC_NONE.
		Result result = getSQLData(basicCommand, orderBy, criteria, relations, false, null, null);
		if (result.getCode() <= 0) 
			return null;
		String statementSQL = (String) result.getObjects().get("STATEMENT_SQL");
		if (indent)
			statementSQL = formatSQL(statementSQL);
		return statementSQL;
	}
	
	/**
	 * Collapses runs of whitespace to single spaces while keeping quoted literals as written, then
	 * hands the text to SQLFormatter for pretty printing.
	 */
	public static String formatSQL(String statementSQL) {
		// The pattern is greedy and dot does not match a line break, so each match runs from the
		// first quote on a line to the last quote on that line.
		Pattern pattern = Pattern.compile("('.*')");
		Matcher matcher = pattern.matcher(statementSQL);
		String sGroups = "";
		while(matcher.find()) {
			sGroups += (sGroups.length()>0 ? "|" : "") + matcher.group(1);
		}
		// The matched literals are joined with "|" and split again, so each literal becomes one
		// element in the order it was found.
		String[] groups = sGroups.split("\\|");
		for (int i=0; i<groups.length; i++) 
			statementSQL = statementSQL.replaceFirst("('.*')", "\\$" + i);
		// Applied while the literals are swapped out for $0, $1 and so on, so spaces inside 'a  b'
		// survive as two spaces.
		statementSQL = statementSQL.replaceAll("\\s+", " ");
		// quoteReplacement keeps any $ or backslash inside a literal from being read as a group
		// reference when it is put back.
		for (int i=0; i<groups.length; i++) 
			statementSQL = statementSQL.replaceFirst("\\$" + i, Matcher.quoteReplacement(groups[i]));
		SQLFormatter formatter = new SQLFormatter();
		statementSQL =  formatter.prettyPrint(statementSQL);		
		return statementSQL;
	}
	
	/**
	 * Returns a Result with code 1 holding STATEMENT_SQL, RELATIONS and PARAMETERS, or code -1 on
	 * any error, including a relations index with no matching criterion.
	 */
	public static Result getSQLData(String basicCommand, String orderBy, 
				java.util.ArrayList<ItemComparator> criteria, String relations, 
				boolean logSearch, Connection connect, java.sql.ResultSetMetaData rsmd){
		try {
			boolean forceAddClausuleWhere = false;
			// A null relations joins every criterion with AND, so three criteria give "1 AND 2 AND
			// 3"; an empty or null list gives "".
			if (relations == null) {
				relations = "";
				for (int i=0; criteria!=null && i<criteria.size(); i++) {
					relations += (i==0 ? "" : " AND ") + Integer.toString(i + 1);
				}
			}
			
			// tratamento de diacríticos conforme o driver da conexão
			String driver = connect!=null ? connect.getMetaData().getDriverName() : "";
			// A criterion marked DIACRITIC_AUTO takes collate handling for the first driver name
			// below, translate handling for the second, and none for any other driver or a missing
			// connection.
			int autoDiacritic = ItemComparator.DIACRITIC_NONE;
			switch(driver) {
				case "Jaybird JCA/JDBC driver": 
					autoDiacritic = ItemComparator.DIACRITIC_COLLATE;
					break;
				case "PostgreSQL Native Driver":
					autoDiacritic = ItemComparator.DIACRITIC_TRANSLATE;
					break;
			}
			
			for (int i = 0; criteria!=null && i < criteria.size(); i++) {
				if(criteria.get(i).getDiacritic() == ItemComparator.DIACRITIC_AUTO)
					criteria.get(i).setDiacritic(autoDiacritic);
				// Null checks, IN lists and LIKE patterns have no single typed value to check, so
				// format validation skips them.
				if (criteria.get(i).getTypeComparation() == ItemComparator.ISNULL || 
						criteria.get(i).getTypeComparation() == ItemComparator.IN ||
						criteria.get(i).getTypeComparation() == ItemComparator.NOTIN ||
						criteria.get(i).getTypeComparation() == ItemComparator.NOTISNULL || 
						criteria.get(i).isOperatorLike())
					continue;
				switch (criteria.get(i).getTypeColumn()) {
					case Types.INTEGER:
						if (!criteria.get(i).isWellFormattedIntegerValue())
							throw new Exception("Integer bad formatted");
						break;
					case Types.FLOAT:
					case Types.NUMERIC:
					case Types.DOUBLE:
						if (!criteria.get(i).isWellFormattedFloatValue())
							throw new Exception("Number bad formatted");
						break;
					case Types.TIMESTAMP:
					case Types.DATE:
						if (!criteria.get(i).isWellFormattedDateValue())
							throw new Exception("Date bad formatted");
						break;
				}
			}
			// WHERE is added only if the uppercased command contains no "WHERE" anywhere;
			// otherwise the criteria are chained with AND.
			if(criteria!=null && criteria.size() > 0 && relations!=null && relations.trim().length() > 0)
				basicCommand += ((forceAddClausuleWhere || basicCommand.toUpperCase().indexOf("WHERE") == -1) ? " WHERE " : " AND ");
			StringBuffer sbSqlAdicional = new StringBuffer("");
			ArrayList<ItemComparator> parameters = new ArrayList<ItemComparator>();
			// Each run of digits is read as one criterion number and replaced with that
			// criterion's clause, while every other character is copied as is; for "(1 OR 12) AND
			// 3", the clauses for criteria 1, 12 and 3 are inserted in place.
			for (int i = 0; relations!=null && i < relations.length(); i++) {
				if (Character.isDigit(relations.charAt(i))) {
					int posInicial = i;
					int posFinal = i;
					for (int j = i + 1; j < relations.length()&& Character.isDigit(relations.charAt(j)); j++) {
						posFinal++;
						i++;
					}
					int indexCriterio = Integer.parseInt(relations.substring(posInicial, posFinal + 1));
					ItemComparator criterio = criteria.get(indexCriterio - 1);
					sbSqlAdicional.append(getClauseSql(criterio, rsmd, logSearch));
					// An IN value such as "'a', 'b'" is split on commas and each item is trimmed
					// and unquoted into its own EQUAL parameter, which find then binds one per
					// placeholder in list order.
					if (criterio.getTypeComparation() == ItemComparator.IN || criterio.getTypeComparation() == ItemComparator.NOTIN)
						for (String item : criterio.getValue().split(","))
							parameters.add(new ItemComparator(criterio.getColumn(), item.trim().replaceAll("^'(.*)'$", "$1"), ItemComparator.EQUAL, criterio.getTypeColumn()));
					else if (criterio.isOperatorLike() || "?".equals(criterio.getValueToSql()))
						parameters.add(criterio);
				} else {
					// Parentheses, spaces and words such as AND or OR pass through unchanged.
					sbSqlAdicional.append(relations.charAt(i));
				}
			}
			// Spaces go around the criteria block so it never runs into the base command or the
			// ORDER BY text.
			String statementSql = basicCommand + " " + sbSqlAdicional + " " + orderBy;
			if(logSearch) {
				System.out.println("Relations SQL: " + relations);
				System.out.println("Statement SQL: " + Search.formatSQL(statementSql));
			}
			Result result = new Result(1, "Process SQL");
			result.addObject("STATEMENT_SQL", statementSql);
			result.addObject("RELATIONS", relations);
			result.addObject("PARAMETERS", parameters);
			return result;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return new Result(-1, "Erro ao montar o Statement SQL");
		}
	}
	
	
	/**
	 * The deprecated flag has no effect; this behaves like find(basicCommand, criteria, connect,
	 * closeConnection).
	 */
	@Deprecated
	public static ResultSetMap find(
			String basicCommand, 
			java.util.ArrayList<ItemComparator> criteria, 
			boolean deprecated, 
			Connection connect, 
			boolean closeConnection) {
		return find(basicCommand, "", criteria, null, connect, closeConnection, false);
	}
	
	/**
	 * mapToHash is ignored, and logging is always off.
	 */
	@Deprecated
	public static ResultSetMap find(
			String basicCommand, 
			String orderBy, 
			java.util.ArrayList<ItemComparator> criteria, 
			Connection connect, 
			boolean closeConnection, 
			boolean mapToHash) {
		return find(basicCommand, orderBy, criteria, null, connect, closeConnection, false);
	}
	
	/**
	 * mapToHash is ignored; every other argument is passed through unchanged.
	 */
	@Deprecated
	public static ResultSetMap find(
			String basicCommand, 
			String orderBy, 
			java.util.ArrayList<ItemComparator> criteria, 
			String relations, 
			Connection connect, 
			boolean closeConnection, 
			boolean logSearch, 
			boolean mapToHash) {
		return find(basicCommand, orderBy, criteria, relations, connect, closeConnection, logSearch);
	}
	
	/**
	 * Runs with logging on, so the connection, relations, formatted SQL and each parameter type
	 * are printed to standard output.
	 */
	@Deprecated
	public static ResultSetMap findAndLog(
			String basicCommand, 
			java.util.ArrayList<ItemComparator> criteria, 
			Connection connect) {
		return find(basicCommand, "", criteria, null, connect, true, true);
	}
	
	/**
	 * Logging version of the ORDER BY form, which leaves the connection open unless
	 * closeConnection is set.
	 */
	@Deprecated
	public static ResultSetMap findAndLog(
			String basicCommand, 
			String orderBy, 
			java.util.ArrayList<ItemComparator> criteria, 
			Connection connect, 
			boolean closeConnection) {
		return find(basicCommand, orderBy, criteria, null, connect, closeConnection, true);
	}
	
}

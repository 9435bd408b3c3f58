package sol.resource;

public class ResourceSQL extends Resource{

	private static final long serialVersionUID = 1L;

	public ResourceSQL(int code, Object resource) {
		// Stored SQL is always a single line. A non-String payload throws ClassCastException, and
		// null throws NullPointerException.
		super(code, cleanSQL((String) resource));
	}
	
	public String getSQL(){
		return (String) getResource();
	}
	
	public String getSQLIndented(){
		String sql = getSQL();
		// Matches whole, upper-case words only, so "from" is left as is. Words inside string
		// literals are also split.
		sql = sql.replaceAll("\\bFROM\\b", "\nFROM");
		sql = sql.replaceAll("\\bWHERE\\b", "\nWHERE");
		sql = sql.replaceAll("\\bORDER\\b", "\nORDER");
		sql = sql.replaceAll("\\bGROUP\\b", "\nGROUP");
		sql = sql.replaceAll("\\bLEFT\\b", "\nLEFT");
		sql = sql.replaceAll("\\bRIGHT\\b", "\nRIGHT");
		sql = sql.replaceAll("\\bINNER\\b", "\nINNER");
		sql = sql.replaceAll("\\bUNION\\b", "\nUNION");
		sql = sql.replaceAll("\\bAND\\b", "\n\tAND");
		return sql;
	}
	
	/**
	 * Troca os caracteres de quebra de linha, tabulação e retorno de carro por espaços, deixando a consulta
	 * SQL em uma única linha.
	 * @param sql : consulta SQL
	 * @return Consulta sem quebras de linha e tabulações.
	 */
	public static String cleanSQL(String sql){
		// Each \n, \t or \r becomes one space, so the length is unchanged. "A\r\nB" becomes "A
		// B".
		return sql.replaceAll("[\\n\\t\\r]", " ");
	}
	
}

package sol.resource;

public class ResourceSQL extends Resource{

	private static final long serialVersionUID = 1L;

	public ResourceSQL(int code, Object resourse) {
		super(code, cleanSQL((String) resourse));
	}
	
	public String getSQL(){
		return (String) getResource();
	}
	
	public String getSQLIndented(){
		String sql = getSQL();
		sql = sql.replaceAll("FROM", "\nFROM");
		sql = sql.replaceAll("WHERE", "\nWHERE");
		sql = sql.replaceAll("ORDER", "\nORDER");
		sql = sql.replaceAll("GROUP", "\nGROUP");
		sql = sql.replaceAll("LEFT", "\nLEFT");
		sql = sql.replaceAll("RIGHT", "\nRIGHT");
		sql = sql.replaceAll("INNER", "\nINNER");
		sql = sql.replaceAll("UNION", "\nUNION");
		sql = sql.replaceAll("AND", "\n\tAND");
		return sql;
	}
	
	/**
	 * Troca os caracteres de quebra de linha, tabulação e retorno de carro por espaços, deixando a consulta
	 * SQL em uma única linha.
	 * @param sql : consulta SQL
	 * @return Consulta sem quebras de linha e tabulações.
	 */
	public static String cleanSQL(String sql){
		return sql.replaceAll("[\\n\\t\\r]", " ");
	}
	
}

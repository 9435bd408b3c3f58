package sol.dao;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import sol.util.Jso;
import sol.util.Util;

/**
 * Rows are copied into memory as HashMaps keyed by the upper-cased column name and are read
 * through a cursor, pointer, that starts before the first row.
 */
public class ResultSetMap{
	
	public static final int ORDER_ASC = 0;
	public static final int ORDER_DESC = 1;
	
	protected ArrayList<HashMap<String, Object>> lines;
	/**
	 * Padrão do estrutura da columa<br>
	 * HashMap<name, size, type>
	 */
	protected ArrayList<HashMap<String, Object>> columns;
	/**
	 * -1 means before the first row. Row getters catch the resulting index error and return their
	 * fallback value.
	 */
	protected int pointer;

	/**
	 * Paging values are only stored and returned by this class.
	 */
	protected boolean hasMore = false;
	protected int offset = 0;
	protected int limit = 0;
	protected int total = 0;
	
	public int getPointer() {
		return pointer;
	}

	public ResultSetMap() {
		lines = new ArrayList<HashMap<String, Object>>();
		columns = new ArrayList<HashMap<String, Object>>();
		pointer = -1;
	}

	public ResultSetMap(ResultSet rs) throws SQLException {
		this(rs, true);
	}

	public ResultSetMap(ResultSet rs, boolean mapToHash) throws SQLException {
		lines = new ArrayList<HashMap<String, Object>>();
		columns = new ArrayList<HashMap<String, Object>>();
		pointer = -1;

		try {

			ResultSetMetaData rsmd;
			rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				HashMap<String, Object> column =  new HashMap<String, Object>();
				column.put("name", rsmd.getColumnLabel(i).toUpperCase());
				column.put("size", rsmd.getColumnDisplaySize(i));
				column.put("type", rsmd.getColumnType(i));
				columns.add(column);
			}
	
			while(rs.next())
				lines.add(getLineHashMap(rs, rsmd));
	
			// beforeFirst is not allowed on a forward-only ResultSet. Other types are rewound so
			// the caller can read them again.
			if(rs.getType()!=ResultSet.TYPE_FORWARD_ONLY)
				rs.beforeFirst();
	
		} catch (Exception e) {
			// The error is printed and rethrown, so no partly filled map escapes.
			e.printStackTrace(System.out);
			throw e;
		}
	}

	/** SET LINES
	* Seta a o ArrayList De Mapas das Linhas do ResultSet
	* @param ArrayList lines Uma lista de mapeamento do ResultSet
	*/
	public void setLines(ArrayList<HashMap<String, Object>> lines){
		// The given list itself is stored, and pointer and columns are left unchanged.
		this.lines = lines;
	}
	
	/** GET LINES
	* Retorna um ArrayList de Hashs que contem os objetos do ResultSet. Neste Map cada indice tem o nome da coluna
	* @return ArrayList de Objetos(Cada objeto é um Map onde o KEY é o nome da coluna
	*/
	public ArrayList<HashMap<String, Object>> getLines(){
		return lines;
	}
	
	/** ORDER BY - Ordena o resultado do ResultSetMap 
	* Ordena o resultado pela String informada. Utiliza um Vetor de String que corresponde aos nomes da coluna a ser 
	* ordenada. Este metodo é case insensitive e utiliza o metodo [nomeColuna]compareTo([nomeColuna]) que retorna zero 
	* para string iguais.
	* @params Vetor de ColumnsName corresponderá a forma de ordenar o ResultSetMap
	*/
	public void orderBy(ArrayList<String> fields){
		orderBy(fields, false);
	}	
		
	/** ORDER BY - Ordena o resultado do ResultSetMap 
	* Ordena o resultado pela String informada. Utiliza um Vetor de String que corresponde aos nomes da coluna a ser 
	* ordenada. Este metodo é case insensitive e utiliza o metodo [nomeColuna]compareTo([nomeColuna]) que retorna zero 
	* para string iguais.
	* @params Vetor de ColumnsName corresponderá a forma de ordenar o ResultSetMap
	*/
	public void orderBy(final ArrayList<String> fields, boolean recursive){
		// Each field is "NAME" or "NAME DIR" and is upper-cased first. Any word after the first
		// space other than ASC means descending, so "dt_x desc" sorts DT_X descending. Types not
		// listed below, such as BigDecimal, leave r at 0 and defer to the next field.
		Collections.sort(lines, new Comparator<HashMap<String, Object>>() {
			
			public int compare(HashMap<String, Object> obj1, HashMap<String, Object> obj2) {				
				for (int i=0; i<fields.size(); i++) {
					int r = 0;
					String nmField = fields.get(i).toUpperCase();
					int tpOrderning = ORDER_ASC;
					if(nmField.indexOf(" ")!=-1){
						String temp = nmField.substring(nmField.indexOf(" ")+1);
						nmField = nmField.substring(0, nmField.indexOf(" "));
						tpOrderning = (temp.toUpperCase().equals("ASC")) ? ORDER_ASC : ORDER_DESC;					
					}
					Object value1 = obj1.get(nmField);
					Object value2 = obj2.get(nmField);
					// compara o valor nao nulo com o nulo, invertendo a ordem
					if (value1 == null && value2 != null) {
						value1 = value2;
						value2 = null;
						tpOrderning = tpOrderning==ORDER_ASC ? ORDER_DESC : ORDER_ASC;
					}
									
					if (value1 != null && value1 instanceof Timestamp) {

						//Registros com valores NULL nesse campo sao ordenados antes.
						
						if(value2==null)
							return tpOrderning==ORDER_ASC ? 1 : -1;
						
						if (((Timestamp)value1).before((value2 == null) ? null : (Timestamp)value2))
							return tpOrderning==ORDER_ASC ? -1 : 1;
						else if (((Timestamp)value1).after((value2 == null) ? null : (Timestamp)value2)){
							return tpOrderning==ORDER_ASC ? 1 : -1;
						}
					} else if (value1 != null && value1 instanceof Date) {
						if(value2==null)
							return tpOrderning==ORDER_ASC ? 1 : -1;
						
						if (((Date)value1).before((value2 == null) ? null : (Date)value2))
							return tpOrderning==ORDER_ASC ? -1 : 1;
						else if (((Date)value1).after((value2 == null) ? null : (Date)value2))
							return tpOrderning==ORDER_ASC ? 1 : -1;
					} else if (value1 instanceof String) 	
						r = ((value1 == null) ? "" : (String)value1).compareTo((value2 == null) ? "" : (String)value2);
					else if (value1 instanceof Integer)
						r = ((value1 == null) ? new Integer(0) : (Integer)value1).compareTo((value2 == null) ? new Integer(0): (Integer)value2);
					else if (value1 instanceof Long)
						r = ((value1 == null) ? new Long(0L) : (Long)value1).compareTo((value2 == null) ? new Long(0L) : (Long)value2);
					else if (value1 instanceof Short)
						r = ((value1 == null) ? new Short((short)0) : (Short)value1).compareTo((value2 == null) ? new Short((short)0) : (Short)value2);
					else if (value1 instanceof Double)
						r = ((value1 == null) ? new Double(0) : (Double)value1).compareTo((value2 == null) ? new Double(0) : (Double)value2);
					else if (value1 instanceof Float)
						r = ((value1 == null) ? new Float(0) : (Float)value1).compareTo((value2 == null) ? new Float(0) : (Float)value2);
					
					// When every field ties, the comparator returns 0, and Collections.sort is
					// stable, so tied rows keep their previous relative order.
					if (r!=0)
						return tpOrderning==ORDER_ASC ? r : -r;
				}
				return 0;
			}
		});
		
		// Nested maps stored under "subResultSetMap" are sorted with the same fields, and the
		// cursor then ends before the first row. Without recursion the pointer index is untouched,
		// but it may now refer to a different row.
		if (recursive) {
			beforeFirst();
			while(next()){
				if(getRegister().get("subResultSetMap")!=null && getRegister().get("subResultSetMap") instanceof ResultSetMap){
					ResultSetMap rsm = (ResultSetMap)getRegister().get("subResultSetMap");
					rsm.orderBy(fields, recursive);
				}
			}
			
			beforeFirst();
		}
	}	
	
	/** GET POSITION - <b>INSTANCE</b>
	* Retorna a posição da linha onde se encontra o retorno, partindo de zero
	* @return Posição iniciando em 0(zero)
	*/
	public int getPosition(){
		try {

			return pointer;

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return -1;
	}
	
	/**
	 * Insere valor em field de acordo com indice da linha atual
	 */
	public void setValueToField(String field, Object value){
		try {
			// Keys are trimmed and upper-cased. With the pointer at -1 the error is printed and
			// nothing is written.
			lines.get(pointer).put(field.trim().toUpperCase(), value);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * Adiciona uma registro em um objeto estruturado de ResultSetMap
	 * @param register - estrutura de dados: HashMap
	 */
	public void addRegister(HashMap<String, Object> register) {		
		lines.add(register);
	}
	
	public void updateRegister(HashMap<String, Object> register) {		
		// Nothing is caught here, so an out-of-range pointer throws.
		lines.set(pointer, register);
	}
	
	/**
	 * Exclui o registro atual em um objeto estruturado de ResultSetMap
	 * @return Boolean
	 */
	public boolean deleteRow() {
		// After removal the pointer keeps its index, which now holds the following row, or moves
		// back when the last row was removed. With 3 rows and the pointer on 2, deleting leaves
		// the pointer on 1, and deleting the only row leaves it at -1.
		try {
			lines.remove(pointer);
			lines.trimToSize();
			pointer = (pointer>size()-1) ? pointer-1 : pointer;
			return true;
		} 
		catch(Exception e) {
			e.printStackTrace();
			return false;			
		}
	}
	
	/**
	 * retorna o registro atual em um objeto estruturado de ResultSetMap
	 * @return HashMap<String, Object>
	 */
	public HashMap<String, Object> getRegister() {
		// Nothing is caught here, so pointer -1 or past the end throws.
		return lines.get(pointer);
	}    

	/**
	 * Retorna o tamanho(quantidade linhas) em um objeto estruturado de ResultSetMap
	 * @return Integer
	 */
	public int size() {
		return lines.size();
	}
	
    /**
     * Define a linha onde o field for igual ao value
     * CASE SENSITIVE
     * @param field
     * @param value
     * @return Boolean - resultado true/false da operação locate
     */
    public boolean locate(String field, String value) {
        // Values are compared as getString text, so dates match only as dd/MM/yyyy. The pointer
        // stays on a match and returns to its earlier position when nothing matches.
        try {
            // OBTÉM A POSICAO ANTERIOR
            int position = this.pointer;
            beforeFirst();
            String field_value;
            while (next()) {
                // PEGA O VALOR DO CAMPO
                field_value = getString(field);
                
                // HA A IGUALDADE?
                if (field_value != null && field_value.equals(value))
                    return true;
            }
            // SE CHEGOU AQUI EH PQ NAO EXISTE
            this.pointer = position;
            return false;
        } 
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

	public boolean locate(String field, Object value) { 
		return this.locate(field, value, true); 
	}
	
	public boolean locate(String field, Object value, boolean restorePosition){
		return this.locate(field, value, restorePosition, false);
	}
	
	public boolean locate(String field, Object value, boolean restorePosition, boolean recursive) {
		return this.locate(field, value, restorePosition, recursive, null);
	}
	
	/**
	 * The search always starts from the first row. The old position is restored on failure only
	 * when restorePosition is set.
	 */
	public boolean locate(String field, Object value, boolean restorePosition, boolean recursive, HashMap<String, Object> options) {
		try {
			int position = pointer;
			beforeFirst();			
			if (locateNext(field, value, restorePosition, recursive, false, options))
				return true;
			if (restorePosition)
				pointer = position;
		} 
		catch (Exception e) {
        	e.printStackTrace(); 			
		}
		
		return false;
	}	
	
	public boolean locateNext(String field, Object value) { 
		return this.locateNext(field, value, true, false); 
	}
	
	public boolean locateNext(String field, Object value, boolean restorePosition, boolean recursive){
		return this.locateNext(field, value, restorePosition, recursive, false, null);
	}	
	
	public boolean locateNext(String field, Object value, boolean restorePosition, boolean recursive, boolean log){
		return this.locateNext(field, value, restorePosition, recursive, log, null);
	}	
	
	/**
	 * The search starts at the row after the current one. options "type" selects the comparison:
	 * "equal" (the default, matched ignoring case), "begin", "begin_partial", "end" or "any".
	 * Those other names are compared case-sensitively, and an unknown type only matches through
	 * the calendar check or recursion.
	 */
	public boolean locateNext(String field, Object value, boolean restorePosition, boolean recursive, boolean log, HashMap<String, Object> options) {
		int position;
		try {

			// OBTÉM A POSICAO ANTERIOR
			position = pointer;
			String type = "equal";
			String typeComp = (options!=null && options.get("type")!=null) ? options.get("type").toString() : type;
			
			while (next()) {

				// PEGA O VALOR DO CAMPO
				Object field_value = getObject(field);

				if (log)
					System.out.println(field_value + " - " + value);
				
				/* LOGICA PARA LOCATE EH A SEGUINTE:
				 * SE O VALOR PARA LOCALIZAR FOR GREGORIAN CALENDAR E O CAMPO FOR TIMESTAMP, CONVERTE O CAMPO PARA CALENDAR
				 * SE O CAMPO FOR NULL, ENTÃO EH IGNORADO
				 * SE O CAMPO NÃO FOR NULL, ENTÃO CONFORME O TIPO DE COMPARACAO
				 * 		SE FOR EQUAL, ENTÃO COMPARA COM EQUALS
				 * 		SE FOR BEGIN OU END, ENTÃO LOCALIZA O VALOR NO INICIO OU FIM DA STRING
				 */
				if(value!=null && value instanceof GregorianCalendar)
					if(field_value!=null && field_value instanceof Timestamp){
						GregorianCalendar cal = Util.convDateCalendar( (Timestamp)field_value );
						if(cal.equals(value))
							return true;
						
					}
				// COMPARA SOMENTE SE O VALOR DO CAMPO NÃO FOR NULO
				if(field_value!=null){
					if(typeComp.equalsIgnoreCase(type)){
						if(field_value.equals(value))
							return true;
							
					}else if(typeComp.equals("begin") && value!=null){
						if(field_value.toString().indexOf(value.toString())==0)
							return true;
					
					}else if(typeComp.equals("begin_partial") && value!=null){
                        // This stops at the first row whose text sorts after the value and steps
                        // back one row, which assumes the rows are ordered by this field. With
                        // rows "A","C","E" and value "D", it stops on "E" (index 2) and leaves the
                        // pointer on "C" (index 1).
                        if(field_value.toString().compareTo(value.toString())>0){
                        	if(pointer>0)
                        		pointer--;
                            return true;
                        }
	
					}else if(typeComp.equals("end") && value!=null){
						if(field_value.toString().endsWith(value.toString()))
							return true;
						
					}else if(typeComp.equals("any")  && value!=null){
						if(field_value.toString().indexOf(value.toString())!=-1)
							return true;
					}
				}
				
				// A nested map is searched from its own start. On success the outer pointer stays
				// on the parent row and the nested pointer stays on the match.
				if(recursive && 
				   getRegister().get("subResultSetMap")!=null){
					ResultSetMap rsm = (ResultSetMap)getRegister().get("subResultSetMap");
					if(rsm.locate(field, value, restorePosition, recursive, options))
						return true;
				}
				
			}

			// SE CHEGOU AQUI EH PQ NAO EXISTE
			if(restorePosition)
				pointer = position;
			return false;

		} catch (Exception e) {
        	e.printStackTrace();
		}
		
		return false;

	}	
	
	/** NEXT - <b>INSTANCE</b>
	* Define o ponteiro para o proxímo ou final. Se a condição do next for valida, ela retorna TRUE, 
	* caso contrario ela retorna FALSE, para ser usado no while. 
	*/
	public boolean next() {
		// At the end this returns false without moving, so the pointer stays on the last row.
		try {

			// SE FOR A ULTIMA LINHA, ENTAO NAO EXISTE UMA PROXIMA
			if (pointer + 1 >= size())
				return false;

			// C.C.
			pointer++;
			return true;

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return false;
	}	
	
	/** PREVIOUS - <b>INSTANCE</b>
	* Define o ponteiro para o anterior. Se a condição do previous for valida, ela retorna TRUE, 
	* caso contrario ela retorna FALSE, para ser usado no while. 
	*/
	public boolean previous() {
		try {

			// SE FOR A PRIMEIRA LINHA, ENTAO NAO EXISTE UM ANTERIOR
			if (pointer == 0)
				return false;

			// C.C.
			pointer--;
			return true;

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return false;
	}	
	/** HAS MORE - <b>INSTANCE</b>
	* Retorna se na próxima posição existe algo (Elementos).
	*/
	public boolean hasMore() {
		try {

			return (pointer + 1 < size());

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return false;
	}	
	/** FIRST - <b>INSTANCE</b>
	* Define o ponteiro para o inicio.
	*/
	public boolean first() {
		try {

			// The pointer is set to 0 even when there are no rows.
			pointer = 0;
			return true;

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return false;
	}	
	/**
	 * posicion the record pointer in the result set before the first record
	 */
	public void beforeFirst() {
		try {

			pointer = -1;

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
	}	
	
	/** LAST - <b>INSTANCE</b>
	* Define o ponteiro para o final.
	* @return se foi possível posicionar ponteiro para o último indice
	*/
	public boolean last() {
		try {

			// With no rows this sets the pointer to -1, the same as beforeFirst.
			pointer = size() - 1;
			return true;

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return false;
	}	
	/**
	 * posicion the record pointer in the index requested 
	 * @throws ArrayIndexOutOfBoundsException if the index is out of range
	 */
	public void goTo(int pos) throws ArrayIndexOutOfBoundsException { 
		// -1 is accepted and is the same as beforeFirst.
		if(pos>=-1 && pos<size())
			pointer = pos;
		else
			throw new ArrayIndexOutOfBoundsException("Indice fora da faixa permitida!");
			
	}	
	
	/** GET STRING - Com CAP
	* Retornado o valor do coluna solicitada via String colunaName com o caractere informado escapado.
	* Em caso de erro retorna null.
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @param char caractere a ser escapado
	* @return Retorna o valor da columa solicitada
	*/	
	public String getStringWithScape(String field, char ch){
		try {
			String str = getString(field);
			return Util.getStringWithCaractereScape(str, ch);
			
		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return null;		
	}
	

	/** IS NULL - <b>INSTANCE</b>
	* Verifica se o valor da coluna na linha atual é nulo.
	* @return true se o valor for nulo
	*/
	public boolean isNull(String field) {
		try {

			// An absent column also counts as null, while a lookup error returns false.
			if(lines.get(pointer).get(field.toUpperCase())==null)
				return true;
			else
				return false;

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return false;
	}	

	/** GET STRING
	* Retornado o valor do coluna solicitada via String colunaName, se não houver valor retorna null 
	* e se houver erro retornara uma corrente/String vazia ("").
	* Datas, streams e bytes são convertidos em String
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @return Retorna o valor da columa solicitada
	*/
	public String getString(String field) {
		try {
			Object value = lines.get(pointer).get(field.toUpperCase());
			
			// Timestamp and Date are rendered as dd/MM/yyyy, which drops the time, and byte[] is
			// decoded with the platform default charset.
			if (value instanceof Timestamp || value instanceof Date) {
				return getDateFormat(field,"dd/MM/yyyy");				
			}else if(value instanceof Time){  
				return getDateFormat(field, "HH:mm:ss");
			}else if(value instanceof byte[]){
				return new String((byte[]) value); 
			}else if (value instanceof InputStream || value instanceof Clob) {
				// Reading consumes an InputStream, and line breaks are dropped, so "a\nb" comes
				// back as "ab".
				return getStreamToString(field.toUpperCase());
			} else {
				return (value != null ? value.toString() : null);
			}

		} catch (Exception e) {

			if (pointer < lines.size() && lines.get(pointer).get(field.toUpperCase())!=null)
				System.out.println("Error to access field " + field + " in object " + lines.get(pointer).get(field.toUpperCase()).getClass().getName());
			else
				System.out.println("Error to access field " + field);
			e.printStackTrace(System.out);
		}
		return "";
	}
	
	/**
	 * Retorna o valor do string convertido para o charset ISO-8859-1
	 * @param field
	 * @return
	 */
	public String getStringIso8859(String field, String valueDefault) {		
		try {
			String value = getString(field, valueDefault);
			// When the value is null the default is returned without conversion.
			return (value != null) ? Util.convertStringToCharSetIso8859_1(value) : valueDefault;			
		} 
		catch(Exception e) {
			e.printStackTrace(System.out);
		}
		
		return null;
	}	
	
	public String getString(String field, String valueDefault) {
		try {
			// The stored value is cast to String, so a non-String value such as an Integer returns
			// null instead of the default.
			String value = (String) lines.get(pointer).get(field.toUpperCase());
			return (value!=null) ? value : valueDefault;
		} 
		catch(Exception e) {
			e.printStackTrace(System.out);
		}
		
		return null;
	}
	
	/** GET INT
	* Retornado o valor do coluna solicitada via String colunaName, se não houver valor retorna 0 (zero) 
	* e se houver erro retornara 0 (zero).
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @return Retorna o valor da columa solicitada
	*/
	public int getInt(String field) {
		return getInt(field, 0);
	}

	/** GET INT
	* Retornado o valor do coluna solicitada via String colunaName, se não houver valor retorna o valor padrão 
	* e se houver erro retornara 0 (zero).
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @param defaultValue Valor para caso de inxistencia
	* @return Retorna o valor da columa solicitada
	*/
	public int getInt(String field, int defaultValue) {
		try {
			// Long is narrowed with intValue and wraps outside the int range. Types other than
			// Short, Long and Integer fail the cast, and any error returns 0 rather than the
			// default.
			Object fieldValue =lines.get(pointer).get(field.toUpperCase());

			if(fieldValue==null){
				return defaultValue;
			} 
			else{
				if (fieldValue instanceof Short) {
					return ((Short)fieldValue).intValue();
				}
				else if (fieldValue instanceof Long) {
					return ((Long)fieldValue).intValue();
				}
				else {
					return ((Integer)fieldValue);
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
		}

		return 0;
		
	}
	
	/** GET OBJECT
	* Retornado o Object do coluna solicitada via String colunaName, se não houver coluna com este nome 
	* ou se houver outro erro retornara null.
	* Utiliza os Mapas de Objetos internos a ResultsetMap
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @return Retorna o valor da columa solicitada
	*/
	public Object getObject(String field) {
		try {

			return lines.get(pointer).get(field.toUpperCase());

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return null;
	}

	/** GET STREAM TO STRING
	* Retornado o stream do coluna solicitada via String colunaName, se não houver coluna com este nome 
	* ou se houver outro erro retornara uma corrente/String vazia ("").
	* @param field  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @return Retorna o conteúdo do stream da columa solicitada
	*/
	public String getStreamToString(String field) {
		String retorno = "";
		try{
		
			Object value = lines.get(pointer).get(field.toUpperCase());
			BufferedReader in = new BufferedReader(value instanceof Clob ? ((Clob)value).getCharacterStream() : new InputStreamReader( (InputStream)value ));
			String linha = "";
			while((linha = in.readLine())!=null)
				retorno += linha;
			
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		
		return retorno;
	}
	
	/** GET FLOAT
	* Retornado o valor do coluna solicitada via String colunaName, se não houver valor 
	* ou se houver erro retornara 0 (zero).
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @return Retorna o valor da columa solicitada
	*/
	public float getFloat(String field) {
		try {
			Object fieldValue =lines.get(pointer).get(field.toUpperCase());
			if(fieldValue==null)
				return 0;
			else if(fieldValue instanceof BigDecimal)
				return ((BigDecimal)fieldValue).floatValue();
			else if(fieldValue instanceof Double)
				return ((Double)fieldValue).floatValue();
			else if(fieldValue instanceof Integer)
				return ((Integer)fieldValue).floatValue();
			else if (fieldValue instanceof Short) 
				return ((Short)fieldValue).intValue();
			else if (fieldValue instanceof Long)
				return ((Long)fieldValue).intValue();
			else
				return ((Float)fieldValue);
		}
		catch (Exception e) {
	        e.printStackTrace(System.out);
		}
		
		return 0;
	}

	/** GET DOUBLE
	* Retornado o valor do coluna solicitada via String colunaName, se não houver valor 
	* ou se houver erro retornara 0 (zero).
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @return Retorna o valor da columa solicitada
	*/
	public double getDouble(String field) {
		try {
			Object fieldValue =lines.get(pointer).get(field.toUpperCase());
			if(fieldValue==null){
				return 0;
			} 
			else if(fieldValue instanceof BigDecimal)
				return ((BigDecimal)fieldValue).doubleValue();
			else if(fieldValue instanceof Integer)
				return ((Integer)fieldValue).doubleValue();
			else if (fieldValue instanceof Short) 
				return ((Short)fieldValue).intValue();
			else if (fieldValue instanceof Long)
				return ((Long)fieldValue).intValue();
			else
				return ((Number)fieldValue).doubleValue();
		}
		catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return 0;
	}
	
	/** GET TimeStamp
	* Retornado o valor do coluna solicitada via String colunaName, se não houver valor 
	* ou se houver erro retornara null.
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @return Retorna o valor da columa solicitada
	*/
	public Timestamp getTimestamp(String field) {
		try {
			Object value = lines.get(pointer).get(field.toUpperCase());
			// java.sql.Date is tested first. Any other java.util.Date, including a stored
			// Timestamp, is rebuilt from getTime(), so the result is a new object and precision
			// below a millisecond is lost.
			if (value instanceof Date){  
				return new Timestamp(((Date)value).getTime()); 
			}else if (value instanceof java.util.Date){
				return new Timestamp(((java.util.Date)value).getTime()); 
			}else {
				return (Timestamp) value;
			}
		} catch (Exception e) {

        	e.printStackTrace(System.out);
		}
		return null;
	}

	/** GET GREGORIAN CALENDAR
	* Retornado o valor do coluna solicitada via String colunaName, se não houver valor 
	* ou se houver erro retornara null.
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @return Retorna o valor da columa solicitada
	*/
	public GregorianCalendar getGregorianCalendar(String field) {
		try {
			Object value = lines.get(pointer).get(field.toUpperCase());
			if(value==null){
				return null;
			}else if (value instanceof Date){  
				GregorianCalendar date =  new GregorianCalendar();
				date.setTimeInMillis(((Date)value).getTime());
				return date;
			}else if (value instanceof java.util.Date){
				GregorianCalendar date =  new GregorianCalendar();
				date.setTimeInMillis(((java.util.Date)value).getTime());
				return date;
			}else{ 
				GregorianCalendar date =  new GregorianCalendar();
				date.setTimeInMillis(((Timestamp)value).getTime());
				return date;
			}
		} catch (Exception e) {

        	e.printStackTrace(System.out);
		}
		return null;
	}

	/** GET DATE
	* Retornado o valor do coluna solicitada via String colunaName no formato da máscara solicitada, 
	* se não houver valor ou se houver erro retornara null.
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @param mask  Um valor do tipo String, que é a máscara de conversão da DATA
	* @return Retorna o valor da columa solicitada no formato da máscara solicitada
	*/
	public String getDateFormat(String field, String mask) {

		try {
			// Time is tested before java.util.Date, and a value that is not a date fails the cast
			// and returns null.
			Object value = lines.get(pointer).get(field.toUpperCase());
			if(value==null) {
				return null;
			}else if(value instanceof Time){
				return new SimpleDateFormat(mask).format((Time)value);        
			}else if (value instanceof java.util.Date){
				return new SimpleDateFormat(mask).format((java.util.Date)value);
			}else if(lines.get(pointer).get(field.toUpperCase()) instanceof Date){
				return new SimpleDateFormat(mask).format((Date)value); 
			}else{
				return new SimpleDateFormat(mask).format((Timestamp)value);
			}

		} catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return null;
	}
	
	/** GET DATE
	* Retornado o valor do coluna solicitada via String colunaName no formato da máscara solicitada, 
	* se não houver valor retorna o valor padrão e se houver erro retornara null.
	* @param nmField  Um valor do tipo String, que indica o nome da column, ela é Case Insensitive.
	* @param mask  Um valor do tipo String, que é a máscara de conversão da DATA
	* @return Retorna o valor da columa solicitada no formato da máscara solicitada
	*/
	public String getDateFormat(String field, String mask, String defaultValue) {

		// A null value gives the default here, whereas the two-argument form returns null.
		try {
			Object value = lines.get(pointer).get(field.toUpperCase());
			if(value==null) {
				return defaultValue;
			}else if (value instanceof java.util.Date){
				return new SimpleDateFormat(mask).format((java.util.Date)value);
			}else if (value instanceof Date){
				return new SimpleDateFormat(mask).format((java.sql.Date)value);
			}else {
				return new SimpleDateFormat(mask).format((Timestamp)value);
			}
		}
		catch (Exception e) {
        	e.printStackTrace(System.out);
		}
		return null;
	}
	
	
	public String toString() {
		String out = "";
		try {

			for (int i = 0; i <lines.size(); i++) {
				HashMap<String, Object> hm = lines.get(i);
				out += "line " + (i+1) +": " + hm + "\n";
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		
		return (out.equals("")) ? "nenhuma coluna" : out;
	}

	public ArrayList<HashMap<String, Object>> getColumns(){
		return columns;
	}

	/**
	 * Names come from the keys of the first row, not from columns, and are sorted alphabetically.
	 * With no rows the list is empty.
	 */
	public ArrayList<String> getColumnNames(){
		ArrayList<String> labels = new ArrayList<String>();
		if(lines.size()>0){
			HashMap<String, Object> register = lines.get(0);
			Set<?> keyset = register.keySet();

			for(Iterator<?> it=keyset.iterator(); it.hasNext(); ){
				labels.add((String)it.next());
			}
		}
		
		Collections.sort(labels);
		return labels;
	}

	/**
	 * Retorna um ResultsetMap do conteuo de arquivo Byte recebido
	 * @param content - byte[] do aquivo a ser tranformado
	 * @param separator - separador do arquivo 
	 * @param titleLine - true se possui linha de tutulo e false se não contem
	 * @return
	 */
	public static ResultSetMap getResultsetMapFromByte(byte[] content, String separator, boolean titleLine) {
		try {
			
			String line = "";
			ResultSetMap rsm = new ResultSetMap();
			StringTokenizer token=null;
			HashMap<String, Object> register = null;
			int counter = 0;
			
			// The loop runs one step past the last byte so that a final line without a newline is
			// still flushed. Every byte is cast to a char on its own, and the blank segment
			// between \r and \n is skipped.
			for(int l=0; l<=content.length; l++){
				if(l<content.length && (char)content[l] != '\n' && (char)content[l] != '\r'){
					line += (char)content[l];
				}
				else if(line==null || line.equals("")) { // PULA LINHA EM BRANCO
					continue;
				}					
				else {
					
					// TROCA ASPAS POR ESPACOS
					line = line.replaceAll("\"", " ");
					
					// TRATA MULTIPLOS SEPARADORES
					while (line.indexOf(separator+separator) >=0) {		
						// StringTokenizer skips empty tokens, so a space is inserted to keep an
						// empty field's position. The loop is needed because replace does not
						// overlap: ";;;" becomes "; ;;" and then "; ; ;".
						line = line.replace(separator+separator, separator+" "+separator);
					}
					
					token = new StringTokenizer(line, separator);
					register = new HashMap<String, Object>();
					
					if (counter == 0) {
						if(titleLine){
							while (token.hasMoreTokens()) {
								String t = token.nextToken().trim().toUpperCase();						
								
								HashMap<String, Object> column =  new HashMap<String, Object>();
								column.put("name", t);
								rsm.columns.add(column);
							}
							counter++;
							// VAI PARA PROXIMA LINHA IGNORANDO A ATUALIZAÇÃO DO REGISTRO (COMO TUTULO)
							line = "";
							continue;
						}else{
							// Without a title line, columns are named "0","1",... from the first
							// line's token count. Extra tokens on later lines are dropped, and
							// fields missing from a line are left absent from its row.
							for(int i=0; i<token.countTokens(); i++){
								HashMap<String, Object> column =  new HashMap<String, Object>();
								column.put("name", String.valueOf(i));								
								rsm.columns.add(column);
							}								
						}
					}
					
					for(int col = 0; token.hasMoreTokens() && col<rsm.columns.size(); col++){
						String temp = token.nextToken().trim();
						register.put(rsm.columns.get(col).get("name").toString(), temp);
					}
					
					rsm.addRegister(register);
					counter++;
					// REINICIA AO FINAL DA LINHA
					line="";
				}
			} 
				
			return rsm;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}	
	
	/** RECEBE O NOME DE UM FILE E SE PREENCHE CONFORME O VALOR SEPARADO PELO SEPARADOR INFORMADO
	* Preenche o ResultSetMap a partir de um arquivo CSV
	* @param file - caminho do arquivo
	* @param separator - separador do arquivo
	* @param titleLine - true se possui linha de titulo e false se não contem
	* @return Retorna o ResultSetMap preenchido ou null em caso de erro
	*/
	public static ResultSetMap getResultsetMapFromCSVFile(String file, String separator, boolean titleLine) {
		try {
			
			// Columns built from files carry only "name", never "size" or "type".
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			String line = "";
			ResultSetMap rsm = new ResultSetMap();
			StringTokenizer token=null;
			HashMap<String, Object> register = null;
			int counter = 0;
			
			// RandomAccessFile.readLine maps each byte to one char. Unlike the byte version, an
			// empty line is not skipped and adds an empty row.
			while( (line=raf.readLine())!=null ){
				
				// TROCA ASPAS POR ESPACOS
				line = line.replaceAll("\"", " ");
				
				// TRATA MULTIPLOS SEPARADORES
				while (line.indexOf(separator+separator) >=0) {		
					line = line.replace(separator+separator, separator+" "+separator);
				}
				
				token = new StringTokenizer(line, separator);
				register = new HashMap<String, Object>();
				
				if (counter == 0) {
					if(titleLine){
						while (token.hasMoreTokens()) {
							String t = token.nextToken().trim().toUpperCase();						

							HashMap<String, Object> column =  new HashMap<String, Object>();
							column.put("name", t);
							rsm.columns.add(column);
						}
						counter++;
						continue;
					}else{
						for(int i=0; i<token.countTokens(); i++){
							HashMap<String, Object> column =  new HashMap<String, Object>();
							column.put("name", String.valueOf(i));								
							rsm.columns.add(column);
						}								
					}
				}
				
				int col = 0;
				while(token.hasMoreTokens() && col<rsm.columns.size()){
					String temp = token.nextToken().trim();
					register.put(rsm.columns.get(col).get("name").toString(), temp);
					col++;
				}
				rsm.addRegister(register);
				counter++;
			}
			
			raf.close();
			return rsm;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public static HashMap<String, Object> getLineHashMap(ResultSet rs) throws SQLException{
		return getLineHashMap(rs, rs.getMetaData());
	}

	private static HashMap<String, Object> getLineHashMap(ResultSet rs, ResultSetMetaData rsmd) throws SQLException{
		HashMap<String, Object> register = new HashMap<String, Object>(); 

		for(int i=1; i <= rsmd.getColumnCount(); i++){
			// Each value is read by column label and stored under the upper-cased label, so every
			// getter upper-cases its field name to match. BLOB and LONGVARBINARY values that are
			// not null are re-read with getString, so those rows hold text rather than a driver
			// object.
			Object value = rs.getObject(rsmd.getColumnLabel(i));
			String nmColumn = rsmd.getColumnLabel(i).toUpperCase();
			
			if (rsmd.getColumnType(i)==Types.BLOB || rsmd.getColumnType(i)==Types.LONGVARBINARY) {
				if (value!=null)
					value = rs.getString(nmColumn);
				register.put(nmColumn, value);			
			}else{
				// Null INTEGER and SMALLINT columns become 0, so isNull returns false for them and
				// getInt never falls back to its default. Longs that fit in an int and all Shorts
				// become Integer: Long 5 is stored as Integer 5, while Long 3000000000 stays a
				// Long.
				if(value==null && (rsmd.getColumnType(i)==Types.INTEGER || rsmd.getColumnType(i)==Types.SMALLINT)){
					register.put(nmColumn, new Integer(0));
				}else if(value instanceof Long && (Long)value == ((Long)value).intValue()){
					register.put(nmColumn, new Integer(((Long)value).intValue()));
				}else if(value instanceof Short){
					register.put(nmColumn, new Integer(((Short)value).intValue()));
				}else
					register.put(nmColumn, value);
			}
		}		
		
		return register;
	}

	
	public String getStream() {
		String out = "{";
		out += "pointer: " + pointer;
		out += ",columns:" + Jso.getStream(columns);
		out += ",lines:[";
		
		try {

			for (int i = 0; i <lines.size(); i++) {
				HashMap<String, Object> hm = lines.get(i);
				out += (i>0 ? "," : "") + Jso.getStream(hm);
			}
			
			out += "]}";
			
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		
		return (out.equals("")) ? "nenhuma coluna" : out;
	}

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    
    public int getOffset() {
        return offset;
    }
    
    public void setOffset(int offset) {
        this.offset = offset;
    }
    
    public int getLimit() {
        return limit;
    }
    
    public void setLimit(int limit) {
        this.limit = limit;
    }
    
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

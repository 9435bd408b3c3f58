package sol.dao;

import java.sql.Types;
import java.util.ArrayList;

import sol.util.Util;

/**
 * A single criterion for a generated WHERE clause. It holds a column, a comparison type, a value,
 * the java.sql.Types of the column, and how it joins the previous criterion.
 */
public class ItemComparator {

	public static final int EQUAL = 1;

	public static final int LIKE = 2;

	public static final int LIKE_BEGIN = 3;

	public static final int LIKE_END = 4;

	public static final int LIKE_ANY = 5;

	public static final int GREATER = 6;

	public static final int GREATER_EQUAL = 7;

	public static final int MINOR = 8;

	public static final int MINOR_EQUAL = 9;

	public static final int DIFFERENT = 10;

	public static final int ISNULL = 11;

	public static final int IN = 12;

	public static final int NOTISNULL = 13;

	public static final int NOTIN = 14;

	/**
	 * AND and OR reuse the numbers 1 and 2 of EQUAL and LIKE. They form a separate set that is
	 * read only through relation.
	 */
	public static final int AND = 1;

	public static final int OR = 2;

	/** Column name. */
	protected String resultColumn;

	/** Table column name or string expression. */
	protected String column;

	/** Value to compare. */
	protected String value;

	/** Comparation operation. */
	protected int typeComparation;

	/** Column type. */
	protected int typeColumn;

	/** Ignore upper case. */
	protected boolean ignoreCase;

	/** Relation between criterios. */
	protected int relation;

	/** Diacritics action. */
	private int diacritic;

	/** Don't consider diacritic. */
	public static final int DIACRITIC_NONE = 0;

	/** Automatic diacritics treatment. */
	public static final int DIACRITIC_AUTO = 1;

	/** Especified diacritic using SQL collate statement. */
	public static final int DIACRITIC_COLLATE = 2;

	/** Especified translation using SQL translate statement. */
	public static final int DIACRITIC_TRANSLATE = 3;

	public ItemComparator() {
	}

	public ItemComparator(String column, String value, int typeComparation, int typeColumn) {
		setColumn(column);
		setValue(value);
		setTypeComparation(typeComparation);
		setTypeColumn(typeColumn);
		// resultColumn drops everything up to the first dot, so "a.name" gives "name" and "s.t.c"
		// gives "t.c".
		setResultColumn(column.indexOf(".") == -1 ? new String(column) : column.substring(column.indexOf(".") + 1));
		setIgnoreCase(true);
		setRelation(AND);
		setDiacritic(DIACRITIC_NONE);
	}

	public ItemComparator(String column, String resultColumn, String value, int typeComparation, int typeColumn) {
		setColumn(column);
		setValue(value);
		setTypeComparation(typeComparation);
		setTypeColumn(typeColumn);
		// A null or blank resultColumn falls back to the name derived from column.
		setResultColumn(resultColumn != null && !resultColumn.trim().equals("") ? resultColumn.trim() : column.indexOf(".") == -1 ? new String(column) : column.substring(column.indexOf(".") + 1));
		setIgnoreCase(true);
		setRelation(AND);
		setDiacritic(DIACRITIC_NONE);
	}

	public ItemComparator(String column, String resultColumn, String value, int typeComparation, int typeColumn, boolean ignoreCase) {
		setColumn(column);
		setValue(value);
		setTypeComparation(typeComparation);
		setTypeColumn(typeColumn);
		setResultColumn(resultColumn != null && !resultColumn.trim().equals("") ? resultColumn.trim() : column.indexOf(".") == -1 ? new String(column) : column.substring(column.indexOf(".") + 1));
		setIgnoreCase(ignoreCase);
		setRelation(AND);
		setDiacritic(DIACRITIC_NONE);
	}

	public ItemComparator(String column, String resultColumn, String value, int typeComparation, int typeColumn, boolean ignoreCase, int relation) {
		setColumn(column);
		setValue(value);
		setTypeComparation(typeComparation);
		setTypeColumn(typeColumn);
		setResultColumn(resultColumn != null && !resultColumn.trim().equals("") ? resultColumn.trim() : column.indexOf(".") == -1 ? new String(column) : column.substring(column.indexOf(".") + 1));
		setIgnoreCase(ignoreCase);
		setRelation(relation);
		setDiacritic(DIACRITIC_NONE);
	}

        public ItemComparator(String column, String resultColumn, String value, int typeComparation, int typeColumn, boolean ignoreCase, int relation, int diacritic) {
		setColumn(column);
		setValue(value);
		setTypeComparation(typeComparation);
		setTypeColumn(typeColumn);
		setResultColumn(resultColumn != null && !resultColumn.trim().equals("") ? resultColumn.trim() : column.indexOf(".") == -1 ? new String(column) : column.substring(column.indexOf(".") + 1));
		setIgnoreCase(ignoreCase);
		setRelation(relation);
		setDiacritic(diacritic);
	}

	/**
	 * Sets the type column.
	 * @param typeColumn
	 *            The typeColumn to set.
	 */
	public void setTypeColumn(int typeColumn) {
		this.typeColumn = typeColumn;
	}

	/**
	 * Gets the type column.
	 *
	 * @return Returns the typeColumn.
	 */
	public int getTypeColumn() {
		return this.typeColumn;
	}

	/**
	 * Sets the result column.
	 *
	 * @param resultColumn
	 *            The resultColumn to set.
	 */
	public void setResultColumn(String resultColumn) {
		this.resultColumn = resultColumn;
	}

	/**
	 * Sets the search column.
	 *
	 * @param column
	 *            The column to set.
	 */
	public void setColumn(String column) {
		this.column = column;
	}

	/**
	 * Sets the value to search.
	 *
	 * @param value
	 *            The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Sets the type comparation.
	 *
	 * @param typeComparation
	 *            The typeComparation to set.
	 */
	public void setTypeComparation(int typeComparation) {
		this.typeComparation = typeComparation;
	}

	/**
	 * Sets whether the objects ignore the case.
	 *
	 * @param ignoreCase
	 *            The isIgnoreCase to set.
	 */
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	/**
	 * Checks if is ignore case.
	 *
	 * @return Returns the isIgnoreCase.
	 */
	public boolean isIgnoreCase() {
		return this.ignoreCase;
	}

	/**
	 * Gets the result column.
	 *
	 * @return Returns the resultColumn.
	 */
	public String getResultColumn() {
		return this.resultColumn;
	}

	/**
	 * Gets the search column.
	 *
	 * @return Returns the column.
	 */
	public String getColumn() {
		return this.column;
	}

	/**
	 * Gets the value to search.
	 *
	 * @return Returns the value.
	 */
	public String getValue() {
		// IN and NOT IN values are pipe-separated, so "1|2|3" is returned as "1,2,3".
		if (typeComparation == IN || typeComparation == NOTIN)
			return value.replaceAll("\\|", ",");
		else
			return this.value;
	}

	/**
	 * Sets the relation between this and the previous created item comparator.
	 *
	 * @param relation
	 *            The relation, AND or OR.
	 */
	public void setRelation(int relation) {
		this.relation = relation;
	}

	/**
	 * Gets the relation between this and the previous created item comparator.
	 *
	 * @return relation
	 */
	public int getRelation() {
		return this.relation;
	}

	/**
	 * Sets the method of diacritics treatment.
	 *
	 * @param diacritic
	 *            The method used to diacritics treatment.
	 *
	 * @see #DIACRITIC_NONE
	 * @see #DIACRITIC_AUTO
	 * @see #DIACRITIC_COLLATE
	 * @see #DIACRITIC_TRANSLATE
	 */
	public void setDiacritic(int diacritic) {
		this.diacritic = diacritic;
	}

	/**
	 * Gets the method of diacritics treatment.
	 *
	 * @return Diacritic constant.
	 *
	 * @see #DIACRITIC_NONE
	 * @see #DIACRITIC_AUTO
	 * @see #DIACRITIC_COLLATE
	 * @see #DIACRITIC_TRANSLATE
	 */
	public int getDiacritic() {
		return this.diacritic;
	}

	/**
	 * Gets the value to sql.
	 *
	 * @return Returns the value to sql.
	 */
	public String getValueToSql() {
		// CHAR, VARCHAR, DATE and TIMESTAMP columns yield a placeholder that the caller binds.
		// Every other type has its value inlined as text into the SQL.
		String value = getValue();
		switch (typeColumn) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.DATE:
			case Types.TIMESTAMP:
				return "?";
			default:
				return value;
		}
	}

	/**
	 * Gets the type comparation.
	 *
	 * @return Returns the typeComparation.
	 */
	public int getTypeComparation() {
		return this.typeComparation;
	}

	/**
	 * Return <code>true</code> if the value is a well formatted integer.
	 *
	 * @return <code>true</code> if the value can be parsed as an integer.
	 */
	public boolean isWellFormattedIntegerValue() {
		// A null or non-numeric value gives false.
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception err) {
			return false;
		}
	}

	/**
	 * Return <code>true</code> if the value is a well formatted integer.
	 *
	 * @param value
	 *            the value to check if is well formatted.
	 * @return <code>true</code> if the value can be parsed as an integer.
	 */
	public static boolean isWellFormattedIntegerValue(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception err) {
			return false;
		}
	}

	/**
	 * Return <code>true</code> if the value is a well formatted float.
	 *
	 * @return <code>true</code> if the value can be parsed as a float.
	 */
	public boolean isWellFormattedFloatValue() {
		try {
			// Anything Float.parseFloat accepts counts as valid, such as "1e3" or "NaN".
			Float.parseFloat(value);
			return true;
		} catch (Exception err) {
			return false;
		}
	}

	/**
	 * Return <code>true</code> if the value is a well formatted float.
	 *
	 * @param value
	 *            the value to check if is well formatted.
	 * @return <code>true</code> if the value can be parsed as a float.
	 */
	public static boolean isWellFormattedFloatValue(String value) {
		try {
			Float.parseFloat(value);
			return true;
		} catch (Exception err) {
			return false;
		}
	}

	/**
	 * Return <code>true</code> if the value is a well formatted date.
	 *
	 * @return <code>true</code> if the value can be converted to a date.
	 * @see Util#stringToCalendar(String)
	 */
	public boolean isWellFormattedDateValue() {
		return Util.stringToCalendar(value) != null;
	}

	/**
	 * Return <code>true</code> if the value is a well formatted date.
	 *
	 * @param value
	 *            the value to check if is well formatted.
	 * @return <code>true</code> if the value can be converted to a date.
	 * @see Util#stringToCalendar(String)
	 */
	public static boolean isWellFormattedDateValue(String value) {
		return Util.stringToCalendar(value) != null;
	}

	/**
	 * Returns the operator comparation.
	 *
	 * @return Returns the operator.
	 */
	public String getOperatorComparation() {
		switch (typeComparation) {
			case EQUAL:
				return "=";
			case LIKE:
			case LIKE_BEGIN:
			case LIKE_END:
			case LIKE_ANY:
				return "LIKE";
			case GREATER:
				return ">";
			case GREATER_EQUAL:
				return ">=";
			case MINOR:
				return "<";
			case MINOR_EQUAL:
				return "<=";
			case DIFFERENT:
				return "<>";
			case ISNULL:
				return "IS NULL";
			case IN:
				// For IN and NOT IN this returns the whole parenthesized list rather than the
				// operator alone, unlike the static variant.
				return " IN (" + getValue() + ")";
			case NOTISNULL:
				return "IS NOT NULL";
			case NOTIN:
				return " NOT IN (" + getValue() + ")";
			default:
				return null;
		}
	}

	/**
	 * Returns the operator comparation.
	 *
	 * @return Returns the operator.
	 */
	public static String getOperatorComparation(int typeComparation) {
		switch (typeComparation) {
			case EQUAL:
				return "=";
			case LIKE:
			case LIKE_BEGIN:
			case LIKE_END:
			case LIKE_ANY:
				return "LIKE";
			case GREATER:
				return ">";
			case GREATER_EQUAL:
				return ">=";
			case MINOR:
				return "<";
			case MINOR_EQUAL:
				return "<=";
			case DIFFERENT:
				return "<>";
			case ISNULL:
				return "IS NULL";
			case IN:
				return "IN";
			case NOTISNULL:
				return "NOT (column IS NULL)";
			case NOTIN:
				return "NOT IN";
			default:
				return null;
		}
	}

	/**
	 * Gets the value with percents like information to sql.
	 *
	 * @return Returns the value to sql.
	 */
	public String getValueWithPercentsLike() {
		// The trimmed value is stored back into the field, so later getValue calls also see it
		// trimmed. For example, " ab " with LIKE_ANY gives "%ab%".
		value = value.trim();
		switch (typeComparation) {
			case LIKE:
				return value;
			case LIKE_BEGIN:
				return value + "%";
			case LIKE_ANY:
				return "%" + value + "%";
			case LIKE_END:
				return "%" + value;
			default:
				return null;
		}
	}

	/**
	 * Gets the value with percents like information to sql.
	 *
	 * @return Returns the value to sql.
	 */
	public static String getValueWithPercentsLike(int typeComparation, String value) {
		// The static variant trims only its local copy.
		value = value.trim();
		switch (typeComparation) {
			case LIKE:
				return value;
			case LIKE_BEGIN:
				return value + "%";
			case LIKE_ANY:
				return "%" + value + "%";
			case LIKE_END:
				return "%" + value;
			default:
				return null;
		}
	}

	public String getValueWithPercentsLike(int typeComparation) {
		value = value.trim();
		switch (typeComparation) {
			case LIKE:
				return value;
			case LIKE_BEGIN:
				return value + "%";
			case LIKE_ANY:
				return "%" + value + "%";
			case LIKE_END:
				return "%" + value;
			default:
				return null;
		}
	}

	/**
	 * Verifies if the operator is like.
	 *
	 * @return <code>true</code> if the operator is like or <code>false</code>
	 *         otherwise.
	 */
	public boolean isOperatorLike() {
		if (typeComparation == LIKE || typeComparation == LIKE_BEGIN || typeComparation == LIKE_END || typeComparation == LIKE_ANY) {
			return true;
		}
		return false;
	}

	/**
	 * Verifies if the column is string type.
	 *
	 * @return <code>true</code> if the columnn is string or <code>false</code>
	 *         otherwise.
	 */
	public boolean isColumnSizeable() {
		// Only CHAR and VARCHAR count as sizeable, and DATE or numeric types do not.
		if (typeColumn == Types.CHAR || typeColumn == Types.VARCHAR) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the string comparation parameter.
	 *
	 * @return Returns the string comparation parameter.
	 */
	public String getStringComparationParameter() {
		switch (typeComparation) {
			case EQUAL:
				return column + " = " + getValueToSql();
			case LIKE:
			case LIKE_BEGIN:
			case LIKE_END:
			case LIKE_ANY:
                                // With ignoreCase, both sides are wrapped in UPPER. COLLATE uses
                                // PT_BR and TRANSLATE strips accents from the column before an
                                // iLIKE. DIACRITIC_NONE and DIACRITIC_AUTO both produce a plain
                                // LIKE here.
                                String strColumn = (ignoreCase ? "UPPER(" + column + ")" : column);
                                String strValue = (ignoreCase ? "UPPER(?)" : "?");
                                String str = (
                                    diacritic == DIACRITIC_COLLATE
                                    ? "(" + strColumn + " COLLATE PT_BR LIKE " + strValue + ")"
                                    : diacritic==DIACRITIC_TRANSLATE
                                    ? "TRANSLATE("+strColumn+", 'áéíóúàèìòùãõâêîôûäëïöüçÁÉÍÓÚÀÈÌÒÙÃÕÂÊÎÔÛÄËÏÖÜÇ', 'aeiouaeiouaoaeiouaeioucAEIOUAEIOUAOAEIOUAEIOUC') iLIKE " + strValue
                                    : strColumn + " LIKE " + strValue
                                );
                                return str;
			case GREATER:
				return column + " > " + getValueToSql();
			case GREATER_EQUAL:
				return column + " >= " + getValueToSql();
			case MINOR:
				return column + " < " + getValueToSql();
			case MINOR_EQUAL:
				return column + " <= " + getValueToSql();
			case DIFFERENT:
				return column + " <> " + getValueToSql();
			case ISNULL:
				return column + " IS NULL";
			case NOTISNULL:
				return "NOT (" + column + " IS NULL)";
			case IN:
				// Each comma-separated item becomes one placeholder, so "1|2|3" gives "?,?,?" and
				// the caller must bind three values.
				return column + " IN (" + getValue().replaceAll("[^,]+", "?") + ")";
			case NOTIN:
				return column + " NOT IN (" + getValue().replaceAll("[^,]+", "?") + ")";
			default:
				return null;
		}

	}

	/**
	 * Gets the string comparation parameter.
	 *
	 * @return Returns the string comparation parameter.
	 */
	public String getStringComparationParameter(int typeComparation) {
		// The type passed in overrides the stored one, and scalar comparisons always use a
		// placeholder whatever the column type. IN and NOT IN inline the value list directly, and
		// diacritic handling is not applied.
		switch (typeComparation) {
			case EQUAL:
				return column + " = ?";
			case LIKE:
			case LIKE_BEGIN:
			case LIKE_END:
			case LIKE_ANY:
				if (ignoreCase)
					return "UPPER(" + column + ") LIKE UPPER(?)";
				else
					return column + " LIKE ?";
			case GREATER:
				return column + " > ?";
			case GREATER_EQUAL:
				return column + " >= ?";
			case MINOR:
				return column + " < ?";
			case MINOR_EQUAL:
				return column + " <= ?";
			case DIFFERENT:
				return column + " <> ?";
			case ISNULL:
				return column + " IS NULL";
			case NOTISNULL:
				return "NOT (" + column + " IS NULL)";
			case IN:
				return column + " IN (" + getValue() + ")";
			case NOTIN:
				return column + " NOT IN (" + getValue() + ")";
			default:
				return null;
		}
	}

	/**
	 * Returns the operator comparation.
	 *
	 * @param typeComparation
	 *            operation type.
	 * @return Returns the operator.
	 */
	public static String getOperatorComparationOfType(int typeComparation) {
		switch (typeComparation) {
			case EQUAL:
				return "=";
			case LIKE:
			case LIKE_BEGIN:
			case LIKE_END:
			case LIKE_ANY:
				return "LIKE";
			case GREATER:
				return ">";
			case GREATER_EQUAL:
				return ">=";
			case MINOR:
				return "<";
			case MINOR_EQUAL:
				return "<=";
			case DIFFERENT:
				return "<>";
			case ISNULL:
				return "IS NULL";
			case IN:
				return "IN";
			case NOTISNULL:
				return "NOT (column IS NULL)";
			case NOTIN:
				return "NOT IN";
			default:
				return null;
		}
	}

	@Override
	public String toString() {
		// IN and NOT IN skip the trailing value because the operator text already holds the list.
		return "{" + getColumn() + " " + getOperatorComparation() + ((typeComparation == IN || typeComparation == NOTIN) ? "" : (" " + getValue())) + "}";
	}

	/**
	 * Strings are copied into a new ItemComparator without calling super.clone, so a subclass
	 * instance clones to the base type.
	 */
	@Override
	public Object clone() {
		ItemComparator item = new ItemComparator();
		item.setColumn(this.column == null ? null : new String(this.column));
		item.setResultColumn(this.resultColumn == null ? null : new String(this.resultColumn));
		item.setIgnoreCase(this.ignoreCase);
		item.setTypeColumn(this.typeColumn);
		item.setTypeComparation(this.typeComparation);
		item.setValue(this.value == null ? null : new String(this.value));
		item.setRelation(this.relation);
		item.setDiacritic(this.diacritic);
		return item;
	}

	/**
	 * Encontra um item comparator pelo nome da coluna.
	 *
	 * @param criterios
	 * @param nmColumn
	 * @return ItemComparator
	 */
	public static ItemComparator getItemComparatorByColumn(ArrayList<ItemComparator> criterios, String nmColumn) {
		// A null list gives null. The first match is compared case-insensitively, and items with a
		// null column are skipped.
		for(int i=0; criterios!=null && i<criterios.size(); i++) {
			ItemComparator item = criterios.get(i);
			if (item.getColumn()!=null && item.getColumn().equalsIgnoreCase(nmColumn))
				return item;
		}
		return null;
	}

	/**
	 * Encontra item comparator pelo nome da coluna.
	 *
	 * @param criterios
	 * @param nmColumn
	 * @return int
	 */
	public static int getIndexItemComparatorByColumn(ArrayList<ItemComparator> criterios, String nmColumn) {
		// This follows the same matching rules and returns -1 when nothing matches.
		for(int i=0; criterios!=null && i<criterios.size(); i++) {
			ItemComparator item = criterios.get(i);
			if (item.getColumn()!=null && item.getColumn().equalsIgnoreCase(nmColumn))
				return i;
		}
		return -1;
	}
}

/*
 * Pretty-prints SQL text using the imported SqlFormatter library's default settings.
 */
package sol.util;

import com.github.vertical_blank.sqlformatter.SqlFormatter;

public class SQLFormatter {

	public String prettyPrint(String sql) {
		return SqlFormatter.format(sql);
	}

}

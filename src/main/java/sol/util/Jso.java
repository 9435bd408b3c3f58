package sol.util;

import com.google.gson.Gson;

public class Jso {

	/**
	 * Retorna o valor como texto JSON
	 */
	public static String getStream(Object value) {
		return new Gson().toJson(value);
	}

}

/*
 * Carries a status code, a message and a map of named objects; the four-argument constructor adds
 * one entry at creation.
 */
package sol.util;

import java.util.HashMap;

public class Result {

	private int code;
	private String message;
	private HashMap<String, Object> objects = new HashMap<String, Object>();

	public Result(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public Result(int code, String message, String key, Object value) {
		this(code, message);
		addObject(key, value);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The live map is returned, so callers' changes alter this Result.
	 */
	public HashMap<String, Object> getObjects() {
		return objects;
	}

	/**
	 * Putting an existing key replaces its earlier value.
	 */
	public void addObject(String key, Object value) {
		objects.put(key, value);
	}

}

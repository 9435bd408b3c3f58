/*
 * Carries one record of a user's access to an object: the object, the user, when it happened, a
 * description, and an integer result with its text. It is the type passed to
 * LogServices.registerLog for access logging.
 */
package sol.security;

import java.util.GregorianCalendar;

public class LogAccessObject {
	
	private Object object;
	private User user;
	private GregorianCalendar accessDate;
	private String accessDescription;
	private int result;
	private String resultDescription;
	
	/**
	 * Stores each argument reference as given, with no checks, so null values are kept.
	 */
	public LogAccessObject(Object object, User user,
		                   GregorianCalendar accessDate, String accessDescription,
			  	           int result, String resultDescription) {
		this.object = object;
		this.user = user;
		this.accessDate = accessDate;
		this.accessDescription = accessDescription;
		this.result = result;
		this.resultDescription = resultDescription;
	}

	/**
	 * Returns the stored calendar instance itself, so changing it through this reference also
	 * changes the record.
	 */
	public GregorianCalendar getAccessDate() {
		return accessDate;
	}

	public void setAccessDate(GregorianCalendar accessDate) {
		this.accessDate = accessDate;
	}

	public String getAccessDescription() {
		return accessDescription;
	}

	public void setAccessDescription(String accessDescription) {
		this.accessDescription = accessDescription;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getResultDescription() {
		return resultDescription;
	}

	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
}

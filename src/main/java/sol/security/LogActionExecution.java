/*
 * Carries one record of a user executing an action: the action, the user, when it ran, a
 * description, and an integer result with its text. LogServices.registerLog takes it for logging,
 * and getLogOfExecutionActions returns arrays of it.
 */
package sol.security;

import java.util.GregorianCalendar;

public class LogActionExecution {
	
	private Action action;
	private User user;
	private GregorianCalendar executionDate;
	private String executionDescription;
	private int result;
	private String resultDescription;
	
	/**
	 * Stores each argument reference as given, with no checks or copies.
	 */
	public LogActionExecution(Action action, User user,
						      GregorianCalendar executionDate, String executionDescription,
						      int result, String resultDescription) {
		this.action = action;
		this.user = user;
		this.executionDate = executionDate;
		this.executionDescription = executionDescription;
		this.result = result;
		this.resultDescription = resultDescription;
	}
	
	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Returns the stored calendar instance, not a copy, so changes to it alter this record.
	 */
	public GregorianCalendar getExecutionDate() {
		return executionDate;
	}

	public void setExecutionDate(GregorianCalendar executionDate) {
		this.executionDate = executionDate;
	}

	public String getExecutionDescription() {
		return executionDescription;
	}

	public void setExecutionDescription(String executionDescription) {
		this.executionDescription = executionDescription;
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

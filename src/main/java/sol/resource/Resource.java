/*
 * Pairs an integer code with an arbitrary payload and orders instances by that code, so lists of
 * them can be sorted ascending; instances are serializable.
 */
package sol.resource;

import java.io.Serializable;

public class Resource implements Comparable<Object>, Serializable{

	private static final long serialVersionUID = 1L;
	
	int code;
	Object resource;
	
	public Resource(int code, Object resource){
		this.code = code;
		this.resource = resource;
	}

	public int getCode() {
		return code;
	}

	public Object getResource() {
		return resource;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setResource(Object resource) {
		this.resource = resource;
	}

	/**
	 * Casts the argument to Resource, so a non-Resource argument throws ClassCastException; codes
	 * 3 versus 8 give -1.
	 */
	public int compareTo(Object o) {
		return (getCode() > ((Resource) o).getCode()) ?
				 1			                          :
				 getCode() == ((Resource) o).getCode() ?
				 0										:
				-1                                      ;	
	}
	
	/**
	 * Copies the payload only when it is a String; any other payload becomes null in the copy.
	 */
	public Object clone() {
		return new Resource(code, (resource instanceof String) ? new String(((String) resource).getBytes()) : null);		
	}
	
}

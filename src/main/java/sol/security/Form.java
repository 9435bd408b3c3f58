/*
 * Pairs a form name with this package's own System class, which here shadows java.lang.System.
 */
package sol.security;

public class Form {

	private String name;
	private System system;

	public Form(String name, System system) {
		this.name = name;
		this.system = system;
	}

	public String getName() {return name;}

	public System getSystem() {return system;}

}

/*
 * Holds a numeric id and the package's own System it belongs to, both fixed at construction.
 */
package sol.security;

public class Module {

	private int id;
	private System system;

	public Module(int id, System system) {
		this.id = id;
		this.system = system;
	}

	public int getId() {return id;}

	public System getSystem() {return system;}

}

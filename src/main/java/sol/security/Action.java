/*
 * Ties a numeric id and a name to the Module it belongs to, all fixed at construction.
 */
package sol.security;

public class Action {

	private int id;
	private String name;
	private Module module;

	public Action(int id, String name, Module module) {
		this.id = id;
		this.name = name;
		this.module = module;
	}

	public int getId() {return id;}

	public String getName() {return name;}

	public Module getModule() {return module;}

}

/*
 * Records whether an Action is accessible to a Group; unlike the other classes in this package,
 * every field has a setter, so an instance can change after construction.
 */
package sol.security;

public class StatusPermissionActionGroup {

	//datos
	private Action action;
	private Group group;
	/**
	 * The getter is isAccessible and the setter setAccessible, following the JavaBean boolean
	 * naming rule.
	 */
	private boolean isAccessible;
	
	//metodos
	public StatusPermissionActionGroup(Action action, Group group, boolean isAccessible){
		this.action = action;
		this.group = group;
		this.isAccessible = isAccessible;
	}

	public Group getGroup() {return group;}
	public void setGroup(Group group) {this.group = group;}

	public boolean isAccessible() {return isAccessible;}
	public void setAccessible(boolean isAccessible) {this.isAccessible = isAccessible;}

	public Action getAction() {return action;}
	public void setAction(Action action) {this.action = action;}
	
}

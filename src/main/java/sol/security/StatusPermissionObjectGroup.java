/*
 * Pairs an object of this package's own Object type with a group and an access flag. It is a plain
 * mutable holder that stores its values without checking them.
 */
package sol.security;

public class StatusPermissionObjectGroup {

	//datos
	private Object object;
	private Group group;
	private boolean isAccessible;
	
	//metodos
	public StatusPermissionObjectGroup(Object object, Group group, boolean isAccessible){
		this.object = object;
		this.group = group;
		this.isAccessible = isAccessible;
	}

	public Group getGroup() {return group;}
	public void setGroup(Group group) {this.group = group;}

	public boolean isAccessible() {return isAccessible;}
	public void setAccessible(boolean isAccessible) {this.isAccessible = isAccessible;}

	public Object getObject() {return object;}
	public void setObject(Object object) {this.object = object;}
	
}

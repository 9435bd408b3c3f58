/*
 * Holds one user's permission state for one action, using three flags, and offers a static lookup
 * that finds the matching state for a given object by action, module and system id.
 */
package sol.security;

public class StatusPermissionActionUser {

	//datos
	private Action action;
	private User user;
	private boolean isAccessible;
	private boolean isOverGroupPermission;	
	private boolean isAccessibleByGroups;

	//metodos
	public StatusPermissionActionUser(Action action, User user, boolean isAccessible, boolean isOverGroupPermission, boolean isAccessibleByGroups){
		this.action = action;
		this.user = user;
		this.isAccessible = isAccessible;
		this.isOverGroupPermission = isOverGroupPermission;
		this.isAccessibleByGroups = isAccessibleByGroups;
	}

	public Action getAction() {return action;}
	public void setAction(Action action) {this.action = action;}

	public boolean isAccessible() {return isAccessible;}
	public void setAccessible(boolean isAccessible) {this.isAccessible = isAccessible;}

	public boolean isAccessibleByGroups() {return isAccessibleByGroups;}
	public void setAccessibleByGroups(boolean isAccessibleByGroups) {this.isAccessibleByGroups = isAccessibleByGroups;}

	public boolean isOverGroupPermission() {return isOverGroupPermission;}
	public void setOverGroupPermission(boolean isOverGroupPermission) {this.isOverGroupPermission = isOverGroupPermission;}

	public User getUser() {return user;}
	public void setUser(User user) {this.user = user;}

	
	/**
	 * Object here is this package's own type, since it has getAction. Ids default to 0 when a link
	 * in the object's action, module, system chain is missing, null entries are skipped, and the
	 * first entry matching all three ids wins. For example, action 7 in module 3 of system 1
	 * matches only an entry whose ids are 7, 3 and 1.
	 */
	public static StatusPermissionActionUser locateStatusPermissionByObject(StatusPermissionActionUser[] permissions, Object object){
		if(object == null)
			return null;
		int idAction = (object.getAction() == null) ? 0 : object.getAction().getId();
		int idModule = (object.getAction() == null || object.getAction().getModule() == null) ? 0 : object.getAction().getModule().getId();
		int idSystem = (object.getAction() == null || object.getAction().getModule() == null || object.getAction().getModule().getSystem() == null) ? 0 : object.getAction().getModule().getSystem().getId();
		for(int i=0; permissions!=null && i<permissions.length; i++){
			StatusPermissionActionUser statusPermission = permissions[i];
			Action action = (statusPermission == null) ? null : statusPermission.getAction(); 
			Module module = (action == null) ? null : action.getModule();
			System system = (module == null) ? null : module.getSystem(); 
			// A non-null system implies that action and module are non-null as well, so entries
			// missing any link never match.
			if(system != null
				&& idAction == action.getId()
				&& module.getId() == idModule
				&& system.getId() == idSystem)
					return permissions[i];
		}
		return null;
	}
	
}

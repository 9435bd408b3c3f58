/*
 * Holds one user's computed access to one screen object. It records whether the user is allowed
 * directly, whether any of the user's groups allow it, and whether the user's own setting
 * overrides the group result. ObjectAccessControl finds an entry by system sigle, form name and
 * object name, then combines the three flags to decide whether to disable the markup.
 */
package sol.security;

public class StatusPermissionObjectUser {

	private Object object;
	
	private User user;
	
	private boolean isAccessible;
	
	/**
	 * When true, a direct denial for the user outranks access granted through groups. The tag code
	 * only consults it when isAccessibleByGroups is true and isAccessible is false.
	 */
	private boolean isOverGroupPermission;
	
	private boolean isAccessibleByGroups;
	
	
	
	public StatusPermissionObjectUser(Object object, User user,
			boolean isAccessible, boolean isOverGroupPermission,
			boolean isAccessibleByGroups) {
		this.object = object;
		this.user = user;
		this.isAccessible = isAccessible;
		this.isOverGroupPermission = isOverGroupPermission;
		this.isAccessibleByGroups = isAccessibleByGroups;
	}

	public boolean isAccessible() {
		return isAccessible;
	}

	public void setAccessible(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	public boolean isAccessibleByGroups() {
		return isAccessibleByGroups;
	}

	public void setAccessibleByGroups(boolean isAccessibleByGroups) {
		this.isAccessibleByGroups = isAccessibleByGroups;
	}

	public boolean isOverGroupPermission() {
		return isOverGroupPermission;
	}

	public void setOverGroupPermission(boolean isOverGroupPermission) {
		this.isOverGroupPermission = isOverGroupPermission;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	
	/**
	 * Finds the permission whose object matches the given system sigle, form name and object name.
	 * @param statusPermissions
	 * @param sgSystem
	 * @param nameForm
	 * @param nameObject
	 * @return the matching permission, or null if none matches
	 */
	public static StatusPermissionObjectUser locateStatusPermission(StatusPermissionObjectUser[] statusPermissions, String sgSystem, String nameForm, String nameObject){
		
		// A null array yields null. The loop returns the first matching entry, so later duplicates
		// are ignored.
		for(int i=0; statusPermissions != null && i<statusPermissions.length; i++){
			
			StatusPermissionObjectUser status = statusPermissions[i];
			// Object and System here resolve to the types of this package, not java.lang. Null
			// entries, and entries without an object, form or system, are skipped rather than
			// failing.
			Object object = status == null ? null : status.getObject();
			Form form = object == null ? null : object.getForm();
			System system = form == null ? null : form.getSystem();
			
			// Comparisons are case-sensitive, and a null search argument never matches, because
			// equals is called on the stored names.
			if(system != null && object.getName().equals(nameObject) && form.getName().equals(nameForm) && system.getSigle().equals(sgSystem)){
				return statusPermissions[i];
			}
		}
		
		return null;	
		
	}

}

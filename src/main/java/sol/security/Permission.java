/*
 * Holds a module, cadastre and activity name together with an integer permission value, all
 * readable and replaceable through accessors.
 */
package sol.security;

public class Permission {
	
	private String module = null;
	private String cadastre = null;
	private String activity = null;
	private int permission = 0;
	
	/**
	 * All four field initial values are overwritten here, so the null and 0 defaults never survive
	 * construction.
	 */
	public Permission(String module, String cadastre, String activity, int permission) {
		this.module = module;
		this.cadastre = cadastre;
		this.activity = activity;
		this.permission = permission;
	}

	public String getModule() {
		return module;
	}

	public String getCadastre() {
		return cadastre;
	}

	public String getActivity() {
		return activity;
	}

	public int getPermission() {
		return permission;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setCadastre(String cadastre) {
		this.cadastre = cadastre;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}
	
}

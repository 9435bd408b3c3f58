/*
 * Groups the security structure's service interfaces so one implementation gives access to system,
 * action, form, log, module, object, group, user and group-action operations, plus a text
 * description.
 */
package sol.security;

public interface StructureSecurity {
	
	public SystemServices getSystemServices();
	
	public ActionServices getActionServices();

	public FormServices getFormServices();
	
	public LogServices getLogServices();
	
	public ModuleServices getModuleServices();
	
	public ObjectServices getObjectServices();
	
	public GroupServices getGroupServices();
	
	public UserServices getUserServices();

	public GroupActionsServices getGroupActionsServices();

	public String getDescription();
	
	
	
	
}

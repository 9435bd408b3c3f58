/*
 * Routes security-administration requests through a StructureSecurity implementation chosen by
 * class name at call time. Each public method first builds a fresh instance by reflection. It then
 * asks that instance for the service it needs (systems, modules, forms, actions, action groups,
 * objects, groups, users or logs) and forwards its own arguments unchanged. No instance is cached
 * or shared between calls, so state kept in the implementation's instance fields lasts for one
 * call only. If the class cannot be built or the requested service is null, the methods return a
 * fixed fallback instead of throwing: null for reads, 0 for most writes, -1 for the two
 * group-membership calls and false for the login check.
 */
package sol.security;

import java.lang.reflect.Constructor;
import java.util.GregorianCalendar;

import sol.dao.ResultSetMap;

/**
 * Every member is static except the two log methods at the end, and no field exists, so the class
 * name passed in is the only context a call carries.
 */
public class SecurityManager {

	/**
	 * Loads the class with Class.forName, fetches its public no-argument constructor, invokes it
	 * and casts the result to StructureSecurity, so a brand-new object comes back on every call.
	 * The name must be the fully qualified binary name that Class.forName expects, not a bare
	 * simple name.
	 */
	public static StructureSecurity getStructureSecurityByClassName(String structureSecurityClassName){
		try	{
			Class<?> cs = Class.forName(structureSecurityClassName);
			Constructor<?> csCon = cs.getConstructor();
			// The empty argument array matches the no-argument constructor fetched above.
			// java.lang.Object is written out because this package declares its own Object type,
			// which the simple name would otherwise resolve to.
			return (StructureSecurity)csCon.newInstance(new java.lang.Object[]{});
		}
		catch(Exception e){
			// All failures end here: unknown class, no public no-argument constructor, abstract
			// class, an exception thrown by the constructor, a class that is not a
			// StructureSecurity (ClassCastException) or a null name (NullPointerException from
			// Class.forName). The trace goes to standard error and control falls through to return
			// null, which every caller below treats as nothing to delegate to.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Gives null both when the class cannot be built and when the implementation's own description
	 * is null, so a caller cannot tell these two cases apart.
	 */
	public static String getDescriptionStructureSecurityByClassName(String structureSecurityClassName){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null ? null : ss.getDescription(); 
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// SISTEMA
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static ResultSetMap getSystemsOfStructureSecurity(String structureSecurityClassName){
		// Pattern shared by every method below: build the implementation, check that it and the
		// needed service accessor are non-null, then delegate. The accessor is called twice, once
		// for the check and once for the real call, so the work is done on whatever the second
		// call returns.
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getSystemServices() == null ? null : ss.getSystemServices().getSystems();
	}
	
	/**
	 * A static synchronized method locks SecurityManager.class, so all the add methods run one at
	 * a time with respect to each other. The update, delete and read methods take no lock and can
	 * run while an add is in progress. The lock covers threads in this JVM only, not other
	 * processes writing the same store.
	 */
	public static synchronized int addSystemToStructureSecurity(String structureSecurityClassName, String nameSystem, String sigleSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getSystemServices() == null ? 0 : ss.getSystemServices().insertSystem(nameSystem, sigleSystem);
	}

	public static int updateSystemOfStructureSecurity(String structureSecurityClassName, int idSystem, String nameSystem, String sigleSystem){
		// java.lang.System is spelled out because the package's own System type, the one
		// Module.getSystem returns, hides it under the simple name. The class name is echoed to
		// standard output on every update call before it is resolved.
		java.lang.System.out.println(structureSecurityClassName);
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getSystemServices() == null ? 0 : ss.getSystemServices().updateSystem(idSystem, nameSystem, sigleSystem);
	}

	public static int deleteSystemOfStructureSecurity(String structureSecurityClassName, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getSystemServices() == null ? 0 : ss.getSystemServices().deleteSystem(idSystem);
	}	

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// MODULO
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static ResultSetMap getModulesOfStructureSecurity(String structureSecurityClassName, int idSystem){
		// Modules are listed per system, so idSystem scopes the query. Update and delete below
		// also pass idSystem alongside the module id, so both ids identify one module.
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getModuleServices() == null ? null : ss.getModuleServices().getModulesOfSystem(idSystem);
	}
	
	public static synchronized int addModuleToStructureSecurity(String structureSecurityClassName, String nameModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getModuleServices() == null ? 0 : ss.getModuleServices().insertModule(nameModule, idSystem);
	}

	public static int updateModuleOfStructureSecurity(String structureSecurityClassName, int idModule, String nameModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getModuleServices() == null ? 0 : ss.getModuleServices().updateModule(idModule, nameModule, idSystem);
	}

	public static int deleteModuleOfStructureSecurity(String structureSecurityClassName, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getModuleServices() == null ? 0 : ss.getModuleServices().deleteModule(idModule, idSystem);
	}	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PANTALLA
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static ResultSetMap getFormsOfStructureSecurity(String structureSecurityClassName, int idSystem){
		// Forms, like modules, are scoped by system id. A form carries a name and a title, and
		// both are passed on insert and update.
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getFormServices() == null ? null : ss.getFormServices().getFormsOfSystem(idSystem);
	}
	
	public static synchronized int addFormToStructureSecurity(String structureSecurityClassName, String nameForm, String titleForm, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getFormServices() == null ? 0 : ss.getFormServices().insertForm(nameForm, titleForm, idSystem);
	}

	public static int updateFormOfStructureSecurity(String structureSecurityClassName, int idForm, String nameForm, String titleForm, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getFormServices() == null ? 0 : ss.getFormServices().updateForm(idForm, nameForm, titleForm, idSystem);
	}

	public static int deleteFormOfStructureSecurity(String structureSecurityClassName, int idForm, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getFormServices() == null ? 0 : ss.getFormServices().deleteForm(idForm, idSystem);
	}	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ACCIONES
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static ResultSetMap getActionsOfStructureSecurity(String structureSecurityClassName, int idModule, int idSystem){
		// Actions are addressed by the pair (idModule, idSystem). Every action call below
		// therefore passes both ids, plus the action id or action-group id where one is needed.
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? null : ss.getActionServices().getActionsOfModule(idModule, idSystem);
	}

	/**
	 * Narrows the listing to one action group within the module. The group id comes first, ahead
	 * of the module and system ids.
	 */
	public static ResultSetMap getActionsOfGroupActionsOfStructureSecurity(String structureSecurityClassName, int idGroupActions, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? null : ss.getActionServices().getActionsOfGroupActions(idGroupActions, idModule, idSystem);
	}

	/**
	 * The action-group id is the last argument here and in updateAction, after the module and
	 * system ids. Since all of these are ints, a misordered call still compiles and reaches the
	 * service with the wrong ids.
	 */
	public static synchronized int addActionToStructureSecurity(String structureSecurityClassName, String nameAction, String descriptionAction, int idModule, int idSystem, int idGroupActions){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? 0 : ss.getActionServices().insertAction(nameAction, descriptionAction, idModule, idSystem, idGroupActions);
	}

	public static int updateActionOfStructureSecurity(String structureSecurityClassName, int idAction, String nameAction, String descriptionAction, int idModule, int idSystem, int idGroupActions){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? 0 : ss.getActionServices().updateAction(idAction, nameAction, descriptionAction, idModule, idSystem, idGroupActions);
	}

	public static int deleteActionOfStructureSecurity(String structureSecurityClassName, int idAction, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? 0 : ss.getActionServices().deleteAction(idAction, idModule, idSystem);
	}	
	
	/**
	 * Covers every action of the module for the given group. The overload below adds
	 * idGroupActions to restrict the result to one action group. Both return null, not an empty
	 * array, when no implementation or action service is available.
	 */
	public static StatusPermissionActionGroup[] getStatusPermissionActionOfGroup(String structureSecurityClassName, int idGroup, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? null : ss.getActionServices().getStatusPermissionActionOfGroup(idGroup, idModule, idSystem);
	}
	
	/**
	 * Same as the overload above, with idGroupActions inserted between idGroup and idModule.
	 * Overload choice depends only on argument count, so four ints pick this one and three pick
	 * the other.
	 */
	public static StatusPermissionActionGroup[] getStatusPermissionActionOfGroup(String structureSecurityClassName, int idGroup, int idGroupActions, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? null : ss.getActionServices().getStatusPermissionActionOfGroup(idGroup, idGroupActions, idModule, idSystem);
	}
	
	/**
	 * No ids are passed separately, so the status object alone tells the service what to store. A
	 * missing implementation or service returns 0 without touching it.
	 */
	public static int saveStatusPermissionActionGroup(String structureSecurityClassName, StatusPermissionActionGroup status){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? 0 : ss.getActionServices().saveStatusPermissionActionGroup(status);
	}
	
	/**
	 * User-side counterpart of the group permission queries. Each element pairs an action and a
	 * user with three flags; see StatusPermissionActionUser for how an entry is matched back to an
	 * object.
	 */
	public static StatusPermissionActionUser[] getStatusPermissionActionsOfUser(String structureSecurityClassName, int idUser, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? null : ss.getActionServices().getStatusPermissionActionsOfUser(idUser, idModule, idSystem);
	}
	
	/**
	 * Adds idGroupActions between idUser and idModule to limit the result to one action group,
	 * mirroring the group overload above.
	 */
	public static StatusPermissionActionUser[] getStatusPermissionActionsOfUser(String structureSecurityClassName, int idUser, int idGroupActions, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? null : ss.getActionServices().getStatusPermissionActionsOfUser(idUser, idGroupActions, idModule, idSystem);
	}
	
	public static int saveStatusPermissionActionUser(String structureSecurityClassName, StatusPermissionActionUser status){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getActionServices() == null ? 0 : ss.getActionServices().saveStatusPermissionActionUser(status);
	}
	
	public static Action[] getActionsByDescription(String structureSecurityClassName, String descriptionAction){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// The service method name is singular but it returns an array, so several actions can come
		// back for one description. null means that no service was available.
		return ss == null || ss.getActionServices() == null ? null : ss.getActionServices().getActionByDescription(descriptionAction);
	}
	
	public static Action[] getActionsByName(String structureSecurityClassName, String nameAction){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Same contract as the lookup by description, keyed by action name instead.
		return ss == null || ss.getActionServices() == null ? null : ss.getActionServices().getActionByName(nameAction);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// GRUPOS DE ACCIONES
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static GroupActions[] getGroupsActionsOfStructureSecurity(String structureSecurityClassName, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Action groups are listed per module and system. Unlike actions, insert and update below
		// take a whole GroupActions object rather than separate field values.
		return ss == null || ss.getGroupActionsServices() == null ? null : ss.getGroupActionsServices().getGroupsActions(idModule, idSystem);
	}
	
	public static synchronized int addGroupActionsToStructureSecurity(String structureSecurityClassName, GroupActions groupActions){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getGroupActionsServices() == null ? 0 : ss.getGroupActionsServices().insertGroupActions(groupActions);
	}

	public static int updateGroupActionsOfStructureSecurity(String structureSecurityClassName, GroupActions groupActions){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getGroupActionsServices() == null ? 0 : ss.getGroupActionsServices().updateGroupActions(groupActions);
	}

	public static int deleteGroupActionsOfStructureSecurity(String structureSecurityClassName, int idGroupActions, int idModule, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Deletion needs the module and system ids as well as the group id, matching how groups
		// are scoped in the listing above.
		return ss == null || ss.getGroupActionsServices() == null ? 0 : ss.getGroupActionsServices().deleteGroupActions(idGroupActions, idModule, idSystem);
	}		
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// OBJETOS
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static ResultSetMap getObjectsOfStructureSecurity(String structureSecurityClassName, int idForm, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Objects are listed and deleted by form and system only. Insert and update, however, also
		// take idAction and idModule, so an object carries ids from both the form side and the
		// action side.
		return ss == null || ss.getObjectServices() == null ? null : ss.getObjectServices().getObjectsOfForm(idForm, idSystem);
	}

	public static synchronized int addObjectToStructureSecurity(String structureSecurityClassName, String nameObject, String hintObject, int typeObject, int idForm, int idSystem, int idAction, int idModule){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Parameter order matters: idSystem sits between idForm and idAction, and idModule comes
		// last. With all ints, a call that swaps any two of them still compiles.
		return ss == null || ss.getObjectServices() == null ? 0 : ss.getObjectServices().insertObject(nameObject, hintObject, typeObject, idForm, idSystem, idAction, idModule);
	}

	public static int updateObjectOfStructureSecurity(String structureSecurityClassName, int idObject, String nameObject, String hintObject, int typeObject, int idForm, int idSystem, int idAction, int idModule){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getObjectServices() == null ? 0 : ss.getObjectServices().updateObject(idObject, nameObject, hintObject, typeObject, idForm, idSystem, idAction, idModule);
	}

	public static int deleteObjectOfStructureSecurity(String structureSecurityClassName, int idObject, int idForm, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getObjectServices() == null ? 0 : ss.getObjectServices().deleteObject(idObject, idForm, idSystem);
	}	
	
	public static StatusPermissionObjectGroup[] getStatusPermissionObjectOfGroup(String structureSecurityClassName, int idGroup, int idForm, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Object permissions are queried per group within one form and system. Unlike the action
		// queries, there is no overload that narrows by action group.
		return ss == null || ss.getObjectServices() == null ? null : ss.getObjectServices().getStatusPermissionObjectOfGroup(idGroup, idForm, idSystem);
	}
	
	public static int saveStatusPermissionObjectGroup(String structureSecurityClassName, StatusPermissionObjectGroup status){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// As with actions, the status object is forwarded as is and is the only description of
		// what to save.
		return ss == null || ss.getObjectServices() == null ? 0 : ss.getObjectServices().saveStatusPermissionObjectGroup(status);
	}
	
	public static StatusPermissionObjectUser[] getStatusPermissionObjectsOfUser(String structureSecurityClassName, int idUser, int idForm, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getObjectServices() == null ? null : ss.getObjectServices().getStatusPermissionObjectsOfUser(idUser, idForm, idSystem);
	}
	
	public static int saveStatusPermissionObjectUser(String structureSecurityClassName, StatusPermissionObjectUser status){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getObjectServices() == null ? 0 : ss.getObjectServices().saveStatusPermissionObjectUser(status);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// GRUPOS
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static Group[] getGroupsOfStructureSecurity(String structureSecurityClassName){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Groups are not scoped by system or module, so the listing takes no id at all.
		return ss == null || ss.getGroupServices() == null ? null : ss.getGroupServices().getGroups();
	}

	public static synchronized int addGroupToStructureSecurity(String structureSecurityClassName, Group group){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// The whole Group object is forwarded, so whatever it holds is what the service receives.
		return ss == null || ss.getGroupServices() == null ? 0 : ss.getGroupServices().insertGroup(group);
	}

	public static int updateGroupOfStructureSecurity(String structureSecurityClassName, Group group){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getGroupServices() == null ? 0 : ss.getGroupServices().updateGroup(group);
	}

	public static int deleteGroupOfStructureSecurity(String structureSecurityClassName, int idSystem){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// The single id given to deleteGroup is the parameter named idSystem, forwarded unchanged.
		return ss == null || ss.getGroupServices() == null ? 0 : ss.getGroupServices().deleteGroup(idSystem);
	}

	public static Group[] findGroupsAtfStructureSecurity(String structureSecurityClassName, int idGroup, String nameGroup){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Both search values, idGroup and nameGroup, are passed on together. How a blank name or
		// zero id is treated is left to the group service.
		return ss == null || ss.getGroupServices() == null ? null : ss.getGroupServices().findGroups(idGroup, nameGroup);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// USUARIOS
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static User[] getUsersOfStructureSecurity(String structureSecurityClassName){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getUserServices() == null ? null : ss.getUserServices().getUsers();
	}

	public static synchronized int addUserToStructureSecurity(String structureSecurityClassName, User user){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Users, like groups, are handled as whole objects on insert and update, and are deleted
		// by id alone.
		return ss == null || ss.getUserServices() == null ? 0 : ss.getUserServices().insertUser(user);
	}

	public static int updateUserOfStructureSecurity(String structureSecurityClassName, User user){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getUserServices() == null ? 0 : ss.getUserServices().updateUser(user);
	}

	public static int deleteUserOfStructureSecurity(String structureSecurityClassName, int idUser){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getUserServices() == null ? 0 : ss.getUserServices().deleteUser(idUser);
	}

	public static synchronized int addUserToGroupAtStructureSecurity(String structureSecurityClassName, int idUser, int idGroup){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// These two membership calls use -1 as their fallback, while the other writes use 0.
		// Callers checking for failure must test for -1 here.
		return ss == null || ss.getUserServices() == null ? -1 : ss.getUserServices().addUserToGroup(idUser, idGroup);
	}

	public static int deleteUserOfGroupAtStructureSecurity(String structureSecurityClassName, int idUser, int idGroup){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getUserServices() == null ? -1 : ss.getUserServices().deleteUserOfGroup(idUser, idGroup);
	}
	
	public static boolean isLoginUsedAtStructureSecurity(String structureSecurityClassName, String login, int idUser){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// false is also the answer when the class cannot be loaded or has no user service, so a
		// missing implementation reports every login as unused.
		return ss == null || ss.getUserServices() == null ? false : ss.getUserServices().isLoginUsed(login, idUser);
	}

	public static Group[] getGroupsOfUserAtStructureSecurity(String structureSecurityClassName, int idUser){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getUserServices() == null ? null : ss.getUserServices().getGroupsOfUser(idUser);
	}
	
	public static User[] findUsersAtStructureSecurity(String structureSecurityClassName, int idUser, String nameUser, String loginUser){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getUserServices() == null ? null : ss.getUserServices().findUsers(idUser, nameUser, loginUser);
	}
	
	public static User[] getUsersOfGroupAtStructureSecurity(String structureSecurityClassName, int idGroup){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Members of a group come from the group service, not the user service, even though this
		// method sits among the user operations. A null group service yields null here even when a
		// user service exists.
		return ss == null || ss.getGroupServices() == null ? null : ss.getGroupServices().getUsersOfGroup(idGroup);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LOGS
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public LogActionExecution[] getLogOfExecutionActions(String structureSecurityClassName, int[] idUsers, int[] idGroups, Action[] actions, GregorianCalendar initialDate, GregorianCalendar finalDate){
		// Unlike the methods above, this one is not static, so callers need a SecurityManager
		// instance even though no instance state is read. The user ids, group ids, actions and
		// date range are all forwarded as given.
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		return ss == null || ss.getLogServices() == null ? null : ss.getLogServices().getLogOfExecutionActions(idUsers, idGroups, actions, initialDate, finalDate);
	}
	
	public int removeLogs(String structureSecurityClassName, GregorianCalendar initialDate, GregorianCalendar finalDate){
		StructureSecurity ss = getStructureSecurityByClassName(structureSecurityClassName);
		// Also an instance method. It returns 0 when no log service exists, and otherwise the
		// service's own result for the date range.
		return ss == null || ss.getLogServices() == null ? 0 : ss.getLogServices().removeLogs(initialDate, finalDate);
	}
			
}

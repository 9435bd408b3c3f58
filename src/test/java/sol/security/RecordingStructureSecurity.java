/*
 * Lets SecurityManager's delegation be tested without a real security store: SecurityTest names
 * this class by its string name, and each service getter returns a new proxy. The calls of all
 * these proxies land in one shared static list, so a caller clears the list, makes one call, then
 * inspects what was recorded.
 */
package sol.security;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sol.dao.ResultSetMap;

/**
 * A caller's StructureSecurity for the tests: each service is a Proxy that records its calls
 * and answers 1 (verbosity 1), true, an empty ResultSetMap or an empty array; getActionByName
 * answers the action of that name.
 */
public class RecordingStructureSecurity implements StructureSecurity {

	/**
	 * Each entry is a label followed by the call's arguments; the list is static, so it is shared
	 * by every proxy and every instance, and callers must clear it before each check.
	 */
	public static final List<List<java.lang.Object>> calls = new ArrayList<List<java.lang.Object>>();

	@SuppressWarnings("unchecked")
	private static <T> T service(Class<T> type) {
		InvocationHandler handler = (proxy, method, args) -> {
			List<java.lang.Object> call = new ArrayList<java.lang.Object>();
			// The label is the interface's simple name and the method name, for example
			// "SystemServices.insertSystem", which SecurityTest compares against.
			call.add(type.getSimpleName() + "." + method.getName());
			// args is null for a method with no parameters, so only the label is recorded.
			if (args != null)
				call.addAll(Arrays.asList(args));
			calls.add(call);
			Class<?> returned = method.getReturnType();
			// Checked before the return-type rules, so this method always answers one Action with
			// id 1 and the name it was asked for.
			if (method.getName().equals("getActionByName"))
				return new Action[] {new Action(1, (String) args[0], null)};
			if (returned == int.class)
				return 1;
			if (returned == boolean.class)
				return true;
			if (returned == ResultSetMap.class)
				return new ResultSetMap();
			// An array type gets an empty array of its component type; any other return type, such
			// as String or an object type, gets null.
			return returned.isArray() ? Array.newInstance(returned.getComponentType(), 0) : null;
		};
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
	}

	/**
	 * Every call creates a fresh proxy, but all of them record into the same calls list.
	 */
	public SystemServices getSystemServices() {return service(SystemServices.class);}
	public ActionServices getActionServices() {return service(ActionServices.class);}
	public FormServices getFormServices() {return service(FormServices.class);}
	public LogServices getLogServices() {return service(LogServices.class);}
	public ModuleServices getModuleServices() {return service(ModuleServices.class);}
	public ObjectServices getObjectServices() {return service(ObjectServices.class);}
	public GroupServices getGroupServices() {return service(GroupServices.class);}
	public UserServices getUserServices() {return service(UserServices.class);}
	public GroupActionsServices getGroupActionsServices() {return service(GroupActionsServices.class);}
	public String getDescription() {return "Estrutura de teste";}

}

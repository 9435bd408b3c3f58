/*
 * Calls every public SecurityManager method whose first parameter is a String naming the structure
 * class and which takes at least one more argument. With RecordingStructureSecurity as the
 * structure, each call must reach exactly one service call that carries the same argument values
 * in the same order. With a class name that does not exist, each call must return a default value
 * instead of throwing. The last test checks the static lookup helpers on objects and permission
 * arrays.
 */
package sol.security;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import sol.dao.ResultSetMap;

public class SecurityTest {

	private static final String STRUCTURE = RecordingStructureSecurity.class.getName();

	/**
	 * Gives each argument position its own value so that a swapped or dropped argument shows up in
	 * the comparison; position 2 yields 102 for an int or "valor2" for a String. Any other type
	 * needs a public no-argument constructor, otherwise the type name is thrown.
	 */
	private static java.lang.Object argument(Class<?> type, int i) {
		if (type == int.class)
			return 100 + i;
		if (type == String.class)
			return "valor" + i;
		if (type == int[].class)
			return new int[] {i};
		if (type == GregorianCalendar.class)
			return new GregorianCalendar(2026, 0, i);
		if (type == Action[].class)
			return new Action[0];
		if (type == StatusPermissionActionGroup.class)
			return new StatusPermissionActionGroup(null, new Group(), true);
		if (type == StatusPermissionActionUser.class)
			return new StatusPermissionActionUser(null, new User(), true, false, false);
		if (type == StatusPermissionObjectGroup.class)
			return new StatusPermissionObjectGroup(null, new Group(), false);
		if (type == StatusPermissionObjectUser.class)
			return new StatusPermissionObjectUser(null, new User(), false, false, true);
		try {
			return type.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(type.getName());
		}
	}

	/**
	 * Both static and instance methods pass this filter; the caller decides how to invoke each
	 * one.
	 */
	private static List<Method> delegatingMethods() {
		List<Method> methods = new ArrayList<Method>();
		for (Method method : SecurityManager.class.getDeclaredMethods())
			if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length > 1 && method.getParameterTypes()[0] == String.class)
				methods.add(method);
		return methods;
	}

	@Test
	public void eachCallReachesItsServiceWithTheCallersValues() throws Exception {
		List<Method> methods = delegatingMethods();
		// The pinned count makes this test fail whenever a delegating method is added or removed.
		assertEquals(51, methods.size());
		for (Method method : methods) {
			Class<?>[] types = method.getParameterTypes();
			java.lang.Object[] args = new java.lang.Object[types.length];
			args[0] = STRUCTURE;
			for (int i = 1; i < types.length; i++)
				args[i] = argument(types[i], i);
			RecordingStructureSecurity.calls.clear();
			// Static methods are invoked with a null target, and instance methods on a new
			// SecurityManager.
			java.lang.Object returned = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : new SecurityManager(), args);
			assertEquals(method.getName(), 1, RecordingStructureSecurity.calls.size());
			List<java.lang.Object> call = RecordingStructureSecurity.calls.get(0);
			// The recorded arguments, without the label, must equal the arguments without the
			// structure name, so the values are passed on unchanged and in order.
			assertEquals(method.getName(), Arrays.asList(args).subList(1, args.length), call.subList(1, call.size()));
			// A non-null result shows that each method returns a type for which the proxy supplies
			// a value.
			assertNotNull(method.getName(), returned);
		}
		RecordingStructureSecurity.calls.clear();
		// This method is already among the delegating methods; here it is checked with readable
		// values, and the 1 comes from the proxy's int answer.
		assertEquals(1, SecurityManager.addSystemToStructureSecurity(STRUCTURE, "Sistema", "SIS"));
		assertEquals(Arrays.asList("SystemServices.insertSystem", "Sistema", "SIS"), RecordingStructureSecurity.calls.get(0));
		assertTrue(SecurityManager.getSystemsOfStructureSecurity(STRUCTURE) instanceof ResultSetMap);
		assertEquals("Estrutura de teste", SecurityManager.getDescriptionStructureSecurityByClassName(STRUCTURE));
	}

	@Test
	public void aStructureThatDoesNotExistGivesTheMethodsDefault() throws Exception {
		for (Method method : delegatingMethods()) {
			Class<?>[] types = method.getParameterTypes();
			java.lang.Object[] args = new java.lang.Object[types.length];
			// No class has this name, so the structure cannot be created.
			args[0] = "sol.security.NaoExiste";
			for (int i = 1; i < types.length; i++)
				args[i] = argument(types[i], i);
			java.lang.Object returned = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : new SecurityManager(), args);
			// The expected defaults are false for boolean, null for any non-int type, and 0 for
			// int, except for the two user-group methods, which return -1.
			java.lang.Object expected = method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() != int.class ? null
					: method.getName().equals("addUserToGroupAtStructureSecurity") || method.getName().equals("deleteUserOfGroupAtStructureSecurity") ? -1 : 0;
			assertEquals(method.getName(), expected, returned);
		}
		assertNull(SecurityManager.getDescriptionStructureSecurityByClassName("sol.security.NaoExiste"));
	}

	/**
	 * Object and System here are the sol.security types of this package, not the java.lang ones,
	 * which is why the generic object type is written out in full elsewhere. The system id is
	 * idAction*10, the module id idAction*100, and the action name is "acao" followed by the id.
	 */
	private static Object object(String sigle, String form, String name, int idAction) {
		System system = new System(idAction * 10, sigle);
		return new Object(name, new Form(form, system), new Action(idAction, "acao" + idAction, new Module(idAction * 100, system)));
	}

	@Test
	public void locateHelpersMatchSystemFormAndObject() {
		Object salvar = object("SIS", "cadastro", "btSalvar", 1);
		Object excluir = object("SIS", "cadastro", "btExcluir", 2);
		Object outro = object("OUT", "cadastro", "btSalvar", 3);
		// The leading null is skipped, and outro has the same form and object name as salvar but
		// system OUT, so a match needs the system sigle too.
		Object[] objects = {null, outro, salvar, excluir};
		assertSame(salvar, Object.locateObject(objects, "SIS", "cadastro", "btSalvar"));
		assertSame(outro, Object.locateObject(objects, "OUT", "cadastro", "btSalvar"));
		assertNull(Object.locateObject(objects, "SIS", "consulta", "btSalvar"));
		// A null array gives null rather than an exception.
		assertNull(Object.locateObject(null, "SIS", "cadastro", "btSalvar"));

		StatusPermissionObjectUser[] objectPermissions = {
				new StatusPermissionObjectUser(outro, new User(), true, false, false),
				new StatusPermissionObjectUser(excluir, new User(), false, false, false)};
		assertSame(objectPermissions[1], StatusPermissionObjectUser.locateStatusPermission(objectPermissions, "SIS", "cadastro", "btExcluir"));
		assertNull(StatusPermissionObjectUser.locateStatusPermission(objectPermissions, "SIS", "cadastro", "btSalvar"));

		StatusPermissionActionUser[] actionPermissions = {
				new StatusPermissionActionUser(outro.getAction(), new User(), true, false, false),
				new StatusPermissionActionUser(salvar.getAction(), new User(), true, false, false)};
		// The entry built from salvar's action is found; excluir's action is in no entry, so its
		// lookup gives null, as does a null object.
		assertSame(actionPermissions[1], StatusPermissionActionUser.locateStatusPermissionByObject(actionPermissions, salvar));
		assertNull(StatusPermissionActionUser.locateStatusPermissionByObject(actionPermissions, excluir));
		assertNull(StatusPermissionActionUser.locateStatusPermissionByObject(actionPermissions, null));
	}

}

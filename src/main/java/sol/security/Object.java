package sol.security;

public class Object {

	private String name;
	private Form form;
	private Action action;

	public Object(String name, Form form, Action action) {
		this.name = name;
		this.form = form;
		this.action = action;
	}

	public String getName() {return name;}

	public Form getForm() {return form;}

	public Action getAction() {return action;}

	/**
	 * Finds the object whose form's system has the given sigle, whose form has the given name and whose name is idObject.
	 * @return the matching object, or null if none matches
	 */
	public static Object locateObject(Object[] objects, String sgSystem, String idForm, String idObject){
		for(int i=0; objects != null && i<objects.length; i++){
			Object object = objects[i];
			Form form = object == null ? null : object.getForm();
			System system = form == null ? null : form.getSystem();
			if(system != null && object.getName().equals(idObject) && form.getName().equals(idForm) && system.getSigle().equals(sgSystem)){
				return objects[i];
			}
		}
		return null;
	}

}

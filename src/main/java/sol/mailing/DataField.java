/*
 * Holds a field's id, label and description, set only by the constructor and read through getters.
 */
package sol.mailing;

public class DataField {

	private String id;
	private String label;
	private String desc;

	public DataField(String id, String label, String desc) {
		this.id = id;
		this.label = label;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getDesc() {
		return desc;
	}

}

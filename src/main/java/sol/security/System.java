/*
 * Holds a numeric id and a sigle; inside this package the name shadows java.lang.System.
 */
package sol.security;

public class System {

	private int id;
	private String sigle;

	public System(int id, String sigle) {
		this.id = id;
		this.sigle = sigle;
	}

	public int getId() {return id;}

	public String getSigle() {return sigle;}

}

/*
 * Publishes its idForm attribute in page scope under "idForm", where ActionAccessControlByObject
 * later reads it. The tag's body is skipped.
 */
package sol.security.tags;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class RegisterForm extends BodyTagSupport{
	
	private static final long serialVersionUID = 1L;
	
	public String idForm;

	public String getIdForm() {
		return idForm;
	}

	public void setIdForm(String idForm) {
		this.idForm = idForm;
	}
	
	public int doStartTag(){
		pageContext.setAttribute("idForm", getIdForm());
		return SKIP_BODY;
	}
	
}

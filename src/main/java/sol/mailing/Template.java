/*
 * Holds a named HTML template as two mutable strings, the name used for lookups and the HTML body,
 * with a toString that lists both.
 */
package sol.mailing;

public class Template {

	String nameTemplate;
	
	String htmlContent;

	public Template(String nameTemplate, String htmlContent)
	{
		this.nameTemplate = nameTemplate;
		this.htmlContent = htmlContent;
	}
	
	public String getNameTemplate() 
	{
		return nameTemplate;
	}

	public void setNameTemplate(String nameTemplate) 
	{
		this.nameTemplate = nameTemplate;
	}

	public String getHtmlContent() 
	{
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) 
	{
		this.htmlContent = htmlContent;
	}
	
	@Override
	public String toString()
	{
		return "NAME="+nameTemplate+", HTMLCONTENT="+htmlContent;
	}
}

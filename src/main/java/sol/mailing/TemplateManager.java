/*
 * Loads named HTML templates from templates.xml under a configuration directory, finds them by
 * name, fills their placeholders and writes changes back. Each TEMPLATE element yields a Template
 * built from its NAME text and its HTMLCONTENT element, which is serialized and then unescaped by
 * convertTags. setTemplate rewrites the whole file from the in-memory list and stores each body as
 * escaped text, which is why loading must undo that escaping. fillTemplate applies fillByRegister
 * once per record, producing one filled page for each.
 */
package sol.mailing;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class TemplateManager {
	
	ArrayList<Template> templates = new ArrayList<Template>();
	
	String confPath;
	
	/**
	 * Failures are printed and keep whatever templates were read so far. A TEMPLATE lacking NAME
	 * or HTMLCONTENT stops loading at that element.
	 */
	@SuppressWarnings("unchecked")
	public TemplateManager(String confPath)
	{
		try {
			this.confPath = confPath;
			System.out.println(confPath+"/templates.xml");
			SAXBuilder saxObj = new SAXBuilder();
			saxObj.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxObj.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxObj.build(confPath+"/templates.xml");
			XMLOutputter op = new XMLOutputter();
			
			Element root = doc.getRootElement();
			Iterator t = root.getDescendants(new ElementFilter("TEMPLATE"));
			while(t.hasNext())
			{
				Element e = (Element)t.next();
				// The HTMLCONTENT element is written out as a string with its tags and escapes,
				// and convertTags turns, for example, <HTMLCONTENT>&lt;p&gt;</HTMLCONTENT> into
				// <p>.
				templates.add(new Template(e.getChild("NAME").getText(), convertTags(op.outputString(e.getChild("HTMLCONTENT")))));
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public ArrayList<Template> getTemplates()
	{
		return templates;
	}
	
	/**
	 * Prints each compared name to standard output and returns the first exact match, or null.
	 */
	public Template getTemplate(String name)
	{
		for (int i = 0; i < templates.size(); i++)
		{
			System.out.println(name+":"+templates.get(i).getNameTemplate());
			if (templates.get(i).getNameTemplate().equals(name))
				return templates.get(i);
		}
		return null;
	}
	
	/**
	 * Same search, for the fixed name Default and without printing.
	 */
	public Template getDefaultTemplate()
	{
		for (int i = 0; i < templates.size(); i++)
		{
			if (templates.get(i).getNameTemplate().equals("Default"))
				return templates.get(i);
		}
		return null;
	}
	
	/**
	 * Replaces every entry with the same name, or appends the template when none matches, then
	 * regenerates the file from the full list in list order. Body text set with setText is escaped
	 * on output, so <p> is stored as &lt;p&gt;.
	 */
	public void setTemplate(Template t)
	{
		try {
			boolean add = false;
			for(int i = 0; i < templates.size(); i++)
			{
				if(templates.get(i).getNameTemplate().equals(t.getNameTemplate()))
				{
					templates.set(i, t);
					add = true;
				}
			}
			if(!add)
			{
				templates.add(t);
			}
			
			Element root = new Element("TEMPLATES");
			for(int i = 0; i < templates.size(); i++)
			{
				Element template = new Element("TEMPLATE");
				template.addContent(new Element("NAME").setText(templates.get(i).getNameTemplate()));
				Element temp = new Element("HTMLCONTENT");
				temp.setText(templates.get(i).getHtmlContent());
				template.addContent(temp);
				root.addContent(template);
			}
			Document doc = new Document(root);
			XMLOutputter op = new XMLOutputter();
			FileWriter writer = new FileWriter(confPath+"/templates.xml");
		    op.output(doc, writer);
		    writer.close();
		    
		}catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Applies the pairs in table order with replaceAll. This undoes the XML escapes, turns named
	 * accent entities into their characters and removes the HTMLCONTENT wrapper tags.
	 */
	public String convertTags(String html)
	{
		String[][] convert = {
				{"&amp;", "&"},
				{"&lt;", "<"},
				{"&gt;", ">"},
				{"&aacute;", "\u00E1"},
				{"&atilde;", "\u00E3"},
				{"&acirc;", "\u00E2"},
				{"&agrave;","\u00E0"},
				{"&Aacute;","\u00C1"},
				{"&Atilde;","\u00C3"},
				{"&Acirc;", "\u00C2"},
				{"&Agrave;","\u00C0"},
				{"&eacute;","\u00E9"},
				{"&ecirc;", "\u00EA"},
				{"&egrave;","\u00E8"},
				{"&Eacute;","\u00C9"},
				{"&Ecirc;", "\u00CA"},
				{"&Egrave;","\u00C8"},
				{"&iacute;","\u00ED"},
				{"&icirc;", "\u00EE"},
				{"&igrave;","\u00EC"},
				{"&Iacute;","\u00CD"},
				{"&Icirc;", "\u00CE"},
				{"&Igrave;","\u00CC"},
				{"&oacute;","\u00F3"},
				{"&otilde;","\u00F5"},
				{"&ocirc;", "\u00F4"},
				{"&ograve;","\u00F2"},
				{"&Oacute;","\u00D3"},
				{"&Otilde;","\u00D5"},
				{"&Ocirc;", "\u00D4"},
				{"&Ograve;","\u00D2"},
				{"&uacute;","\u00FA"},
				{"&ucirc;", "\u00FB"},
				{"&ugrave;","\u00F9"},
				{"&Uacute;","\u00DA"},
				{"&Ucirc;", "\u00DB"},
				{"&Ugrave;","\u00D9"},
				{"&ccedil;","\u00E7"},
				{"&Ccedil;","\u00C7"},
				{"<HTMLCONTENT>", ""},
				{"</HTMLCONTENT>", ""},
				};
		
		 for (int i = 0; i < convert.length; i++)
		 {
			 html = html.replaceAll(convert[i][0], convert[i][1]);
		 }
		return html;
	}
	
	/**
	 * Returns an empty list when the template is unknown. Otherwise it returns one string per
	 * record, in content order, each filled from the same template text.
	 */
	public ArrayList<String> fillTemplate(String nameTemplate, ArrayList<HashMap<String, Object>> content)
	{
		ArrayList<String> htmlFinal = new ArrayList<String>();
		if (getTemplate(nameTemplate) == null)
			return htmlFinal;
		String htmlTemplate = getTemplate(nameTemplate).getHtmlContent();
		
		for (int i = 0; i < content.size(); i++)
		{
			HashMap<String, Object> register = content.get(i);
			htmlFinal.add(fillByRegister(htmlTemplate, register));
		}
		return htmlFinal;
	}
	
	@SuppressWarnings("unchecked")
	public String fillByRegister(String html, HashMap<String, Object> register)
	{
		// Values must be strings, or the cast fails. Each key replaces all of its placeholders, so
		// with total mapped to 42 the text Sum {%total%} becomes Sum 42. Placeholders without a
		// matching key stay as they are.
		Set k = register.keySet();
		Iterator keys = k.iterator();
		while(keys.hasNext())
		{
			String key = (String)keys.next();
			// placeholders look like {%key%}; key and value are taken literally
			html = html.replaceAll("\\{%"+Pattern.quote(key)+"%\\}", Matcher.quoteReplacement((String)register.get(key)));
		}
		return html;
	}

}

/*
 * Keeps the data field definitions stored in datafields.xml under a configuration directory. The
 * constructor loads the ID, LABEL and DESC attributes of every FIELD element into an in-memory
 * list, which lookups search. setDataField appends a new definition both to that list and to the
 * file.
 */
package sol.mailing;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class DataFieldManager 
{
	ArrayList<DataField> fields = new ArrayList<DataField>();
	
	String confPath;
	
	/**
	 * Parse errors, including a missing file, are printed and leave the list empty or partly
	 * filled. External entities are switched off in the parser, and both the file path and the
	 * parsed XML are echoed to standard output.
	 */
	@SuppressWarnings("unchecked")
	public DataFieldManager(String confPath)
	{
		try {
			this.confPath = confPath;
			
			System.out.println(confPath+"/datafields.xml");
			
			SAXBuilder saxObj = new SAXBuilder();
			saxObj.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxObj.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxObj.build(confPath+"/datafields.xml");
			XMLOutputter op = new XMLOutputter();
			
			System.out.println(op.outputString(doc));
			
			Element root = doc.getRootElement();
			Iterator t = root.getDescendants(new ElementFilter("FIELD"));
			while(t.hasNext())
			{
				Element e = (Element)t.next();
				fields.add(new DataField(e.getAttributeValue("ID"), e.getAttributeValue("LABEL"), e.getAttributeValue("DESC")));
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public ArrayList<DataField> getDataFields()
	{
		return fields;
	}
	
	/**
	 * Returns the first field whose ID matches, or null; any later duplicates are never returned.
	 */
	public DataField getDataField(String id)
	{
		for (int i = 0; i< fields.size(); i++)
		{
			if (fields.get(i).getId().equals(id))
				return fields.get(i);
		}
		return null;
	}
	
	/**
	 * Adds to the list first, then reparses the file, appends a FIELD element and overwrites the
	 * file, so the in-memory entry remains even if the file update fails. No check for an existing
	 * ID is made.
	 */
	public void setDataField(DataField d)
	{
		try
		{
			fields.add(d);
			SAXBuilder saxObj = new SAXBuilder();
			saxObj.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxObj.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxObj.build(confPath+"/datafields.xml");
			
			Element field = new Element("FIELD");
			field.setAttribute("ID", d.getId());
			field.setAttribute("LABEL", d.getLabel());
			field.setAttribute("DESC", d.getDesc());
			Element root = doc.getRootElement();
			root.addContent(field);
			XMLOutputter op = new XMLOutputter();
			FileWriter writer = new FileWriter(confPath+"/datafields.xml");
		    op.output(root.getDocument(), writer);
		    writer.close();
		    
		}catch(Exception e) { e.printStackTrace(); }
	}
}

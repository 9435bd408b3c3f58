/*
 * Turns an XML string into page markup. It parses the string with JDOM, applies an XSLT stylesheet
 * from the classpath folder /sol/visual/tags/xsl/, and puts an inline style block taken from a CSS
 * file in that folder ahead of the result. The four-argument form also puts an inline script block
 * from a JS file ahead of everything. Each call builds its own parser and transformer and keeps no
 * state between calls. Any failure is printed and turned into an empty string.
 */
package sol.visual.tags;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class XSLTransform {

	public String transform(String xml, String xslFile, String cssFile) {
		try {
			StringReader reader = new StringReader(xml);
			SAXBuilder builder = new SAXBuilder();		
			// não resolve entidades externas
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(reader);

			TransformerFactory factory = TransformerFactory.newInstance();
			// The stylesheet is looked up and compiled on each call; file names are relative to
			// the xsl folder.
			Transformer transformer = factory.newTransformer(new StreamSource(this.getClass().getResourceAsStream("/sol/visual/tags/xsl/"+xslFile)));

			JDOMSource source = new JDOMSource(doc);
			JDOMResult result = new JDOMResult();

			// The output is captured as a JDOM Document so that XMLOutputter can serialise it to a
			// string below.
			transformer.transform(source, result);
			
			Document resultDoc = result.getDocument();
			XMLOutputter outputter = new XMLOutputter();
			InputStream in=this.getClass().getResourceAsStream("/sol/visual/tags/xsl/"+cssFile);
			int ch;
			String css="";
			// Each byte is cast to a char, so the CSS is read as single-byte text.
			while((ch=in.read())!=-1)
				css+=(char)ch;
			in.close();
			// The regex removes the XML declaration the outputter writes, so the markup can sit
			// inside an HTML page after the style block.
			return("<style type=\"text/css\">"+css+"</style>" + outputter.outputString(resultDoc).replaceAll("<\\?xml version=\"1.0\" encoding=\"UTF-8\"\\?>", ""));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("XSLTransform Exception:"+ex);
			// Also reached when a resource is missing, since reading a null stream throws
			// NullPointerException.
			return("");
		}
	}
	
	/**
	 * Same steps as the three-argument form, plus a script block read from jsFile.
	 */
	public String transform(String xml, String xslFile, String cssFile, String jsFile) {
		try {
			StringReader reader = new StringReader(xml);
			SAXBuilder builder = new SAXBuilder();		
			// não resolve entidades externas
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(reader);

			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(this.getClass().getResourceAsStream("/sol/visual/tags/xsl/"+xslFile)));

			JDOMSource source = new JDOMSource(doc);
			JDOMResult result = new JDOMResult();

			transformer.transform(source, result);
			
			Document resultDoc = result.getDocument();
			XMLOutputter outputter = new XMLOutputter();
			InputStream in=this.getClass().getResourceAsStream("/sol/visual/tags/xsl/"+cssFile);
			int ch;
			String css="";
			while((ch=in.read())!=-1)
				css+=(char)ch;
			in.close();

			in=this.getClass().getResourceAsStream("/sol/visual/tags/xsl/"+jsFile);
			String js="<script language=\"javascript\">";
			while((ch=in.read())!=-1)
				js+=(char)ch;
			in.close();
			js+="</script>";
			
			// Order of the result: script block, then style block, then the transformed markup.
			return(js + "<style type=\"text/css\">"+css+"</style>" + outputter.outputString(resultDoc).replaceAll("<\\?xml version=\"1.0\" encoding=\"UTF-8\"\\?>", ""));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("XSLTransform Exception:"+ex);
			return("");
		}
	}
}

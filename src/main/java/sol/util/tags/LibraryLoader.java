/*
 * JSP tag that writes CSS and JavaScript includes for a list of library names. setLibraries merges
 * the default names with the attribute value into an ordered, duplicate-free list. doStartTag asks
 * a /libpath URL on localhost for a filesystem base path, then checks each name under css/ and js/
 * there. For each file found it either emits a link under /sol/ or, when compress is set, inlines
 * the file minified with the YUI compressor. Whether the defaults are kept depends on the value
 * context holds when setLibraries runs.
 */
package sol.util.tags;

import com.yahoo.platform.yui.compressor.CssCompressor;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import sol.util.Util;

public class LibraryLoader extends BodyTagSupport {
	private static final long serialVersionUID = 1L;
	/**
	 * Never cleared here, so a repeated setLibraries call adds only names not yet present.
	 */
	ArrayList<String> files = new ArrayList<String>();
	String libraries = "scriptaculous/prototype, scriptaculous/builder, scriptaculous/effects, scriptaculous/dragdrop, scriptaculous/controls, scriptaculous/slider, util, validacao, masks, masks2.0, janela2.0, ajax, json, ddk";
	boolean compress = false;
	String context = "sol";

	/**
	 * Stays 8080 when properties.conf is missing or portLibPath cannot be parsed.
	 */
	private static int PORT_LIBPATH = 8080;

	static {
		try {
			Properties props = new Properties();
			props.load(Util.class.getResourceAsStream("/sol/util/tags/properties.conf"));
			String value = props.getProperty("portLibPath");
			PORT_LIBPATH = Integer.parseInt(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setLibraries(String libraries) {
		// Any context other than "sol" set before this call drops the defaults, so only the
		// attribute's names remain.
		if (!context.equals("sol"))
			this.libraries = "";
		// A null or empty value adds nothing; otherwise it is appended with a comma, e.g. defaults
		// + ",grid".
		this.libraries += ((libraries == null || libraries.equals("")) ? "" : ("," + libraries));

		String[] libs = this.libraries.split(",");
		for (int i = 0; i < libs.length; i++) {
			String lib = libs[i].trim();
			boolean add = true;
			// Names are compared after trimming, so " util" and "util" count as one, and the first
			// occurrence keeps its position.
			for (int j = 0; j < files.size(); j++) {
				if (files.get(j).equals(lib))
					add = false;
			}

			if (add)
				files.add(lib);
		}
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public int doStartTag() {
		try {
			JspWriter out = pageContext.getOut();

			String path;
			// "local" uses this web application's own context path; any other value is taken as an
			// application name, e.g. "sol" gives "/sol".
			if (context.equals("local")) {
				path = pageContext.getServletContext().getContextPath();
			} else {
				path = "/" + context;
			}

			URL solURL = new URL("http://localhost:" + PORT_LIBPATH + path + "/libpath");

			String solPath = "";
			InputStream in = solURL.openStream();
			int c;
			// Each byte is cast to a char, so the body is read as single-byte text and then used
			// directly as a path prefix, as in solPath + "css/util.css".
			while ((c = in.read()) != -1) {
				solPath += (char) c;
			}
			in.close();

			if (compress)
				out.write("<style type=\"text/css\">");
			for (int i = 0; i < files.size(); i++) {
				String library = files.get(i);
				// The extension is added only when missing: "util" becomes "util.css" and "a.css"
				// stays as it is.
				if (new File(solPath + "css/" + (!library.endsWith(".css") ? library + ".css" : library)).exists()) {
					if (compress) {
						FileReader fr = new FileReader(solPath + "css/" + (!library.endsWith(".css") ? library + ".css" : library));
						CssCompressor csscompressor = new CssCompressor(fr);
						// A line-break position of -1 makes the compressor emit the CSS without
						// inserted line breaks.
						csscompressor.compress(out, -1);
						fr.close();
					} else {
						// Links always point under /sol/css/ whatever context is, while the
						// existence check uses solPath.
						out.write("<link href=\"/sol/css/" + (!library.endsWith(".css") ? library + ".css" : library) + "\" rel=\"stylesheet\" type=\"text/css\"/>\n");
					}
				}
			}
			if (compress)
				out.write("</style>");

			if (compress)
				out.write("<script language=\"javascript\">");
			for (int i = 0; i < files.size(); i++) {
				String library = files.get(i);
				String fileName = solPath + "js/" + (!library.endsWith(".js") ? library + ".js" : library);
				if (new File(fileName).exists()) {
					if (compress) {
						FileReader fr = new FileReader(fileName);
						JavaScriptCompressor jscompressor = new JavaScriptCompressor(fr, null);
						// Arguments are: no line breaks, munge names true, verbose off, keep all
						// semicolons off, optimisations left enabled.
						jscompressor.compress(out, -1, true, false, false, false);
						fr.close();
					} else {
						out.write("<script language=\"javascript\" src=\"/sol/js/" + (!library.endsWith(".js") ? library + ".js" : library) + "\"></script>\n");
					}
				}
			}
			if (compress)
				out.write("</script>");
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("sol.util.tags.LibraryLoader: " + ex);
		}
		// Errors above are only printed, so the output may stop partway; the tag body is never
		// evaluated.
		return SKIP_BODY;
	}
}

/*
 * Loads per-context settings once, when the class is initialised, and serves them as an XML
 * document to any GET or POST request. The static block reads /sol/conf/sol.conf through
 * ConfManager and splits CONTEXT_IDS on '|'. For each id it copies the id-prefixed keys and a set
 * of global keys into one map and adds it to the shared list. doPost writes an init element with
 * AMF_* and CONTEXT_ROOT attributes, plus one context element per map. getContextInfoById and
 * getConf expose the same static state to other code. The list is filled only in the static block,
 * so later edits to the file are not picked up without reloading the class.
 */
package sol.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * <p>Title:Classe Servlet SolarManager </p>
 * <p>Description: Provê informações de registro para seleção de contexto junto ao AMF.</p>
 */

public class SolarManager extends HttpServlet {
	private static final long serialVersionUID = 1L;    
	/**
	 * Public and static, and stays null when the configuration resource is not found; getConf
	 * hands out this same reference.
	 */
	public static ConfManager conf=null;
  /**
   * Shared by all requests. Each map holds one context's entries under upper-case keys, in the
   * order the ids appear in CONTEXT_IDS.
   */
  private static ArrayList<HashMap<String, String>> contexts=new ArrayList<HashMap<String, String>>();

	static {
		try {
			// A missing resource yields null, which skips loading and leaves conf null and the
			// list empty.
			InputStream in = Util.class.getResourceAsStream("/sol/conf/sol.conf");
			if (in != null) {
        conf = new ConfManager(in);
        String contextIds=conf.getProps().getProperty("CONTEXT_IDS");

        // The pipe is escaped because split takes a regex; "A|B|" gives ["A","B"], since trailing
        // empty entries are dropped, and then keys such as A_NAME and B_NAME are looked up.
        String ids[]=contextIds.split("\\|");
        for(int i=0;i<ids.length; i++) {
          HashMap<String, String> register=new HashMap<String, String>();
          register.put("ID", ids[i]);
          // Properties returns null for an absent key, so a context with a missing entry simply
          // stores null under that name.
          register.put("NAME", conf.getProps().getProperty(ids[i]+"_NAME"));
          register.put("CONTEXT", conf.getProps().getProperty(ids[i]+"_CONTEXT"));
          register.put("PATH", conf.getProps().getProperty(ids[i]+"_PATH"));
          register.put("DBPATH", conf.getProps().getProperty(ids[i]+"_DBPATH"));
          register.put("DRIVER", conf.getProps().getProperty(ids[i]+"_DRIVER"));
          register.put("LOGIN", conf.getProps().getProperty(ids[i]+"_LOGIN"));
          register.put("PASS", conf.getProps().getProperty(ids[i]+"_PASS"));
          register.put("SELECTMODE", conf.getProps().getProperty(ids[i]+"_SELECTMODE"));
          register.put("BKPPATH", conf.getProps().getProperty(ids[i]+"_BKPPATH"));
          register.put("LG_BACKUP", conf.getProps().getProperty(ids[i]+"_LG_BACKUP"));
          register.put("QT_BACKUP", conf.getProps().getProperty(ids[i]+"_QT_BACKUP"));
          // The keys from here on carry no id prefix, so every context map gets the same copy of
          // these global values.
          register.put("CONTEXT_ROOT", conf.getProps().getProperty("CONTEXT_ROOT"));
          register.put("TOMCAT_PATH", conf.getProps().getProperty("TOMCAT_PATH"));
          register.put("TOMCAT_USER", conf.getProps().getProperty("TOMCAT_USER"));
          register.put("TOMCAT_PASS", conf.getProps().getProperty("TOMCAT_PASS"));
          register.put("SERVER_ADDRESS", conf.getProps().getProperty("SERVER_ADDRESS"));
          register.put("SERVER_PORT", conf.getProps().getProperty("SERVER_PORT"));
          register.put("STOP_CONTEXT", conf.getProps().getProperty("STOP_CONTEXT"));          
          contexts.add(register);          
        }
			}
		} catch (Exception e) {
			// A failure partway through ends the loop: maps already added stay in the list, the
			// remaining ids are skipped, and the class still loads.
			e.printStackTrace(System.out);
		}
	}
		
    /**
     * GET is delegated so that both methods produce the same document.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {                
      try {
				PrintWriter out = response.getWriter();
        // These values are read from conf on each request rather than cached in the maps.
        String amf_host=conf.getProps().getProperty("AMF_HOST");
				String amf_port=conf.getProps().getProperty("AMF_PORT");
				String amf_context=conf.getProps().getProperty("AMF_CONTEXT");
        String amf_servlet=conf.getProps().getProperty("AMF_SERVLET");
        String amf_id=conf.getProps().getProperty("AMF_ID");
        String context_root=conf.getProps().getProperty("CONTEXT_ROOT");
				
        /**
         * <init amf_id='xxx' amf_host='aaa' amf_port='yyy' amf_context='zzz' amf_servlet='nnn' context_root='mmm'>
         *   <contexts>
         *     <context id='kkk' name='ppp' context='ccc' path='rrr' dbpath='ddd' driver='vvv' selectmode='tts' />
         *   </contexts>
         * </init>
         */
        
        String xml="<init amf_id='"+amf_id+"' "+
             "amf_host='"+amf_host+"' "+
             "amf_port='"+amf_port+"' "+
             "amf_context='"+amf_context+"' "+
             "amf_servlet='"+amf_servlet+"' "+
             "context_root='"+context_root+"'>";
        
        xml+="<contexts>";
        Iterator<HashMap<String, String>> iterator=contexts.iterator();
        HashMap<String, String> register=null;
        while(iterator.hasNext()) {
          register=iterator.next();
          // Only seven of the map's entries are emitted, and values are concatenated as they are,
          // so a null entry appears as the text null, e.g. name='null'.
          xml+="<context id='"+register.get("ID")+"' "+
                "name='"+register.get("NAME")+"' "+
                "context='"+register.get("CONTEXT")+"' "+
                "path='"+register.get("PATH")+"' "+
                "dbpath='"+register.get("DBPATH")+"' "+
                "driver='"+register.get("DRIVER")+"' "+
                "selectmode='"+register.get("SELECTMODE")+"' "+                
              "/>";             
        }
        xml+="</contexts>";
        
        xml+="</init>";
        // The whole document is written in one call at the end, so a failure before this point
        // leaves the response body empty.
        out.write(xml);                
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}
    }

    /**
     * Linear search in list order that returns the first map whose ID equals contextId, so with
     * duplicate ids the earlier one wins. It returns null when nothing matches, including a null
     * contextId. The shared map itself is returned, so a caller's changes are seen by later
     * requests.
     */
    public static HashMap<String, String> getContextInfoById(String contextId) {
      Iterator<HashMap<String, String>> iterator=contexts.iterator();
      HashMap<String, String> register=null;
      while(iterator.hasNext()) {
        register=iterator.next();
        if(register.get("ID").equals(contextId)) {
          return register;
        }
      }
      return null;
    }

    public static ConfManager getConf() {
      return conf;
    }
}

/*
 * A JSP tag that checks for a session attribute named by attributeName and reacts according to
 * action when it is missing. It can redirect the response to pageRedirect, or emit a script that
 * walks up the browser window chain to call a login function. doEndTag then stops the rest of the
 * page. With attributeName blank or unset, the tag does nothing.
 */
package sol.security.tags;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class Autenticacao extends TagSupport {  

	
	public static final int REDIRECT_PAGE_SAME_WINDOW = 0;
	public static final int FIND_WINDOW_START_JSLOGIN = 1;
	public static final int FIND_WINDOW_TOP_START_JSLOGIN = 2;
	public static final int UNKNOW_ACTION = -1;
	
	
	/**
	 * Maps the action attribute text to its code. getTypeActionNegativeAutenticationCode searches
	 * this table by exact, case-sensitive match.
	 */
	public static final Object[][] actionTypes = {
		{"redirectPageSameWindow", new Integer(REDIRECT_PAGE_SAME_WINDOW)}, 
		{"findWindowStartJslogin", new Integer(FIND_WINDOW_START_JSLOGIN)},
		{"findWindowTopStartJslogin", new Integer(FIND_WINDOW_TOP_START_JSLOGIN)},
		{"unknowAction"				, new Integer(UNKNOW_ACTION)}};

	private static final long serialVersionUID = 1L;  
     
    
	public String getWindowName() {
		return windowName;
	}

	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}

	/**
	 * Package-private fields filled through the tag attribute setters; windowName is only used by
	 * the findWindowStartJslogin script.
	 */
	String pageRedirect;
	
	String attributeName;
	
	String windowName;
	
	String action;
	
	/**
	 * getPageRedirect
	 * @return String
	 */
	public String getPageRedirect() {
		return pageRedirect;
	}

	/**
	 * setPageRedirect
	 * @param pageRedirect
	 */
	public void setPageRedirect(String pageRedirect) {
		this.pageRedirect = pageRedirect;
	}

	/**
	 * getAttributeName
	 * @return String
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * setAttributeName
	 * @param attributeName
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
    
	/**
	 * getAction
	 * @return String
	 */
	public String getAction(){
		return action;
	}
	
	/**
	 * setAction
	 * @param action
	 */
	public void setAction(String action){
		this.action = action;
	}

	/**
	 * getTypeActionNegativeAutenticationCode
	 * @param action
	 * @return int
	 */
	public static int getTypeActionNegativeAutenticationCode(String action){
		// A missing or blank action defaults to a same-window redirect. For example,
		// "findWindowTopStartJslogin" gives 2, and an unlisted value such as "redirect" gives -1.
		if(action == null || action.trim().equals(""))  
			return REDIRECT_PAGE_SAME_WINDOW;
		for(int i=0; i<actionTypes.length; i++){
			if((actionTypes[i][0]).equals(action) )
				return ((Integer)actionTypes[i][1]).intValue();
		}
		return UNKNOW_ACTION;
	}

	/**
	 * doStartTag
	 * @return int
	 */
	public int doStartTag(){
		try{
			if(attributeName != null && !attributeName.trim().equals("")){
				// Only a missing attribute counts as not authenticated; any non-null value lets
				// the page run.
				if(pageContext.getSession().getAttribute(attributeName)==null){
					// The code is recomputed for each branch. An unknown action writes nothing
					// here, but doEndTag still skips the page.
					if(getTypeActionNegativeAutenticationCode(getAction()) == REDIRECT_PAGE_SAME_WINDOW)
						((HttpServletResponse) pageContext.getResponse()).sendRedirect(pageRedirect);
					else if(getTypeActionNegativeAutenticationCode(getAction()) == FIND_WINDOW_START_JSLOGIN){
						JspWriter out = pageContext.getOut();
						out.write("<script language=\"javascript\">");
						out.write("var janela = window;");
						// Climbs through parent or opener until it finds a window named
						// windowName; that window must define closeAllWindow and login.
						out.write("while(janela.name != '" + windowName + "'){");
						out.write("if(janela.parent!=null)");
						out.write("janela=janela.parent;");
						out.write("else if(janela.opener!=null)");
						out.write("janela=janela.opener;");
						out.write("}");
						out.write("janela.closeAllWindow();");
						out.write("janela.login('Sessão expirou.');");
						out.write("</script>");
						out.flush();
					}
					else if(getTypeActionNegativeAutenticationCode(getAction()) == FIND_WINDOW_TOP_START_JSLOGIN){
					
						JspWriter out = pageContext.getOut();
						// The script climbs the parent chain and stops at the first window that
						// defines login, or when no new parent is found. It then calls login on
						// that window.
						out.write("<script language=\"javascript\">\n");
						out.write("var janela = window;\n");
						out.write("var janelaParent = janela.parent!=null && janela.parent!=janelaParent ? janela.parent : null;\n");
						out.write("while(janelaParent != null){\n");
						out.write("\t\tif (janelaParent != null)\n");
						out.write("\t\t\tjanela = janelaParent;\n"); 
						out.write("\t\tif (janela.login)\n");
						out.write("\t\t\tbreak;\n"); 
						out.write("\t\tjanelaParent = janela.parent && janela.parent!=null && janela.parent != janelaParent ? janela.parent : null;\n");
						out.write("}\n");
						out.write("janela.login('Sessão expirou.');\n"); 
						out.write("</script>\n");
						out.flush();
						
					}
				}
			};
		}catch(Exception e){
			// Failures, such as a redirect after the response is committed, are only logged.
			e.printStackTrace();
			System.out.println("Autenticacao Exception:"+ e);
		};
		return SKIP_BODY;
	}

	/**
	 * doEndTag: sem o atributo na sessao, o restante da pagina nao e processado
	 * @return int
	 */
	public int doEndTag(){
		// Repeats the start-tag check, so the rest of the JSP is not evaluated whenever the
		// attribute is missing, whatever the action.
		if(attributeName != null && !attributeName.trim().equals("") && pageContext.getSession().getAttribute(attributeName)==null)
			return SKIP_PAGE;
		return EVAL_PAGE;
	}
}

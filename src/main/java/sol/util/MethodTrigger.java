/*
 * Reads request parameters, or request attributes of the same names, that describe objects to
 * build, statements to run and a class and method to call, then carries them out through
 * reflection inside the constructor. The constructor runs four steps in order. instanceObjects
 * fills objectList with "*"-prefixed named values, and execute runs ";"-separated statements that
 * read and overwrite them. callMethod invokes a declared method and either prints Jso.getStream of
 * the result or keeps it for getObjectResultCall. toSession copies allowed pairs into the session.
 * getParamList and getParam turn "name:Type" descriptors into values taken from the request, the
 * session, constants or objectList. Each call is tracked in a session ResultSetMap named "rsmCall"
 * of at most 50 rows and may be logged through registerLogExecutionAction.
 */
package sol.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.rawsocket.jspupload.FileUpload;

import sol.dao.ResultSetMap;
import sol.security.Action;
import sol.security.LogActionExecution;
import sol.security.LogServices;
import sol.security.StructureSecurity;
import sol.security.User;

public class MethodTrigger {
	
	/**
	 * Writer for the response; it stays null when the result is stored instead of printed, and the
	 * constructor's finally block closes it.
	 */
	private PrintWriter out = null;
	private HttpServletRequest req = null;
	private HashMap<String,Object> objectList = new HashMap<String,Object>();
	private StructureSecurity structureSecurity;
	/**
	 * Return value of the invoked method, kept only when storeResultCall is true.
	 */
	private Object objectResultCall;
	private boolean storeResultCall;
	
	/**
	 * Tab-separated line for the file fallback in registerLogExecutionAction; callMethod sets it
	 * before the invoke and rewrites it with the elapsed time afterwards.
	 */
	String log = "";
	

	
	/**
	 * Returns the raw map entry, so named values need their "*" prefix, e.g. "*total" for a value
	 * declared as "total".
	 */
	public Object getInstanciedObject(String nameObject) {
		
		return objectList.get(nameObject);
		
	}
	
	
	/**
	 * Builds an instance through the public constructor whose parameter types match the descriptor
	 * list, e.g. "id:int, nome:String" selects getConstructor(int.class, String.class). Any
	 * failure, including a null result from getParamList, is printed and yields null.
	 */
	private Object getObject(String className, String objectStream) {

		try {
			
			// Called before Class.forName, so the name goes through MethodCaller.checkAllowedClass
			// before the class is loaded or instantiated.
			MethodCaller.checkAllowedClass(className);
			
			Object[] paramArgs = getParamList(objectStream);
			
			Constructor<?> construtor = Class.forName(className).getConstructor((Class[])paramArgs[0]);
			
			return construtor.newInstance((Object[])paramArgs[1]);
			
		} catch(Exception e) {
			e.printStackTrace();
			System.out.print("MethodTrigger.getObject " + e);
			return null;
		}
		
	}
	
	
	
	/**
	 * Turns a comma-separated list of "name:Type" descriptors into {Class[] types, Object[]
	 * values}, aligned by index, for getConstructor or getDeclaredMethod and the matching call. A
	 * constant value cannot contain a comma, because the tokenizer splits on commas first. Any
	 * exception returns null.
	 */
	private Object[] getParamList(String listParams) {
		
		try {
			
			StringTokenizer tokens = new StringTokenizer(listParams, ",");
			
			ArrayList<String[]> parametros = new ArrayList<String[]>();
			
			while(tokens.hasMoreTokens()) {
				
				String token = tokens.nextToken().trim();
				
				// Tokens without a colon add no parameter, and empty input yields two empty
				// arrays, which matches a no-argument method.
				if(token.lastIndexOf(":") < 0) {
					continue;
				}
				
				// Splitting at the last colon keeps earlier colons in the name, e.g. "const
				// 10:30:String" gives the name "const 10:30" and the type "String".
				String nmCampo = token.substring(0, token.lastIndexOf(":")).trim();
				String nmClasse = token.substring(token.lastIndexOf(":") + 1).trim();
				parametros.add(new String[]{nmCampo, nmClasse});
				
			}
			
			Class[] params = new Class[parametros.size()];
			
			Object[] args = new Object[parametros.size()];

			for(int i=0; i<parametros.size(); i++) {
				
				String nmCampo = parametros.get(i)[0];
				String nmClasse = parametros.get(i)[1];
				
				// Counts the consecutive "[]" pairs from the first '[': "String[][]" gives 2 and
				// "int[]" gives 1, and the scan stops at the first character that does not start a
				// "[]" pair.
				int nrDimensoesOfArray = 0;
				
				//Pega as dimensoes do array
				if(nmClasse.indexOf('[') != -1) {
					int indexOfInicial = nmClasse.indexOf('[');
					for(int l=indexOfInicial;l<nmClasse.length();l++) {
						if(l<nmClasse.length()-1 && nmClasse.charAt(l)=='['  && nmClasse.charAt(l+1)==']') {
							nrDimensoesOfArray++;
							l++;
						} else {
							break;
						}						
					}
					nmClasse = nmClasse.substring(0, nmClasse.indexOf('['));
				}
				
				
					
				
				// Short names are widened to fully qualified names because Class.forName needs the
				// package.
				if(nmClasse.equals("GregorianCalendar") && !nmClasse.equals("java.util.GregorianCalendar")) {
					nmClasse = "java.util.GregorianCalendar";
				}
				if(nmClasse.equals("ArrayList") && !nmClasse.equals("java.util.ArrayList")) {
					nmClasse = "java.util.ArrayList";
				}
				if(nmClasse.equals("Object") && !nmClasse.equals("java.lang.Object")) {
					nmClasse = "java.lang.Object";
				}
				if(nmClasse.equals("String") && !nmClasse.equals("java.lang.String")) {
					nmClasse = "java.lang.String";
				}
				
				// "request" passes the request itself with declared type ServletRequest, so the
				// target must take a ServletRequest parameter; the text after the colon is
				// ignored.
				if(nmCampo.equals("request")) {
					args[i] = req;
					params[i] = ServletRequest.class;
				} else if(nmCampo.equals("session")) {
					// The session's declared type comes from the descriptor, e.g.
					// "session:javax.servlet.http.HttpSession".
					args[i] = req.getSession();
					params[i] = Class.forName(nmClasse);	
				} else if(nmCampo.indexOf("@object") >= 0) {
					// An "@object" name refers to a nested construction recorded by callMethod or
					// execute, and a new instance is built through getObject each time it is used.
					args[i] = getObject(((String[])objectList.get(nmCampo))[0], ((String[])objectList.get(nmCampo))[1]);
					params[i] = Class.forName(nmClasse);	
				} else if(nmCampo.indexOf("*") >= 0) {
					
					// A "*" name passes the stored value unchanged; primitive names map to
					// primitive classes because Class.forName cannot load "int".
					args[i] = objectList.get(nmCampo);
					
					if(nmClasse.equals("char")) {
						params[i] = char.class;					
					} else if(nmClasse.equals("byte")) {
						params[i] = byte.class;					
					} else if(nmClasse.equals("short")) {
						params[i] = short.class;					
					} else if(nmClasse.equals("int")) {
						params[i] = int.class;					
					} else if(nmClasse.equals("long")) {
						params[i] = long.class;					
					} else if(nmClasse.equals("boolean")) {
						params[i] = boolean.class;					
					} else if(nmClasse.equals("float")) {
						params[i] = float.class;					
					} else if(nmClasse.equals("double")) {
						params[i] = double.class;					
					} else if(nmClasse.equals("GregorianCalendar")) {
						params[i] = GregorianCalendar.class;					
					} else if(nmClasse.equals("String")) {
						params[i] = String.class;				
					} else {					
						params[i] = Class.forName(nmClasse);				
					}
					
				} else {
				
					// Any other name is a literal after "const" or the name of a request
					// parameter. For numbers, booleans and char, a missing or unparsable value
					// falls back to zero, false or '\0', so one bad input does not stop the call.
					// For example, "const 42:int" gives 42, and "idade:int" with no idade
					// parameter gives 0.
					if(nmClasse.equals("char")) {
						
						// A constant char is the first character left after "const" is removed and
						// the text is trimmed.
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? nmCampo.replaceAll("const","").trim().charAt(0) : req.getParameter(nmCampo) == null ? (Character)'\0' : req.getParameter(nmCampo).trim().charAt(0)); 	}
						catch(Exception e) { args[i] = (char)'\0'; }
						
						params[i] = char.class;					
						
					} else if(nmClasse.equals("byte")) {
						
						// The value is the byte array of the text in the platform default charset,
						// or null when the parameter is missing.
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? nmCampo.replaceAll("const","").getBytes() : req.getParameter(nmCampo) == null ? null : req.getParameter(nmCampo).getBytes());	}
						catch(Exception e) { args[i] = null; }
						
						params[i] = byte.class;	
						
					} else if(nmClasse.equals("short")) {
						
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? new Short(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Short("0") : new Short(req.getParameter(nmCampo).trim()));	}
						catch(Exception e) { args[i] = new Short((short)0); }
						
						params[i] = short.class;	
						
					} else if(nmClasse.equals("int")) {
						
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? new Integer(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Integer(0) : new Integer(req.getParameter(nmCampo).trim()));	}
						catch(Exception e) { args[i] = new Integer(0); }
						
						params[i] = int.class;	
						
					} else if(nmClasse.equals("long")) {
						
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? new Long(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Long(0) : new Long(req.getParameter(nmCampo).trim()));	}
						catch(Exception e) { args[i] = new Long(0); }
						
						params[i] = long.class;	
						
					} else if(nmClasse.equals("float")) {
						
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? new Float(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Float(0) : new Float(req.getParameter(nmCampo).trim()));	}
						catch(Exception e) { args[i] = new Float(0); }
						
						params[i] = float.class;	
						
					} else if(nmClasse.equals("double")) {
						
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? new Double(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Double(0) : new Double(req.getParameter(nmCampo).trim()));	}
						catch(Exception e) { args[i] = new Double(0); }
						
						params[i] = double.class;	
						
					} else if(nmClasse.equals("boolean")) {
						
						// Only the exact text "true", after trimming, gives true; "TRUE" or "1"
						// give false.
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? new Boolean(nmCampo.replaceAll("const","").trim().equals("true")) : req.getParameter(nmCampo) == null ? new Boolean(false) : new Boolean(req.getParameter(nmCampo).trim().equals("true")));	}
						catch(Exception e) { args[i] = new Boolean(false); }
						
						params[i] = boolean.class;	
						
					} else if(nmClasse.indexOf("GregorianCalendar") >= 0) {
						
						// Converted by Util.stringToCalendar; the value is null when the parameter
						// is absent or the conversion throws.
						try      {	args[i] = (nmCampo.indexOf("const")>=0 ? Util.stringToCalendar(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? null : Util.stringToCalendar(req.getParameter(nmCampo).trim()));	}
						catch(Exception e) { args[i] = null; }	
					
						params[i] = Class.forName(nmClasse);	
						
					} else {
						// Other types get the raw string, or null for a missing parameter; an
						// unknown type name makes Class.forName throw, so the whole list returns
						// null.
						args[i] = (nmCampo.indexOf("const")>=0 ? nmCampo.replaceAll("const","").trim() : req.getParameter(nmCampo));
						params[i] = Class.forName(nmClasse);
					}
					
				}
				
				// Rebuilds the array type by creating a throwaway array with every dimension set
				// to 1 and taking its class, e.g. int with 2 dimensions gives int[][].class; the
				// value itself is left as it is.
				if(nrDimensoesOfArray>0) {
					
					int[] dimensoes = new int[nrDimensoesOfArray];
					for(int l=0;l<nrDimensoesOfArray;l++) {
						dimensoes[l] = 1;
					}
					params[i] = Array.newInstance(params[i], dimensoes).getClass();
					
				}
				
			}
		
			
			return new Object[]{params, args};
			
		}catch(Exception e) {
			
			e.printStackTrace();
			System.out.println("MethodTrigger.getParamList " + e);
			return null;
			
		}
		
	}
	
	
	
	/**
	 * Applies the same rules as getParamList to a single "name:Type" descriptor and returns only
	 * the value, without array suffix handling. execute uses it for "$" reads and for indexed
	 * constant assignments. A descriptor without a colon makes substring throw, which returns
	 * null.
	 */
	private Object getParam(String param) {
		
		try {
			
			String nmCampo = param.substring(0, param.lastIndexOf(":")).trim();
			String nmClasse = param.substring(param.lastIndexOf(":") + 1).trim();
			
			if(nmClasse.equals("GregorianCalendar") && !nmClasse.equals("java.util.GregorianCalendar")) {
				nmClasse = "java.util.GregorianCalendar";
			}
			if(nmClasse.equals("ArrayList") && !nmClasse.equals("java.util.ArrayList")) {
				nmClasse = "java.util.ArrayList";
			}
			if(nmClasse.equals("Object") && !nmClasse.equals("java.lang.Object")) {
				nmClasse = "java.lang.Object";
			}
			if(nmClasse.equals("String") && !nmClasse.equals("java.lang.String")) {
				nmClasse = "java.lang.String";
			}
			
			// The request, session, "@object" and "*" cases return before any type check, so for
			// them only the name matters.
			if(nmCampo.equals("request")) {
				return req;
			} else if(nmCampo.equals("session")) {
				return req.getSession();
			} else if(nmCampo.indexOf("@object") >= 0) {
				return getObject(((String[])objectList.get(nmCampo))[0], ((String[])objectList.get(nmCampo))[1]);
			} else if(nmCampo.indexOf("*") >= 0) {
				return objectList.get(nmCampo);		
			}
			
			if(nmClasse.equals("char")) {	
				
				try      { return (nmCampo.indexOf("const")>=0 ? nmCampo.replaceAll("const","").trim().charAt(0) : req.getParameter(nmCampo) == null ? (Character)'\0' : req.getParameter(nmCampo).trim().charAt(0)); }
				catch(Exception e) { return (char)'\0'; }							
				
			} else if(nmClasse.equals("byte")) {
				
				try      { return (nmCampo.indexOf("const")>=0 ? nmCampo.replaceAll("const","").getBytes() : req.getParameter(nmCampo) == null ? null : req.getParameter(nmCampo).getBytes()); }
				catch(Exception e) {	return null; }
				
			} else if(nmClasse.equals("short")) {
				
				try      { return (nmCampo.indexOf("const")>=0 ? new Short(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Short("0") : new Short(req.getParameter(nmCampo).trim())); }
				catch(Exception e) { return new Short((short)0); }
				
			} else if(nmClasse.equals("int")) {
				
				try      { return (nmCampo.indexOf("const")>=0 ? new Integer(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Integer(0) : new Integer(req.getParameter(nmCampo).trim())); }
				catch(Exception e) { return new Integer(0); }
				
			} else if(nmClasse.equals("long")) {
				
				try      { return (nmCampo.indexOf("const")>=0 ? new Long(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Long(0) : new Long(req.getParameter(nmCampo).trim())); }
				catch(Exception e) { return new Long(0); }
				
			} else if(nmClasse.equals("float")) {
				
				try      { return (nmCampo.indexOf("const")>=0 ? new Float(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Float(0) : new Float(req.getParameter(nmCampo).trim())); }
				catch(Exception e) { return new Float(0); }
				
			} else if(nmClasse.equals("double")) {
				
				try      { return (nmCampo.indexOf("const")>=0 ? new Double(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? new Double(0) : new Double(req.getParameter(nmCampo).trim())); }
				catch(Exception e) { return new Double(0); }
				
			} else if(nmClasse.equals("boolean")) {
				
				try      { return (nmCampo.indexOf("const")>=0 ? new Boolean(nmCampo.replaceAll("const","").trim().equals("true")) : req.getParameter(nmCampo) == null ? new Boolean(false) : new Boolean(req.getParameter(nmCampo).trim().equals("true"))); }
				catch(Exception e) { return new Boolean(false); }									
								
			} else if(nmClasse.indexOf("GregorianCalendar") >= 0) {
				
				try      {	return (nmCampo.indexOf("const")>=0 ? Util.stringToCalendar(nmCampo.replaceAll("const","").trim()) : req.getParameter(nmCampo) == null ? null : Util.stringToCalendar(req.getParameter(nmCampo).trim()));	}
				catch(Exception e) { return null; }				
				
			} else {
				return (nmCampo.indexOf("const")>=0 ? nmCampo.replaceAll("const","").trim() : req.getParameter(nmCampo));				
			}
				
		} catch(Exception e) {
			
			e.printStackTrace();
			System.out.println("MethodTrigger.getParamList " + e);
			return null;
			
		}
		
	}
	
	
	
	private void callMethod(String className, String methodCall) {
		
		try {
			
			Object objectClass = null, objectReturn;
			Method method = null;
			String lineMethod;
			
			MethodCaller.checkAllowedClass(className);
			
			// A new instance is made for each call through the no-argument constructor, so that
			// constructor must be accessible.
			objectClass = Class.forName(className).newInstance();
			
			//Pega o metodo a ser chamado
			String methodName = methodCall.substring(0, methodCall.indexOf("(")).trim();
			
			
			
			// Takes the text between the first "(" and the last ")", e.g. "find(id:int, new
			// Filter(x:String))" gives "id:int, new Filter(x:String)".
			String listParam = methodCall.substring(methodCall.indexOf("(") + 1, methodCall.lastIndexOf(")")).trim();
			Object[] paramArgs;
			
			int index = -1;
			int objectCount = 0;
			
			// Counts occurrences of "new " to size objetos, one row {class, descriptor list, key}
			// per nested construction.
			do	{
				
				index = listParam.indexOf("new ", index + 1);
				
				if(index>=0) objectCount++;
			
			} while(index>=0);
			
			String[][] objetos = new String[objectCount][3];
			
			String parametros = "";
			
			// Delimiters are returned as tokens, so commas and parentheses reach the loop and
			// nesting can be tracked.
			StringTokenizer tokens = new StringTokenizer(listParam, ",()", true);
			
			int p = -1;
			objectCount = 0;
			
			ArrayList<Integer> idsOfObjectsPendentes = new ArrayList<Integer>();
			
			int lastOcorrenciaNew = -1;
			
			// Holds a ")" that was consumed while gathering a constant so that the next pass still
			// processes it; the loop condition keeps running while it is pending.
			String tokenTemp = "";
			
			while(tokens.hasMoreTokens() || !tokenTemp.equals("")) {
				
				String token = tokenTemp.equals("") ? tokens.nextToken().trim() : tokenTemp;
				
				tokenTemp = "";
				
				// Skips separators and tokens that start with ':', such as a type suffix written
				// after the closing parenthesis of a new expression.
				if(token.equals(",") || token.equals("") || token.equals("(") || token.trim().charAt(0) == ':') {
					continue;
				}
				
				// Because the tokenizer splits at parentheses, a constant is rebuilt by appending
				// the following pieces until one contains ":" or is a "," or ")". A ")" is kept in
				// tokenTemp so that the innermost pending object still closes.
				if(token.indexOf("const") >= 0) {
					
					while(tokens.hasMoreTokens()) {
						
						String temp = tokens.nextToken();
						
						if(!temp.trim().equals(",") && !temp.trim().equals(")")) {
							token += temp;
						}
						
						if(temp.trim().equals(")")) {
							tokenTemp = temp;
						}
						
						if(temp.indexOf(":") >= 0 || temp.trim().equals(",") || temp.trim().equals(")")) {
							break;
						}
						
					}
					
				}
				
				
				// For a token like "new Filter", the second space-separated word is the class to
				// construct.
				if(token.indexOf("new") >= 0) {
					
					StringTokenizer t = new StringTokenizer(token, " ");

					String nmClasse = "",
						   nmClasseParametros = "";
					
					lastOcorrenciaNew++;

					if(t.hasMoreTokens()) {
						t.nextToken().trim();
					}
					if(t.hasMoreTokens()) {
						nmClasse = t.nextToken().trim();

						nmClasseParametros = nmClasse;					
						
						// Finds this expression's text and any ":Type" suffix after its closing
						// parenthesis. Worked example: "new ArrayList():java.util.List" is skipped
						// past "new" and "(", the parenthesis balance reaches zero after ")", the
						// colon is dropped, and the first remaining token "java.util.List" becomes
						// the declared parameter type, while ArrayList is still the class
						// constructed. Without a suffix, nmClasseParametros stays "ArrayList".
						String listParamTemp = listParam;

						for(int lastOcorrenciaNewTemp=-1; lastOcorrenciaNewTemp < lastOcorrenciaNew; lastOcorrenciaNewTemp++) {						
							
							listParamTemp = listParamTemp.substring(listParamTemp.indexOf("new") + 3).trim();
							
						}
						
						listParamTemp = listParamTemp.substring(1);
						
						if(listParamTemp.indexOf('(') != -1) {
							listParamTemp = listParamTemp.substring(listParamTemp.indexOf('(') + 1);
						}
						
						int nrAbreParenteses = 1,
						    index1, index2;
						
						while(nrAbreParenteses>0) {
							
							index1 = listParamTemp.indexOf('(');
							index2 = listParamTemp.indexOf(')');
							
							if(index1 != -1 && index1 < index2) {
								
								nrAbreParenteses++;
								
								listParamTemp = listParamTemp.substring(index1+1);
								
							} else {
								
								nrAbreParenteses--;							
								
								listParamTemp = listParamTemp.substring(index2+1);
								
							}
							
						}
						
						if(listParamTemp.length() > 0) {
							
							listParamTemp = listParamTemp.trim().substring(1);
							
						}
						
						StringTokenizer tokenTemps = new StringTokenizer(listParamTemp, ",()", true);
						
						if(tokenTemps.hasMoreTokens()) {						
							nmClasseParametros = tokenTemps.nextToken().trim();						
						}
					}
					
					// A new inside another pending new becomes a constructor parameter of the
					// innermost enclosing object; otherwise it is a top-level argument that uses
					// the declared type from the suffix.
					if(idsOfObjectsPendentes.size()>0) {
						
						int i = idsOfObjectsPendentes.get(idsOfObjectsPendentes.size() - 1).intValue();
						
						objetos[i][1] += (objetos[i][1] == "" ? "" : ", ") + "@object" + (objectCount+1) + ":" + nmClasse;
						
						
					} else {
						
						parametros += (parametros.equals("") ? "" : ", ") + "@object" + (objectCount+1) + ":" + nmClasseParametros;
						
					}								
					
					p++;
					
					// Pushes this object as pending, and the tokens that follow fill its
					// descriptor list until its ")".
					idsOfObjectsPendentes.add(objectCount);
					
					objetos[objectCount][0] = nmClasse;
					objetos[objectCount][1] = "";
					objetos[objectCount][2] = "@object" + (objectCount+1);
					
					objectCount++;					
					
				} else {
					
					// A plain descriptor goes to the innermost pending object, or to the top-level
					// list when none is open.
					if(idsOfObjectsPendentes.size()>0) {
						
						int i = idsOfObjectsPendentes.get(idsOfObjectsPendentes.size() - 1).intValue();
						
						if(!token.trim().equals(")")) objetos[i][1] += (objetos[i][1].equals("") ? " " : ", ") + token;
						
					} else {
						
						parametros += (parametros.equals("") ? "" : ", ") + token;
						
					}
					
					// A ")" closes the innermost pending new: its row is stored in objectList
					// under "@objectN" and popped. Example: "id:int, new Filter(nome:String)"
					// gives parametros "id:int, @object1:Filter" and stores "@object1" as
					// {"Filter", " nome:String", "@object1"}.
					if(token.trim().equals(")")) {	
						
						p--;
						
						if(idsOfObjectsPendentes.size()>0) {
							
							int i = idsOfObjectsPendentes.get(idsOfObjectsPendentes.size() - 1).intValue();
							
							objectList.put(objetos[i][2], objetos[i]);
							
							idsOfObjectsPendentes.remove(idsOfObjectsPendentes.size() - 1);
							
						}
						
					}
					
				}
				
				
			}
			
			paramArgs = getParamList(parametros);
			
			// getDeclaredMethod needs exact parameter types and finds only methods declared in
			// className itself, not inherited ones.
			method = Class.forName(className).getDeclaredMethod(methodName, (Class[])paramArgs[0]);
			
        	GregorianCalendar ini = new GregorianCalendar();
			
			log = Util.formatDateTime(ini,"dd/MM/yyyy HH:mm:ss\t") + req.getSession().getAttribute("usuario")+"\t"+className+"."+methodCall;
			
			// Per-session call history; it is created on the first call and kept as a session
			// attribute.
			ResultSetMap rsmCall = (ResultSetMap) req.getSession().getAttribute("rsmCall");
			
			if(rsmCall==null) {
				rsmCall = new ResultSetMap();
				req.getSession().setAttribute("rsmCall", rsmCall);
			}
			
			// Keeps the history at 50 rows by deleting the oldest row before the new one is added.
			if(rsmCall.size() >= 50) {
				rsmCall.first();
	    		rsmCall.deleteRow();
			}
			
			// The new row is appended and the cursor moved to it, so the setValueToField calls
			// below write to this call's row.
			rsmCall.addRegister(new HashMap<String,Object>());	
			rsmCall.last();			
			
			// The status moves from Chamando to Mapeando to Concluido. A row stays at Mapeando
			// when the result is stored instead of printed, or at an earlier status when an
			// exception stops the call.
			rsmCall.setValueToField("DS_STATUS", "Chamando");
			rsmCall.setValueToField("DT_CHAMADA", ini);
			rsmCall.setValueToField("QT_TEMPO_EXECUCAO", new Integer(0));
			rsmCall.setValueToField("QT_TEMPO_JSON", new Integer(0));
			rsmCall.setValueToField("QT_REGISTRO", "");
			rsmCall.setValueToField("NM_CLASSE", className);
			rsmCall.setValueToField("NM_METODO", methodName);
			rsmCall.setValueToField("BLB_USUARIO", "" + req.getSession().getAttribute("usuario"));
			
			objectReturn = method.invoke(objectClass, (Object[])paramArgs[1]);
			
			// Elapsed seconds as a float; the "00000" format rounds to whole seconds, e.g. 2.4
			// seconds becomes "00002".
			float seconds = (new GregorianCalendar().getTimeInMillis() - ini.getTimeInMillis()) / 1000f;
			
			log = Util.formatDateTime(ini,"dd/MM/yyyy HH:mm:ss") + "\ttempo:" + new DecimalFormat("00000").format(seconds) + "s\t" + req.getSession().getAttribute("usuario") + "\t" + className+"."+methodCall;	
			
			rsmCall.setValueToField("QT_TEMPO_EXECUCAO", new Float(seconds));
			rsmCall.setValueToField("DS_STATUS", "Mapeando");

			//Verifica se o metodo chamado pode gerar log
            if (MethodCaller.ENABLE_LOG && (MethodCaller.TYPE_REGISTER_LOG == 0 || MethodCaller.TYPE_REGISTER_LOG == 2) && req.getParameter("noRegisterLog")==null) {
                // Runs only when logging is enabled, TYPE_REGISTER_LOG is 0 or 2, and the request
                // has no "noRegisterLog" parameter.
                registerLogExecutionAction(className, methodName, objectReturn);
            }

			// In store mode, out is null, so the result is kept and the call ends before
			// serialization and output.
			if(storeResultCall) {
				objectResultCall = objectReturn;
				return;
			}
			
			// Serializes the result with Jso.getStream; the text is printed only after the history
			// row is complete.
			lineMethod = Jso.getStream(objectReturn);
			
			if(objectReturn instanceof ResultSetMap) {				
				rsmCall.setValueToField("QT_REGISTRO", new Integer(((ResultSetMap)objectReturn).size()));
			}
			
			// QT_TEMPO_JSON measures time from the start of the call, so it includes the invoke as
			// well as serialization.
			seconds = (new GregorianCalendar().getTimeInMillis() - ini.getTimeInMillis()) / 1000f;
			rsmCall.setValueToField("QT_TEMPO_JSON", new Float(seconds));
			
			rsmCall.setValueToField("DS_STATUS", "Concluido");
			
			out.print(lineMethod);
			
		} catch(Exception e) {
			
			System.out.println("ERRO ao tentar executar: " + className + "." + methodCall + "\n" + e);
			e.printStackTrace(System.out);
			
		}
		
	}
	
	
	
	
	
	/**
	 * Reads ";"-separated declarations and stores each result under "*name". There are three
	 * forms: "name = Type[n][m]" makes an array, "name = new Type(descriptors)" calls a
	 * constructor, and "name = descriptor" reads one value through getParamList. An exception
	 * stops the remaining declarations.
	 */
	private void instanceObjects(String objectStream) {
		
		try{
			
			StringTokenizer tokens = new StringTokenizer(objectStream, ";");			
			
			while(tokens.hasMoreTokens()) {
				
				String token = tokens.nextToken().trim();
				
				if(token.equals("")) {
					continue;
				}
				
				if(token.indexOf('[') != -1) {
					
					// The element type is the text between "=" and the first "[".
					String nameClass = token.substring(token.indexOf("=")+1, token.indexOf("[")).trim();
					String name = token.substring(0, token.indexOf("=")).trim();
									
										
					ArrayList<Integer> dimensions = new ArrayList<Integer>();				
					
					int initialIndex = token.indexOf('[');
					
					String temp = "";
					
					// Parses the sizes between brackets, e.g. "[3][4]" gives [3, 4]; an empty "[]"
					// gives -1.
					for(int i=initialIndex+1;i<token.length();i++) {					
						
						if(token.charAt(i) == '[') {
							temp = "";
						} else if(token.charAt(i) == ']') {
							dimensions.add(new Integer(temp.equals("") ? "-1" : temp));
						} else {						
							temp += token.charAt(i);						
						} 						
						
					}
					
					int[] dimensionsArray = new int[dimensions.size()];
					
					for(int i=0;i<dimensions.size();i++) {
						dimensionsArray[i] = dimensions.get(i).intValue();
					}
					
					
					Class<?> classToInstance = null;
					
					if(nameClass.equals("String")) {
						nameClass = "java.lang.String";
					}
					
					if(nameClass.equals("Object")) {
						nameClass = "java.lang.Object";
					}
					
					if(nameClass.equals("char")) {
						classToInstance = char.class;						
					} else if(nameClass.equals("byte")) {
						classToInstance = byte.class;						
					} else if(nameClass.equals("short")) {
						classToInstance = short.class;						
					} else if(nameClass.equals("int")) {
						classToInstance = int.class;						
					} else if(nameClass.equals("long")) {
						classToInstance = long.class;						
					} else if(nameClass.equals("boolean")) {
						classToInstance = boolean.class;						
					} else if(nameClass.equals("float")) {
						classToInstance = float.class;						
					} else if(nameClass.equals("double")) {
						classToInstance = double.class;						
					} else {					
						classToInstance = Class.forName(nameClass);				
					}					
					
					// When the first size is -1 a null placeholder is stored, e.g. "lista =
					// String[]" stores null under "*lista", while "v = int[5]" stores a new
					// int[5].
					Object array = dimensionsArray[0] == -1 ? null : Array.newInstance(classToInstance, dimensionsArray);
										
					objectList.put("*" + name, array);
					
				} else {
				
					String name = token.substring(0, token.indexOf("=")).trim();
					
					// Constructor form: the class is the text between "=" and "(" with "new"
					// removed, and its arguments end at the first ")", so they cannot contain
					// parentheses.
					if(token.indexOf('(') > 0) {
						
						String classe = token.substring(token.indexOf("=")+1, token.indexOf("(")).trim();				
						
						String stream = token.substring(token.indexOf("(") + 1, token.indexOf(")")).trim();
						
						classe = classe.replaceAll("new","");
						
						if(classe.equals("String")) {
							classe = "java.lang.String";
						}
						
						objectList.put("*" + name, getObject(classe, stream));
						
					} else {
						
						// Single-value form, e.g. "idade = idade:int" stores the request parameter
						// idade as an Integer, and "n = const 5:int" stores 5.
						Object[] objects = getParamList(token.substring(token.indexOf("=")+1));
											
						objectList.put("*" + name, ((Object[])objects[1])[0]);
						
					}
					
				}
				
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Runs ";"-separated statements, each one optionally assigned to "target" or "target[i][j]".
	 * The right side is one of five forms: a "const" literal, a "new" construction, a
	 * "$descriptor" read, a bare stored name, or a call "X.m(args)" on a stored object or a class.
	 * An exception stops the remaining statements.
	 */
	private void execute(String command) {
		
		try{
			
			Object objReturn;
			
			StringTokenizer tokens = new StringTokenizer(command, ";");
			
			while(tokens.hasMoreTokens()) {
				
				objReturn = null;
				
				String token = tokens.nextToken().trim();
				
				if(token.equals("")) {
					continue;
				}
				
				
				Object objectAtribuicao = null;
				String nameObjectAtribuicao = null;
				
				ArrayList<Integer> dimensions = null;
				
				// An "=" counts as an assignment only when it comes before any double quote, so an
				// "=" inside a quoted value does not split the statement.
				if(token.indexOf("=")!=-1 && (token.indexOf("\"")==-1 || token.indexOf("\"") > token.indexOf("="))) {					
										
					nameObjectAtribuicao = token.substring(0, token.indexOf("=")).trim();
					
					dimensions = new ArrayList<Integer>();
					
					if(nameObjectAtribuicao.indexOf('[') != -1) {	
						
						// Collects bracketed indices, e.g. "m[1][2] = ..." gives [1, 2].
						int initialIndex = token.indexOf('[');
						
						String temp = "";
						
						for(int i=initialIndex+1;i<token.length();i++) {							
							
							if(token.charAt(i) == '[') {
								temp = "";
							} else if(token.charAt(i) == ']') {
								dimensions.add(new Integer(temp));
							} else {												
								temp += token.charAt(i);
								
							} 
							
						}
						
						nameObjectAtribuicao = nameObjectAtribuicao.substring(0, nameObjectAtribuicao.indexOf('[')).trim();					
						
					}
					
					// The target's current value is fetched first; the constant branch picks its
					// conversion from it and indexed writes need the array.
					objectAtribuicao = objectList.get("*" + nameObjectAtribuicao);				
					
					token = token.substring(token.indexOf("=")+1).trim();						
					
				}				
				
				int finalIndex = -1;
				
				// Walks every index but the last into nested arrays and keeps the last as
				// finalIndex, so "m[1][2]" writes element 2 of m[1]. With no indices, finalIndex
				// stays -1, meaning the whole variable.
				for(int i=0;dimensions != null && i<dimensions.size();i++) {
					finalIndex = dimensions.get(i).intValue();
					if(i < dimensions.size() - 1) {
						objectAtribuicao = Array.get(objectAtribuicao, finalIndex);
					}
				}
						
				if(token.indexOf("const") == 0) {
					
					// Without a colon, or for a whole-variable target, the text is converted by
					// the current runtime class of the target, e.g. "n = const 7" with *n holding
					// an Integer stores Integer 7. The target must already exist, and a class not
					// listed leaves it unchanged.
					if(token.indexOf(":")==-1 || finalIndex == -1) {
						
						token = token.replaceAll("const","").trim();					
						
						if(finalIndex == -1) {					
							
							if(objectAtribuicao.getClass() == int.class || objectAtribuicao.getClass() == Integer.class) {
							
								objectList.put("*" + nameObjectAtribuicao, new Integer(Integer.parseInt(token)));
							
							} else if(objectAtribuicao.getClass() == float.class || objectAtribuicao.getClass() == Float.class) {
								
								objectList.put("*" + nameObjectAtribuicao, new Float(Float.parseFloat(token)));
								
							} else if(objectAtribuicao.getClass() == boolean.class || objectAtribuicao.getClass() == Boolean.class) {
								
								objectList.put("*" + nameObjectAtribuicao, new Boolean(token));
								
							} else if(objectAtribuicao.getClass() == GregorianCalendar.class) {
															
								objectList.put("*" + nameObjectAtribuicao, Util.stringToCalendar(token));
								
							} else if(objectAtribuicao.getClass() == String.class) {
								
								objectList.put("*" + nameObjectAtribuicao, token);						
								
							}
							
						} else {
							
							// For an element write, the conversion is chosen by the array class,
							// e.g. int[] uses parseInt.
							if(objectAtribuicao.getClass() == int[].class) {
								
								Array.setInt(objectAtribuicao, finalIndex, Integer.parseInt(token));
								
							} else if(objectAtribuicao.getClass() == float[].class) {
								
								Array.setFloat(objectAtribuicao, finalIndex, Float.parseFloat(token));
								
							} else if(objectAtribuicao.getClass() == boolean[].class) {
								
								Array.setBoolean(objectAtribuicao, finalIndex, (new Boolean(token)).booleanValue());
								
							} else if(objectAtribuicao.getClass() == GregorianCalendar[].class) {
								
								Array.set(objectAtribuicao, finalIndex, Util.stringToCalendar(token));
								
							} else if(objectAtribuicao.getClass() == String[].class) {
																
								Array.set(objectAtribuicao, finalIndex, token);						
								
							}
							
						}
						
					} else {
						
						// With a colon and an index, getParam builds the value, e.g. "v[0] = const
						// 3:int" gives Integer 3, which Array.set unwraps into an int[].
						Array.set(objectAtribuicao, finalIndex, getParam(token));
						
					}					
					
					// Constant statements end here, so the assignment block at the end of the loop
					// is skipped.
					continue;
					
				}				
				
				// Uses the same flattening as callMethod. parametros then starts with
				// "@object1:Class", so the first value from getParamList is the constructed
				// object, e.g. "f = new Filter(nome:String)".
				if(token.indexOf("new") == 0) {					

					String listParam = token;
					
					Object[] paramArgs;
					
					int index = -1;
					int objectCount = 0;
					
					do	{
						
						index = listParam.indexOf("new ", index + 1);
						
						if(index>=0) objectCount++;
					
					} while(index>=0);
					
					String[][] objetosContructor = new String[objectCount][3];
					
					String parametros = "";
					
					StringTokenizer tokensConstructor = new StringTokenizer(listParam, ",()", true);
					
					int p = -1;
					objectCount = 0;
					
					ArrayList<Integer> idsOfObjectsPendentes = new ArrayList<Integer>();
					
					while(tokensConstructor.hasMoreTokens()) {
						
						String tokenConstructor = tokensConstructor.nextToken().trim();
						
						if(tokenConstructor.equals(",") || tokenConstructor.equals("") || tokenConstructor.equals("(") || tokenConstructor.trim().charAt(0) == ':') {
							continue;
						}
						
						if(tokenConstructor.indexOf("new") >= 0) {
							
							
							StringTokenizer t = new StringTokenizer(tokenConstructor, " ");

							String nmClasse = "";
							
							if(t.hasMoreTokens()) {
								t.nextToken().trim();
							}
							if(t.hasMoreTokens()) {
								nmClasse = t.nextToken().trim();
							}
							
							if(idsOfObjectsPendentes.size()>0) {
								
								int i = idsOfObjectsPendentes.get(idsOfObjectsPendentes.size() - 1).intValue();
								
								objetosContructor[i][1] += (objetosContructor[i][1] == "" ? "" : ", ") + "@object" + (objectCount+1) + ":" + nmClasse;
								
								
							} else {
								
								parametros += (parametros.equals("") ? "" : ", ") + "@object" + (objectCount+1) + ":" + nmClasse;
								
							}								
							
							p++;
							
							idsOfObjectsPendentes.add(objectCount);
							
							objetosContructor[objectCount][0] = nmClasse;
							objetosContructor[objectCount][1] = "";
							objetosContructor[objectCount][2] = "@object" + (objectCount+1);
							
							objectCount++;					
							
						} else {
							
							if(idsOfObjectsPendentes.size()>0) {
								
								int i = idsOfObjectsPendentes.get(idsOfObjectsPendentes.size() - 1).intValue();
								
								if(!tokenConstructor.trim().equals(")")) objetosContructor[i][1] += (objetosContructor[i][1].equals("") ? " " : ", ") + tokenConstructor;
								
							} else {
								
								parametros += (parametros.equals("") ? "" : ", ") + tokenConstructor;
								
							}

							if(tokenConstructor.trim().equals(")")) {	
								
								p--;
								
								if(idsOfObjectsPendentes.size()>0) {
									
									int i = idsOfObjectsPendentes.get(idsOfObjectsPendentes.size() - 1).intValue();
									
									objectList.put(objetosContructor[i][2], objetosContructor[i]);
									
									idsOfObjectsPendentes.remove(idsOfObjectsPendentes.size() - 1);
									
								}
								
							}
							
						}
						
					}
					
					paramArgs = getParamList(parametros);
					
					objReturn = ((Object[])paramArgs[1])[0];
					
				} else if(token.indexOf("(") == -1) {
														
					// A "$" prefix reads a descriptor through getParam, e.g. "x = $ id:int" gives
					// the request parameter id as an Integer.
					if(token.indexOf("$") == 0) {
						objReturn = getParam(token.substring(1).trim());
					} else {
						// A bare name reads the stored value; an unknown name yields null.
						objReturn = objectList.get("*" + token.trim());
					}
					
				} else {
				
					// The text before "(" is split at the last ".", e.g. "lista.add(const
					// a:String)" gives object "lista" and method "add". When "*lista" is not
					// stored, the text is taken as a class name and the method is invoked with a
					// null target, so it must be static.
					String classOrObjectAndMethod = token.substring(0, token.indexOf("("));
					String classOrObjectName = classOrObjectAndMethod.substring(0, classOrObjectAndMethod.lastIndexOf(".")).trim();
					String metodo = classOrObjectAndMethod.substring(classOrObjectAndMethod.lastIndexOf(".")+1).trim();
					
					Object objeto = objectList.get("*" + classOrObjectName);
					Class<?> classObjeto = null;
					
					if(objeto != null) {
						classObjeto = objeto.getClass();
					} else {
						classObjeto = Class.forName(classOrObjectName);
					}
					
					// The check runs on the resolved runtime class for both stored objects and
					// class names.
					MethodCaller.checkAllowedClass(classObjeto.getName());
					
					String stream = token.substring(token.indexOf("(") + 1, token.lastIndexOf(")")).trim();
					
					Object[] paramArgs = getParamList(stream);
					
					// Only methods declared directly in the runtime class are found; a method
					// inherited from a superclass is not.
					Method method = classObjeto.getDeclaredMethod(metodo, (Class[])paramArgs[0]);
					
					objReturn = method.invoke(objeto, (Object[])paramArgs[1]);				
					
				}
				
				// An element write into a primitive array casts the result to the matching
				// wrapper; other targets take the result as it is.
				if(nameObjectAtribuicao != null) {
					if(finalIndex != -1) {
						if(objectAtribuicao.getClass() == int[].class) {
							
							Array.setInt(objectAtribuicao, finalIndex, ((Integer)objReturn).intValue());
							
						} else if(objectAtribuicao.getClass() == float[].class) {
							
							Array.setFloat(objectAtribuicao, finalIndex, ((Float)objReturn).floatValue());
							
						} else if(objectAtribuicao.getClass() == boolean[].class) {
							
							Array.setBoolean(objectAtribuicao, finalIndex, ((Boolean)objReturn).booleanValue());
							
						} else {
							
							Array.set(objectAtribuicao, finalIndex, objReturn);
							
						}
					} else {
						objectList.put("*" + nameObjectAtribuicao, objReturn);
					}
				}
								
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("MethodTrigger.execute " + e);
		
		}
		
	}
	
	
	
	/**
	 * Delegates with no security structure and output mode.
	 */
	public MethodTrigger(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this(request, response, null);
	}
	
	
	/**
	 * Delegates with output mode, so the result is printed.
	 */
	public MethodTrigger(HttpServletRequest request, HttpServletResponse response, StructureSecurity structureSecurity) throws ServletException, IOException {
		this(request, response, structureSecurity, false);
	}
	
	/**
	 * Does all the work of a request. When storeReturnCall is true, no writer is taken and the
	 * result is kept for getObjectResultCall. Otherwise response must be non-null, because its
	 * writer is used.
	 */
	public MethodTrigger(HttpServletRequest request, HttpServletResponse response, StructureSecurity structureSecurity, boolean storeReturnCall) throws ServletException, IOException {
		
		if(response!=null) response.setHeader("Cache-Control", "no-cache");
		
		if(!storeReturnCall) out = response.getWriter();
	
		this.structureSecurity = structureSecurity;
		this.storeResultCall = storeReturnCall;
		
		// Set before parsing, because every helper reads parameters and the session through req.
		req = request;
		
		try {
			
			// Each input falls back to a request attribute of the same name when the parameter is
			// blank; tosession has no such fallback.
			String className = request.getParameter("className") == null ? "" : request.getParameter("className").trim();
			String method = request.getParameter("method") == null ? "" : request.getParameter("method").trim();		
			String objects = request.getParameter("objects") == null ? "" : request.getParameter("objects").trim();	
			String command = request.getParameter("execute") == null ? "" : request.getParameter("execute").trim();		
			String tosession = request.getParameter("tosession") == null ? "" : request.getParameter("tosession").trim();	
			
			if(className.equals("") && request.getAttribute("className") != null) {
				className = (String)request.getAttribute("className");
			}
			if(objects.equals("") && request.getAttribute("objects") != null) {
				objects = (String)request.getAttribute("objects");
			}
			if(command.equals("") && request.getAttribute("execute") != null) {
				command = (String)request.getAttribute("execute");
			}
			if(method.equals("") && request.getAttribute("method") != null) {
				method = (String)request.getAttribute("method");
			}
			
			// The order matters: declared objects exist before execute uses them, and both run
			// before callMethod, whose "*name" descriptors read them.
			if(!objects.equals("")) {
			
				instanceObjects(objects);
				
			}
			
			if(!command.equals("")) {
				
				execute(command);
				
			}
			
			if(!className.equals("") && !method.equals("")) {
				
				//Chama o método
				callMethod(className, method);
				
			}
			
			// Applies the explicit "#" pairs first, then copies each request parameter not in the
			// listed names that MethodCaller.isAllowed accepts for TOSESSION_ATTRIBUTES.
			if(!tosession.equals("")) {
				
				toSession(request.getSession(), tosession);
				
				Enumeration<?> enumeration = request.getParameterNames();
				
				while(enumeration.hasMoreElements()) {
					String key = enumeration.nextElement().toString();

					if(key.equals("className") || key.equals("method") || key.equals("objects") || key.equals("command") || key.equals("tosession") || !MethodCaller.isAllowed(key, MethodCaller.TOSESSION_ATTRIBUTES)) continue;
					
					request.getSession().setAttribute(key, request.getParameter(key));					

				}
				
			}
			
		} catch(Exception e) {
			// Errors from the steps above are printed to the response writer as well as to
			// standard output.
			e.printStackTrace(response.getWriter());			
			System.out.println("MethodTrigger.Constructor "+e);
		} finally {			
			if (out != null) out.close();
		}
		
	}
	
	
	
	/**
	 * Splits on "#" and each pair at its first "=", so "a=1#b=x=y" sets a to "1" and b to "x=y"
	 * when those keys are allowed. Pairs without "=" are skipped, and errors are ignored.
	 */
	public void toSession(HttpSession session, String params) {
		
		try{
	
			StringTokenizer tokens = new StringTokenizer(params, "#");
			
			while(tokens.hasMoreTokens()) {
				
				String token = tokens.nextToken().trim();
				
				if(token.indexOf("=")<0) {
					continue;
				}
				
				String key = token.substring(0, token.indexOf("=")).trim();
				String value = token.substring(token.indexOf("=") + 1).trim();
				
				if(MethodCaller.isAllowed(key, MethodCaller.TOSESSION_ATTRIBUTES))
					session.setAttribute(key, value);
				
			}
			
		} catch(Exception e){}
		
	}
	
	
	
	/**
	 * Has two paths. Without names, security structure or action services, it appends the call to
	 * a daily file and returns false. Otherwise it finds the action either through the action
	 * service or in the session's action list, applies the verbosity rules, and registers a
	 * LogActionExecution. Exceptions return false.
	 */
	public boolean registerLogExecutionAction(String className, String method, Object returnMethodCall) {			
		try {
			if(className == null || method == null || structureSecurity == null || structureSecurity.getActionServices() == null) {
				
				// Falls back to the root directory when this log directory does not exist.
				String dirLog = "/var/log/tomcat5.5/";
				File fileDir = new File(dirLog);
				if(!fileDir.exists()) {
					dirLog = "/";
				}
				
				String objects = req.getParameter("objects") == null ? "" : req.getParameter("objects").trim();	
				String command = req.getParameter("execute") == null ? "" : req.getParameter("execute").trim();
				// Inserts the row count at offset 33, just after "\ttempo:00000s\t". With 12 rows
				// the line reads "...s\tregs:00012\t" followed by the user, because the tail
				// starts again at the tab at index 32.
				if(returnMethodCall instanceof ResultSetMap) {				
					log = log.substring(0, 33) + "regs:" + new DecimalFormat("00000").format(((ResultSetMap)returnMethodCall).size()) + log.substring(32);
				}
				
				// One file per day, "logChamada_yyyy-MM-dd.log"; opened read-write and appended by
				// seeking to its end.
				RandomAccessFile arquivo = new RandomAccessFile(dirLog + "logChamada_" + Util.formatDateTime(new Date(), "yyyy-MM-dd") + ".log", "rw");
				arquivo.seek(arquivo.length());
				arquivo.writeBytes("\n" + log + "\tobjects=" + objects + "\texecute=" + command);
				arquivo.close();
				
				// Returns false even after the file is written, because no action log was
				// registered.
				return false;		
				
			}
			
			String nameAction = className.trim() + "." + method.trim();
			
			//Verifica se tem usuario logado
			if(MethodCaller.ID_USER_SESSION == null || !(req.getSession().getAttribute(MethodCaller.ID_USER_SESSION) instanceof User)) {
				return false;		
			}
				
			User user = (User)req.getSession().getAttribute(MethodCaller.ID_USER_SESSION);			
			
			Action action = null;			
			
			// When SEARCH_ACTION is 1, the first action the service returns for "Class.method" is
			// used; otherwise the first matching entry in the session's action list is used, and a
			// missing list returns false.
			if(MethodCaller.SEARCH_ACTION == 1) {

				Action[] actions = structureSecurity.getActionServices().getActionByName(nameAction);
				action = (actions != null && actions.length>0) ? actions[0] : null;				
				
			} else {
				
				if(MethodCaller.ID_ACTIONSLIST_SESSION == null || !(req.getSession().getAttribute(MethodCaller.ID_ACTIONSLIST_SESSION) instanceof Action[])) {					
						return false;
				}
				
				Action[] actions = (Action[])req.getSession().getAttribute(MethodCaller.ID_ACTIONSLIST_SESSION);
				
				for(int i=0; actions != null && i < actions.length && action == null; i++) {
					
					if(actions[i] != null && actions[i].getName().equals(nameAction)) {						
						action = actions[i];						
					}
					
				}
				
			}			
			
			// A call with no matching action is logged only at complete verbosity, and no
			// verbosity logs nothing.
			if(action == null && structureSecurity.getLogServices().getVerbosityLevel()!=LogServices.VERBOSITY_COMPLETE) {					
				return false;	
			}
			
			if(structureSecurity.getLogServices().getVerbosityLevel() == LogServices.VERBOSITY_NONE) {					
				return false;	
			}
			
			String executionDescription = req.getParameter(MethodCaller.ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION);
			
			// At complete verbosity, a blank description defaults to "Class.method".
			if(structureSecurity.getLogServices().getVerbosityLevel() == LogServices.VERBOSITY_COMPLETE && (executionDescription == null || executionDescription.equals(""))) {
				executionDescription = className + "." + method;
			}
			
			// The numeric result is the Integer's value, 1 or 0 for a Boolean, and 0 otherwise,
			// e.g. a returned "ok" gives 0 with the description "ok".
			int result = 0;
			
			if(returnMethodCall != null) {
				
				if(returnMethodCall instanceof Integer) {
					
					result = ((Integer)returnMethodCall).intValue();
					
				} else if(returnMethodCall instanceof Boolean) {

					result = ((Boolean)returnMethodCall).booleanValue() ? 1 : 0;
					
				}
			
			}
			
			String resultDescription = returnMethodCall == null ? "" : returnMethodCall.toString();
			
			LogActionExecution log = new LogActionExecution(action, user, new GregorianCalendar(), executionDescription, result, resultDescription);
			
			// Counts as success only when registerLog returns a positive number.
			boolean isOk = structureSecurity.getLogServices().registerLog(log) > 0;
			
			return isOk;
			
		} catch (Exception e) {		
			return false;
		}	
		
	}

	
	/**
	 * Static variant for callers with their own request. It returns false when no action matches,
	 * whatever the verbosity. When executionDescription is null it reads the description from the
	 * request, parsing a multipart body through FileUpload.
	 */
	public static boolean registerLogExecutionAction(HttpServletRequest req, StructureSecurity structureSecurity, String className, String method, Object returnMethodCall, String executionDescription) {			
		try {					
			if(className == null || method == null || structureSecurity == null || structureSecurity.getActionServices() == null) {
				return false;				
			}
			
			String nameAction = className.trim() + "." + method.trim();
			
			//Verifica se tem usuario logado
			if(MethodCaller.ID_USER_SESSION == null || !(req.getSession().getAttribute(MethodCaller.ID_USER_SESSION) instanceof User)) {
				return false;		
			}
				
			User user = (User)req.getSession().getAttribute(MethodCaller.ID_USER_SESSION);			
			
			Action action = null;
			
			if(MethodCaller.SEARCH_ACTION == 1) {

				Action[] actions = structureSecurity.getActionServices().getActionByName(nameAction);
				action = (actions != null && actions.length>0) ? actions[0] : null;				
				
			} else {
				
				if(MethodCaller.ID_ACTIONSLIST_SESSION == null || !(req.getSession().getAttribute(MethodCaller.ID_ACTIONSLIST_SESSION) instanceof Action[])) {					
						return false;
				}
				
				Action[] actions = (Action[])req.getSession().getAttribute(MethodCaller.ID_ACTIONSLIST_SESSION);
				
				for(int i=0; actions != null && i < actions.length && action == null; i++) {
					
					if(actions[i] != null && actions[i].getName().equals(nameAction)) {						
						action = actions[i];						
					}
					
				}
				
			}
			
			if(action == null) {					
				return false;	
			}
			
			if(executionDescription==null) {
				
				if(RequestUtilities.isEnctypeMultipart(req)) {
					
					FileUpload fileUpload = new FileUpload(req);
					// A multipart body is parsed here, so the description field is read from the
					// upload through RequestUtilities instead of getParameter.
					fileUpload.upload();
					
					executionDescription = RequestUtilities.getParameterAsString(req, MethodCaller.ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION, "", fileUpload);
					
				} else {
				
					executionDescription = req.getParameter(MethodCaller.ID_PARAMETER_EXECUTION_ACTION_DESCRIPTION);
					
				}
			
			}
			
			int result = 0;
			
			if(returnMethodCall != null) {
				
				if(returnMethodCall instanceof Integer) {
					
					result = ((Integer)returnMethodCall).intValue();
					
				} else if(returnMethodCall instanceof Boolean) {

					result = ((Boolean)returnMethodCall).booleanValue() ? 1 : 0;
					
				}
			
			}
			
			String resultDescription = returnMethodCall == null ? "" : returnMethodCall.toString();
			
			LogActionExecution log = new LogActionExecution(action, user, new GregorianCalendar(), executionDescription, result, resultDescription);
			
			if(structureSecurity.getLogServices().registerLog(log) > 0) {
				return true;
			} else {
				return false;
			}
			
		} catch (Exception e) {		
			e.printStackTrace();
			return false;
		}	
		
	}
	
	
	
	/**
	 * Non-null only when the instance was built with storeReturnCall true and callMethod reached
	 * the point after the invoke.
	 */
	public Object getObjectResultCall() {
		return this.objectResultCall;
	}
	

	
}

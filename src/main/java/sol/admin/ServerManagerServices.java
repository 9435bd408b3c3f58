/*
 * Stops or starts a web application context on a server through its Tomcat manager text interface,
 * and turns the reply into a Result. The public methods check the context name, call
 * processCommand, and read success from an "OK" anywhere in the reply body. processCommand takes
 * the credentials, host and port from the shared SolarManager.conf properties on every call.
 * Codes: 1 success, -2 empty or null name, -3 reply without "OK" (reply text appended), -1 any
 * exception.
 */
package sol.admin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

import sol.util.ConfManager;
import sol.util.Result;
import sol.util.SolarManager;

public class ServerManagerServices {
	public static Result stopContext(String context){
		try {
			if (context == null || context.equals("")){
				return new Result(-2, "Contexto indicado é inválido.");
			}
			
			// If processCommand failed it returns null, so indexOf throws here and the catch below
			// gives -1.
			String content = processCommand("stop", context);
			
	        if (content.indexOf("OK") != -1) {
	        	return new Result(1, "Contexto foi parado com sucesso.");
	        }else{
	        	return new Result(-3, "Erro ao tentar parar contexto. " + content);
	        }
		}catch (Exception e) {
			e.printStackTrace();
			return new Result(-1, "Erro ao tentar parar contexto.");
		}
	}
	
	/**
	 * Same flow and result codes as stopContext, with the "start" command.
	 */
	public static Result startContext(String context){
		try {
			if (context == null || context.equals("")){
				return new Result(-2, "Contexto indicado é inválido.");
			}
			
			String content = processCommand("start", context);
			
	        if (content.indexOf("OK") != -1) {
	        	return new Result(1, "Contexto foi iniciado com sucesso.");
	        }else{
	        	return new Result(-3, "Erro ao tentar iniciar contexto. " + content);
	        }
		}catch (Exception e) {
			e.printStackTrace();
			return new Result(-1, "Erro ao tentar iniciar contexto.");
		}
	}
	
	private static String processCommand(String command, String context){
		try {
			ConfManager conf = SolarManager.conf;			
	       
			String tomcatUser = conf.getProps().getProperty("TOMCAT_USER");
			String tomcatPass = conf.getProps().getProperty("TOMCAT_PASS");
			String serverAddress = conf.getProps().getProperty("SERVER_ADDRESS");
			String serverPort = conf.getProps().getProperty("SERVER_PORT");
			
			HttpClient client = new HttpClient();
			Credentials defaultcreds = new UsernamePasswordCredentials(tomcatUser, tomcatPass);
			// AuthScope.ANY sends these credentials to whatever host and realm challenges.
			client.getState().setCredentials(AuthScope.ANY, defaultcreds);
	        
			// The context is URL-encoded after a fixed leading slash, so "my app" with "stop"
			// gives .../manager/text/stop?path=/my+app.
			GetMethod httpget = new GetMethod("http://" + serverAddress + ":" + serverPort + "/manager/text/" + command + "?path=/" + URLEncoder.encode(context, "UTF-8"));
	        
	        try {
	            client.executeMethod(httpget);
	            
	            StringBuilder content = new StringBuilder();
	            
		        BufferedReader br = new BufferedReader(
		                new InputStreamReader(httpget.getResponseBodyAsStream(), httpget.getResponseCharSet()));
	            String line;
	            // readLine drops line breaks, so the lines are joined with no separator before the
	            // "OK" search.
	            while ((line = br.readLine()) != null) {
	            	content.append(line);
	            }
	            br.close();
	            
	            return content.toString();
	        } finally {
	        	// Runs even if reading fails, returning the connection to the client.
	        	httpget.releaseConnection();
	        }
	        
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

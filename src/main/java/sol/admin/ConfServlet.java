/*
 * Builds a downloadable manager.dat from the rsm request parameter. The text is split into records
 * and key/value pairs, and the pairs are collected as a list of string maps. That list is written
 * with Java serialization and Base64-encoded, which is the form ConfServices.datToRsm reads back.
 * GET is handled exactly like POST, and any failure prints the stack trace and answers 500.
 */
package sol.admin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.codec.binary.Base64;

import sol.util.RequestUtilities;

public class ConfServlet extends HttpServlet{
	
	private static final long serialVersionUID = 1L;
	private static final int BUFSIZE = 4096;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException {
		try {
			String confAsString = RequestUtilities.getParameterAsString(request, "rsm", "");
			// Records are separated by '|'; an empty parameter still yields one record, an empty
			// map.
			String[] lines = confAsString.split("\\|");
			ArrayList<HashMap<String,String>> rsmConf = new ArrayList<HashMap<String,String>>();
			for(int i = 0; i < lines.length; i++){
				String line = lines[i];
				// Keys and values alternate around the literal ¬$, and the -1 limit keeps trailing
				// empty values: A¬$1¬$B¬$|C¬$3 gives [{A=1, B=}, {C=3}]. A final key without a
				// value is dropped, and a repeated key keeps its last value.
				String[] tokens = line.split("\u00ac\\$", -1);
				HashMap<String,String> register = new HashMap<String,String>();
				for(int j = 0; j + 1 < tokens.length; j += 2)
					register.put(tokens[j], tokens[j + 1]);
				rsmConf.add(register);
			}
			String nmArquivo = "manager.dat";
			ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
			ObjectOutputStream outByteStream = new ObjectOutputStream(outBytes);
			outByteStream.writeObject(rsmConf);
			byte[] bytes = Base64.encodeBase64(outBytes.toByteArray());
			ServletOutputStream outStream = response.getOutputStream();
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\""+nmArquivo+"\"");
			if (bytes != null) {
				response.setContentLength(bytes.length);
				outStream.write(bytes);
				outStream.close();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
}

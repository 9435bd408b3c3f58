/*
 * Replacement for org.rawsocket.jspupload.FileUpload, a library that no package
 * registry serves. Only the members that sol calls; the multipart/form-data
 * parsing is handed to commons-fileupload.
 */
package org.rawsocket.jspupload;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUpload {

	private HttpServletRequest request;
	private HashMap<String, MimeBodyPart> mimeParts;

	public FileUpload(HttpServletRequest request) {
		this.request = request;
	}

	/** Reads the parts of the request body, one by field name. */
	public void upload() {
		mimeParts = new HashMap<String, MimeBodyPart>();
		String charset = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
		try {
			List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
			for (FileItem item : items)
				mimeParts.put(item.getFieldName(), new MimeBodyPart(item.get(), charset));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, MimeBodyPart> getMimeParts() {
		return mimeParts;
	}

}

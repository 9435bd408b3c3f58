/*
 * Replacement for org.rawsocket.jspupload.MimeBodyPart, a library that no package
 * registry serves: one part of a multipart/form-data body.
 */
package org.rawsocket.jspupload;

import java.nio.charset.Charset;

public class MimeBodyPart {

	private byte[] data;
	private String charset;

	public MimeBodyPart(byte[] data, String charset) {
		this.data = data;
		this.charset = charset;
	}

	public String getDataAsString() {
		return data == null ? null : new String(data, Charset.forName(charset));
	}

}

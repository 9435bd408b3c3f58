/*
 * Sends email through JavaMail using connection settings fixed at construction. Each constructor
 * records the host, port, credentials and flags, and copies them into a Properties object whose
 * keys are prefixed with mail.<transport>; the transport name defaults to smtp. connect builds a
 * Session and a Transport from those properties. Every send overload ends in the InternetAddress
 * version, which connects on demand, builds a multipart MIME message with one body part plus any
 * attachments, and sends it over the shared transport. The transport stays open between sends
 * until disconnect closes it.
 */
package sol.mail;

import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SMTPClient
{	
	private String host;
	
	private int port;
	
	private String username;
	
	private String password;
	
	private boolean auth;
	
	private boolean starttls;
	
	private boolean debug;
	
	/**
	 * Built once in each constructor. The keys use the transport prefix, so a transport of smtps
	 * gives mail.smtps.port, mail.smtps.host and so on. The password is never stored here.
	 */
	private Properties properties; 
	
	private Session session;
	
	/**
	 * Stays null until connect obtains one. Every send reuses it until a later connect replaces
	 * it.
	 */
	private Transport transport;
	
	/**
	 * Protocol name passed to Session.getTransport and also used as the property key prefix.
	 */
	private String transporteName;
	
	SecurityManager security = System.getSecurityManager(); 
	
	/**
	 * The four constructors differ only in whether the transport name and the debug flag are
	 * given; the shorter ones use smtp and false. Host and username must not be null, because
	 * Properties, being a Hashtable, rejects null values.
	 */
	public SMTPClient(String host, int port, String username, String password, boolean auth, boolean starttls, String transport)
	{
		this.properties = new Properties();
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.auth = auth;
		this.starttls = starttls;
		this.debug = false;
		this.transporteName = transport;
		String prefix = "mail." + transport;
		// Values are stored as strings, so that getProperty can read them; for example, port 587
		// becomes "587" and auth true becomes "true".
		this.properties.put(prefix + ".port", String.valueOf(port));	
		this.properties.put(prefix + ".host", host);
		this.properties.put(prefix + ".user", username);	
		this.properties.put(prefix + ".auth", String.valueOf(auth));	
		this.properties.put(prefix + ".starttls.enable", String.valueOf(starttls));
	}
	
	public SMTPClient(String host, int port, String username, String password, boolean auth, boolean starttls)
	{
		this.properties = new Properties();
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.auth = auth;
		this.starttls = starttls;
		this.debug = false;
		this.transporteName = "smtp";
		String prefix = "mail.smtp";
		this.properties.put(prefix + ".port", String.valueOf(port));	
		this.properties.put(prefix + ".host", host);
		this.properties.put(prefix + ".user", username);	
		this.properties.put(prefix + ".auth", String.valueOf(auth));	
		this.properties.put(prefix + ".starttls.enable", String.valueOf(starttls));
	}
	
	public SMTPClient(String host, int port, String username, String password, boolean auth, boolean starttls, boolean debug)
	{
		this.properties = new Properties();
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.auth = auth;
		this.starttls = starttls;
		this.debug = debug;
		this.transporteName = "smtp";
		String prefix = "mail.smtp";
		this.properties.put(prefix + ".port", String.valueOf(port));	
		this.properties.put(prefix + ".host", host);
		this.properties.put(prefix + ".user", username);	
		this.properties.put(prefix + ".auth", String.valueOf(auth));	
		this.properties.put(prefix + ".starttls.enable", String.valueOf(starttls));
	}
	
	public SMTPClient(String host, int port, String username, String password, boolean auth, boolean starttls, String transport, boolean debug)
	{
		this.properties = new Properties();
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.auth = auth;
		this.starttls = starttls;
		this.debug = debug;
		this.transporteName = transport;
		String prefix = "mail." + transport;
		this.properties.put(prefix + ".port", String.valueOf(port));	
		this.properties.put(prefix + ".host", host);
		this.properties.put(prefix + ".user", username);	
		this.properties.put(prefix + ".auth", String.valueOf(auth));	
		this.properties.put(prefix + ".starttls.enable", String.valueOf(starttls));
	}

	public String getHost() 
	{
		return host;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public boolean getAuth()
	{
		return auth;
	}
	
	public boolean getStarttls()
	{
		return starttls;
	}
	
	public Properties getProperties()
	{
		return properties;
	}
	
	/**
	 * Creates a fresh Session and Transport on each call and replaces any earlier ones. The
	 * Authenticator hands the stored credentials to JavaMail when the server asks for them. With
	 * auth set, the credentials are also passed to connect directly; otherwise connect() relies on
	 * the host and port in the properties. Any failure is printed and reported as false rather
	 * than thrown.
	 */
	public boolean connect()
	{
		try
		{
			session = javax.mail.Session.getInstance(properties, new javax.mail.Authenticator() 
						{
							protected PasswordAuthentication getPasswordAuthentication() 
							{
								return new PasswordAuthentication(username, password);
							}
						});
			session.setDebug(debug);
			transport = session.getTransport(transporteName);
			if(getAuth())
			{
				transport.connect(host, username, password);
			}
			else
			{
				transport.connect();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Closes the shared transport and prints errors instead of throwing them. A later send
	 * reconnects on its own, because isConnected then reports false.
	 */
	public void disconnect()
	{
		try
		{
			transport.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * False before the first connect, and false after the transport closes or drops.
	 */
	public boolean isConnected()
	{
		return transport != null && transport.isConnected();
	}
	
	public boolean getDebug()
	{
		return debug;
	}
	
	/**
	 * Takes effect at the next connect, where it is applied to the new session, and in send, where
	 * it decides whether the properties are printed.
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
	
	/**
	 * Single-recipient form. A null or empty from or to is rejected, and a null or empty replyTo
	 * means no Reply-To header. No charset, content type, CC, BCC or attachments are passed, so
	 * the body goes out as text/html.
	 */
	public void send(String from, String replyTo, String to, String subject, String content) throws Exception
	{
		if (from == null || from.equals(""))
			throw new Exception("Argumento 'from' deve ser informado.");
		if (to == null || to.equals(""))
			throw new Exception("Argumento 'to' deve ser informado.");
		// A malformed address makes the InternetAddress constructor throw before any connection is
		// attempted.
		send(new InternetAddress(from), replyTo == null || replyTo.equals("") ? null : new InternetAddress[]{new InternetAddress(replyTo)}, new InternetAddress[]{new InternetAddress(to)}, null, null, subject, content, null, null, null);
	}
	
	/**
	 * Same as the five-argument form, but contentType and charset are passed through. For example,
	 * text/plain with UTF-8 becomes a text part of subtype plain in that charset.
	 */
	public void send(String from, String replyTo, String to, String subject, String content, String contentType, String charset) throws Exception
	{
		if (from == null || from.equals(""))
			throw new Exception("Argumento 'from' deve ser informado.");
		if (to == null || to.equals(""))
			throw new Exception("Argumento 'to' deve ser informado.");
		send(new InternetAddress(from), replyTo == null || replyTo.equals("") ? null : new InternetAddress[]{new InternetAddress(replyTo)}, new InternetAddress[]{new InternetAddress(to)}, null, null, subject, content, contentType, charset, null);
	}
	
	/**
	 * Converts each string array to InternetAddress objects, keeping their order. Null replyTo, cc
	 * or cco arrays stay null and are skipped later, while to must hold at least one entry.
	 */
	public void send(String from, String[] replyTo, String[] to, String[] cc, String[] cco, String subject, String content, String contentType, String charset, HashMap<String, Object>[] attachments) throws Exception
	{
		if (from == null)
			throw new Exception("Argumento 'from' deve ser informado.");
		if (to == null || to.length == 0)
			throw new Exception("Argumento 'to' deve ser informado.");
		
		InternetAddress[] iReplyTo = null;
		if (replyTo != null)
		{
			iReplyTo = new InternetAddress[replyTo.length];
			for (int i = 0; i < replyTo.length; i++)
			{
				iReplyTo[i] = new InternetAddress(replyTo[i]);
			}
		}
		
		InternetAddress[] iato = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++)
		{
			iato[i] = new InternetAddress(to[i]);
		}
		
		InternetAddress[] iacc = null;
		if (cc != null)
		{
			iacc = new InternetAddress[cc.length];
			for (int i = 0; i < cc.length; i++)
			{
				iacc[i] = new InternetAddress(cc[i]);
			}
		}

		InternetAddress[] iacco = null;
		if (cco != null)
		{
			iacco = new InternetAddress[cco.length];
			for (int i = 0; i < cco.length; i++)
			{
				iacco[i] = new InternetAddress(cco[i]);
			}
		}
		
		send(new InternetAddress(from), iReplyTo, iato, iacc, iacco, subject, content, contentType, charset, attachments);
	}
	
	/**
	 * Connects first if needed, so callers may skip connect; a failed connect becomes an exception
	 * naming the host and port. The argument checks run only after connecting.
	 */
	public void send(InternetAddress from, InternetAddress[] replyTo, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] cco, String subject, String content, String contentType, String charset, HashMap<String, Object>[] attachments) throws Exception
	{
		if(!isConnected() && !connect())
		{
			throw new Exception("Falha ao conectar ao servidor " + host + ":" + port);
		}
		if(debug)
		{
			System.out.println(this.properties);
		}
		if (from == null)
			throw new Exception("Argumento 'from' deve ser informado.");
		if (to == null || to.length == 0)
			throw new Exception("Argumento 'to' deve ser informado.");
		
		MimeMessage message  = new MimeMessage(session);
		MimeMultipart multipart = new MimeMultipart();
		
		// Sets the display name to the text before the first '@', which changes the caller's
		// InternetAddress object. For a local part of sales, the message shows sales as the sender
		// name.
		from.setPersonal(from.getAddress().split("@")[0]);
		message.setFrom(from);

		if(replyTo != null && replyTo.length > 0)
		{
			message.setReplyTo(replyTo);
		}
		
		for(int i=0; i<to.length; i++)
		{
			message.addRecipient(Message.RecipientType.TO, to[i]);
		}
		
		for(int i=0; cc!= null && i<cc.length; i++)
		{
			message.addRecipient(Message.RecipientType.CC, cc[i]);
		}
		
		for(int i=0; cco!= null && i<cco.length; i++)
		{
			message.addRecipient(Message.RecipientType.BCC, cco[i]);
		}
		
		// A null charset leaves the choice of subject encoding to JavaMail.
		message.setSubject(subject, charset);
		
		// Without a content type, the body is treated as HTML.
		if(contentType == null)
		{
			contentType = "text/html";
		}

		MimeBodyPart messageBodyPart = new MimeBodyPart();

		// For text types with a charset, setText receives only the subtype, so text/html with
		// ISO-8859-1 yields an html part in that charset. Any other type, or a missing charset,
		// goes through setContent with the type as given.
		if (contentType.startsWith("text/") && charset != null)
		{
			messageBodyPart.setText(content, charset, contentType.substring(5));			
		}
		else
		{	
			messageBodyPart.setContent(content, contentType);
		}
		
		multipart.addBodyPart(messageBodyPart);
		
		// Each attachment map must hold BYTES as a byte array and NAME and CID as strings; a
		// wrongly typed entry throws ClassCastException.
		if (attachments != null)
		{
			for (HashMap<String, Object> file: attachments)
			{
				MimeBodyPart part = new MimeBodyPart();
				DataSource source = new BufferedDataSource((byte[])file.get("BYTES"), (String)file.get("NAME"));
				
				part.setDataHandler(new DataHandler(source));
				
				part.setFileName((String)file.get("NAME"));

				// The angle brackets form a Content-ID, so HTML in the body can show the part
				// inline by referring to it as cid: followed by the CID value.
				part.setHeader("Content-ID", "<"+(String)file.get("CID")+">");
				
				multipart.addBodyPart(part);
			}
		}
		
		message.setContent(multipart);
		
		// Sends to every TO, CC and BCC recipient in one call and leaves the transport open for
		// the next message.
		transport.sendMessage(message, message.getAllRecipients());
	}
}

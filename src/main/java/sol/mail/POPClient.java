/*
 * Reads mail from a POP3 server, or POP3S when ssl is set, through JavaMail. The constructor
 * stores the settings and copies them into properties under the protocol's prefix, and connect
 * then builds a session and store from them. connect must succeed before any folder method is
 * called, because those methods read the store field it sets, and disconnect closes that store.
 * Folder methods open folders read-only, and getMessagesAsResultSetMap turns each message into a
 * row of header fields plus flag markers. Failures are printed and reported as false or null
 * rather than thrown.
 */
package sol.mail;

import java.util.HashMap;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;

import sol.dao.ResultSetMap;

public class POPClient {
	
	private String host;
	private int port;
	private String username;
	private String password;
	private boolean auth;
	private boolean ssl;
	
	/**
	 * Filled once by the constructor and passed to Session.getInstance on each connect, so changes
	 * made through getProperties before connect take effect.
	 */
	private Properties properties = new Properties();
	private Session session;
	private Store store;
	
	public POPClient(String host, int port, String username, String password, boolean auth, boolean ssl) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.auth = auth;
		this.ssl = ssl;
		
		// Keys must use the same prefix as the store protocol chosen in connect, for example
		// mail.pop3s.port for SSL.
		String prefix = ssl ? "mail.pop3s" : "mail.pop3";
		properties.put(prefix+".port", String.valueOf(port));
		properties.put(prefix+".host", host);
		properties.put(prefix+".user", username);
		properties.put(prefix+".auth", String.valueOf(auth));
	}
	
	public String getHost() {
		return host;
	}
	
	public int getPort() {
		return port;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public boolean getAuth() {
		return auth;
	}
	
	public boolean getSsl() {
		return ssl;
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	public boolean connect() {
		try {
			// The authenticator returns the stored username and password whenever the session asks
			// for credentials.
			session = Session.getInstance(properties, new Authenticator() {
	            protected PasswordAuthentication getPasswordAuthentication() {
	                return new PasswordAuthentication(username, password);
	            }
	        });		
			// Debug mode makes JavaMail print the protocol exchange to the console.
			session.setDebug(true);
			store = session.getStore(getSsl() ? "pop3s" : "pop3");			
			// With auth set, the credentials are passed directly; otherwise the store connects
			// using the host and port from properties.
			if(getAuth())
				store.connect(host, username, password);
			else 
				store.connect();
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Closes only the store; folders opened by getMessages are not closed here.
	 */
	public void disconnect() {
		try {
			store.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public Message[] getInboxMessages() {
		return getMessages("INBOX");
	}
	
	public Message[] getMessages(String folderName) {
		try {
			Folder folder = store.getFolder(folderName);
			if(folder == null)
				return null;
			// The folder stays open after this method returns, which keeps the returned messages
			// readable.
			folder.open(Folder.READ_ONLY);
			Message[] messages = folder.getMessages();
			return messages;
		} 
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public HashMap<String,Object> getInboxInfo() {
		return getFolderInfo("INBOX");
	}
	
	public HashMap<String,Object> getFolderInfo(String folderName) {
		try {
			HashMap<String,Object> info = new HashMap<String,Object>();
			
			Folder folder = store.getFolder(folderName);
			if(folder == null)
				return null;
			// Opened read-only so that reading counts and flags does not mark messages as seen.
			folder.open(Folder.READ_ONLY);
			
			info.put("NAME", folder.getName());
			info.put("FULL_NAME", folder.getFullName());
			info.put("URL", folder.getURLName());
			// getType returns a bit mask, so each capability is tested with its own bit.
			info.put("HOLD_MESSAGES", (folder.getType() & Folder.HOLDS_MESSAGES) != 0);
			info.put("HOLD_FOLDERS", (folder.getType() & Folder.HOLDS_FOLDERS) != 0);
			info.put("HAS_NEW_MESSAGES", folder.hasNewMessages());
			info.put("TOTAL_MESSAGES", folder.getMessageCount());
			info.put("UNREAD_MESSAGES", folder.getUnreadMessageCount());
			info.put("NEW_MESSAGES", folder.getNewMessageCount());
			info.put("NAME", folder.getName());
			// Closing with false leaves messages marked deleted in place instead of expunging
			// them.
			folder.close(false);
			
			return info;
		} 
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public ResultSetMap getInboxMessagesAsResultSetMap() {
		return getMessagesAsResultSetMap("INBOX");
	}
	
	/**
	 * Returns an empty map when the folder cannot be read, since getMessages then returns null and
	 * the loop does not run.
	 */
	public ResultSetMap getMessagesAsResultSetMap(String folderName) {
		try {			
			ResultSetMap rsm = new ResultSetMap();
			Message[] messages = getMessages(folderName);
			// FROM holds the Address array as returned, not a formatted string.
			for(int i=0; messages!=null && i<messages.length; i++) {
				HashMap<String, Object> register = new HashMap<String, Object>();
				Message message = messages[i];						
				register.put("MESSAGE_NUMBER", message.getMessageNumber());
				register.put("SUBJECT", message.getSubject());
				register.put("SENT_DATE", message.getSentDate());
				register.put("RECEIVED_DATE", message.getReceivedDate());
				register.put("FROM", message.getFrom());				
				// Each system flag set on the message adds its key with the string "true", and
				// unset flags leave the key absent instead of storing "false".
				Flags flags = message.getFlags();
				Flags.Flag[] systemFlags = flags.getSystemFlags();
				for(int j=0; j<systemFlags.length; j++)
					if (systemFlags[j] == Flags.Flag.ANSWERED) {
						register.put("ANSWERED", "true");
					}
					else if (systemFlags[j] == Flags.Flag.SEEN) {
						register.put("SEEN", "true");
					}
					else if (systemFlags[j] == Flags.Flag.DELETED) {
						register.put("DELETED", "true");
					}
					else if (systemFlags[j] == Flags.Flag.DRAFT) {
						register.put("DRAFT", "true");
					}
					else if (systemFlags[j] == Flags.Flag.FLAGGED) {
						register.put("FLAGGED", "true");
					}
					else if (systemFlags[j] == Flags.Flag.RECENT) {
						register.put("RECENT", "true");
					}
					else if (systemFlags[j] == Flags.Flag.USER) {
						register.put("USER", "true");
					}				
				rsm.addRegister(register);
			}
			return rsm;
		} 
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}

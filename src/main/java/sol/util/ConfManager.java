/*
 * Loads a properties stream once and returns it either whole or as the entries carrying the prefix
 * named by DB_USED.
 */
package sol.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class ConfManager {

	private Properties props = new Properties();

	public ConfManager(InputStream in) throws IOException {
		props.load(in);
		// The caller's stream is closed here, but only if load succeeds; an IOException from load
		// leaves it open.
		in.close();
	}

	public Properties getProps() {
		return props;
	}

	/**
	 * Retorna as propriedades do contexto indicado por DB_USED, sem o prefixo "<id>_"
	 */
	public HashMap<String, Object> getResourceOfDbUsed() {
		HashMap<String, Object> resource = new HashMap<String, Object>();
		// A missing DB_USED yields the prefix "null_"; with DB_USED=pg, the key pg_url is returned
		// as url.
		String prefix = props.getProperty("DB_USED") + "_";
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(prefix))
				resource.put(key.substring(prefix.length()), props.getProperty(key));
		}
		return resource;
	}

}

/*
 * Filename filter accepting names with a given ending and, when acceptDir is set, any directory.
 */
package sol.admin;

import java.io.File;
import java.io.FilenameFilter;

/*
 * Classe que define um filtro para extensões
 */
class ExtensionFilter implements FilenameFilter {
	public String ext;
	public boolean acceptDir = false;

	public ExtensionFilter(String ext) {
		this.ext = ext;
		this.acceptDir = false; //pre-definido como false
	}
	
	public ExtensionFilter(String ext, boolean acceptDir) {
		this.ext = ext;
		this.acceptDir = acceptDir; 
	}
	
	public boolean accept(File dir, String name) {
		// A case-sensitive suffix test: ext "dat" accepts "manager.dat" and also "mandat".
		if((acceptDir && new File(dir, name).isDirectory())	|| name.endsWith(ext))
			return true;
		return false;
	}
}

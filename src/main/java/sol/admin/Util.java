/*
 * Writes log text to a file, replacing any existing contents.
 */
package sol.admin;

import java.io.File;
import java.io.RandomAccessFile;

public class Util {


	public static void saveLog(String logFile, String txt) {
		try {
			File f  = new File(logFile);
			// RandomAccessFile writes from offset zero without truncating, so the old file is
			// removed first.
			if( f.exists() ) {
				f.delete();
				f.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(logFile,"rw");
			raf.writeBytes( txt);
			raf.close();
		} catch(Exception e) { e.printStackTrace(); }
	}
	
}

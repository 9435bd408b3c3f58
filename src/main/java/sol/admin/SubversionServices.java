/*
 * Reads Subversion log history into ResultSetMap rows, either between two revision numbers or
 * between two calendar dates. Both methods open a fresh repository session from the SVN_URL,
 * SVN_LOGIN and SVN_PASS configuration properties. They then fetch the log entries for the
 * repository root and turn each entry into a map of revision number, author and commit time. Any
 * failure is printed and the method returns null instead of throwing, so callers must check for
 * null.
 */
package sol.admin;

import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

import sol.dao.ResultSetMap;
import sol.util.ConfManager;
import sol.util.SolarManager;

public class SubversionServices {

	/**
	 * Builds one row per log entry from startRevision to endRevision inclusive; both bounds are
	 * passed to SVNKit unchanged.
	 */
	public static ResultSetMap listByRevision(int startRevision, int endRevision){
		/*
		 * For using over http:// and https://
		 */
		DAVRepositoryFactory.setup();
		// Declared outside the try so the finally block can close the session even when a later
		// step throws.
		SVNRepository repository = null;
		try {
			/*
			 * Cria conexao SVN
			 */
			ConfManager conf = SolarManager.getConf();
			String svnUrl = conf.getProps().getProperty("SVN_URL");
			String login = conf.getProps().getProperty("SVN_LOGIN");
			String pass = conf.getProps().getProperty("SVN_PASS");
			
			// A missing or malformed SVN_URL makes parsing throw, which ends in the catch and a
			// null result.
			repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(svnUrl));
			ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(login, pass);
			repository.setAuthenticationManager(authManager);
			
			/*
			 * Carrega logs por revisao
			 */
			Collection<?> logEntries = repository.log(new String[] { "" }, null, startRevision, endRevision, true, true);
			ResultSetMap rsm = new ResultSetMap();
			// The log call above asks for the root of SVN_URL, with changed paths included and
			// strict node history, so copy sources are not followed.
			for (Iterator<?> entries = logEntries.iterator(); entries.hasNext();) {
				SVNLogEntry logEntry = (SVNLogEntry) entries.next();
				HashMap<String, Object> register = new HashMap<String, Object>();
				register.put("NR_REVISION", 		logEntry.getRevision());
				register.put("NM_AUTHOR", 			logEntry.getAuthor());
				GregorianCalendar dtRevision = new GregorianCalendar();
				// Copies the commit Date into a calendar in the default time zone, so DT_REVISION
				// has the same type as the listByDate inputs.
				dtRevision.setTimeInMillis(logEntry.getDate().getTime());
				register.put("DT_REVISION", 		dtRevision);
				rsm.addRegister(register);
				System.out.println(String.format("revisao: %d, data %s", logEntry.getRevision(), logEntry.getDate()));
			}
			// Returning inside the try still runs the finally, so the session is closed before the
			// caller gets the rows.
			return rsm;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (repository != null)
				repository.closeSession();
		}
		return null;
	}
	
    /**
     * Each date is first turned into a revision with getDatedRevision, which gives the latest
     * revision at or before that instant. For example, an endDate between commits 40 and 41 maps
     * to 40. The log query and the row mapping are then the same as in listByRevision.
     */
    public static ResultSetMap listByDate(GregorianCalendar startDate, GregorianCalendar endDate){
        /*
         * For using over http:// and https://
         */
        DAVRepositoryFactory.setup();
        SVNRepository repository = null;
        try {
            /*
             * Cria conexao SVN
             */
            ConfManager conf = SolarManager.getConf();
            String svnUrl = conf.getProps().getProperty("SVN_URL");
            String login = conf.getProps().getProperty("SVN_LOGIN");
            String pass = conf.getProps().getProperty("SVN_PASS");
            
            repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(svnUrl));
            ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(login, pass);
            repository.setAuthenticationManager(authManager);
            
            /*
             * Carrega logs por data
             */
            Collection<?> logEntries = repository.log(new String[] { "" }, null, repository.getDatedRevision(new Date(startDate.getTimeInMillis())), repository.getDatedRevision(new Date(endDate.getTimeInMillis())), true, true);
            ResultSetMap rsm = new ResultSetMap();
            for (Iterator<?> entries = logEntries.iterator(); entries.hasNext();) {
                SVNLogEntry logEntry = (SVNLogEntry) entries.next();
                HashMap<String, Object> register = new HashMap<String, Object>();
                register.put("NR_REVISION",         logEntry.getRevision());
                register.put("NM_AUTHOR",           logEntry.getAuthor());
                GregorianCalendar dtRevision = new GregorianCalendar();
                dtRevision.setTimeInMillis(logEntry.getDate().getTime());
                register.put("DT_REVISION",         dtRevision);
                rsm.addRegister(register);
                // Each revision is also printed to standard output as it is stored.
                System.out.println(String.format("revisao: %d, data %s", logEntry.getRevision(), logEntry.getDate()));
            }
            return rsm;
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (repository != null)
                repository.closeSession();
        }
        // Reached only after an exception has been caught and printed.
        return null;
    }
}

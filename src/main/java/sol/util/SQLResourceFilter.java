/*
 * Accepts every file name containing "sql" in any letter case, such as "Init.SQL"; the directory
 * is ignored.
 */
package sol.util;

import java.io.File;
import java.io.FilenameFilter;

public class SQLResourceFilter implements FilenameFilter 
{
    public boolean accept(File f, String name) 
    {
        if(name.toLowerCase().indexOf("sql") != -1)
        { return true; }

        return false;
    }//End accept(f, string)

}//End class SQLResourceFilter

/*
 * Declares create, update and delete operations for systems keyed by numeric id, plus a listing
 * returned as a ResultSetMap.
 */
package sol.security;

import sol.dao.ResultSetMap;

public interface SystemServices {

	public int insertSystem(String sigle, String name);
	
	public int updateSystem(int id, String sigle, String name);
	
	public int deleteSystem(int id); 
	
	public ResultSetMap getSystems();
	
}

/*
 * Declares user maintenance, group membership links by group and user id, and user searches by
 * system, code and login; the write operations return int results.
 */
package sol.security;

public interface UserServices {
	
	public int insertUser(User user);
	
	public int updateUser(User user);

	public int deleteUser(int id);
	
	public User[] getUsers();
	
	public boolean isLoginUsed(String login, int id);

	public int addUserToGroup(int idGroup, int idUser);
	
	public int deleteUserOfGroup(int idGroup, int idUser);
	
	public Group[] getGroupsOfUser(int id);
	
	public User[] findUsers(int idSystem, String code, String login);
	
}

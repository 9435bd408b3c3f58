package sol.security;

/**
 * Contract for action groups, scoped by system and module. The int results of the write methods
 * carry no documented meaning.
 */
public interface GroupActionsServices {
	
	/**
	 * Método de inserção de um grupo de ações
	 * @param groupActions
	 * @return int
	 */
	public int insertGroupActions(GroupActions groupActions);
	
	/**
	 * Método de atualização de um grupo de ações
	 * @param groupActions
	 * @return int
	 */
	public int updateGroupActions(GroupActions groupActions);
	
	/**
	 * Método de remoção de um grupo de ações
	 * @param idSystem
	 * @param idModule
	 * @param idGroupActions
	 * @return int
	 */
	public int deleteGroupActions(int idSystem, int idModule, int idGroupActions);
	
	/**
	 * Retorna todos os grupos de ações do módulo, de um determinado sistema
	 * @param idSystem
	 * @param idModule
	 * @return GroupActions[]
	 */
	public GroupActions[] getGroupsActions(int idSystem, int idModule);
	
}

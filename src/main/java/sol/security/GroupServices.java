package sol.security;

/**
 * Interface para a camada de serviço de grupo
 */
public interface GroupServices {

	/**
	 * Método de inserção de um grupo
	 * @param group : instância de um grupo
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int insertGroup(Group group);
	
	/**
	 * Método de atualização de um grupo
	 * @param group : instância de um grupo a ser atualizado
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int updateGroup(Group group);
	
	/**
	 * Método de remoção/exclusão de um grupo pelo seu id 
	 * @param idGroup : id do grupo a ser removido
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int deleteGroup(int idGroup);

	/**
	 * Retorna todos os grupos do sistema.
	 * @return Group[] : vetor de instância de grupos resgatados
	 */
	public Group[] getGroups();
	
	/**
	 * Pesquisa grupos de acordo com o nome e o id do sistema
	 * @param idSystem : id do sistema ao qual os grupos estão associados
	 * @param nmGroup : nome do grupo a ser pesquisado
	 * @return Group[] : vetor de instâncias de grupos resgatados
	 */
	public Group[] findGroups(int idSystem, String nmGroup);
	
	/**
	 * Obtém os usuários associados à um determinado grupo.
	 * @param idGroup : id do grupo ao qual os usuários estão associados
	 * @return User[] : vetor de usuários associados ao grupo
	 */
	public User[] getUsersOfGroup(int idGroup);

}

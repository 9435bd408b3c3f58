package sol.security;

import sol.dao.ResultSetMap;

/**
 * Contract for actions and their permission status per group and per user. Where documented, a
 * result of 1 means success and any other value means failure.
 */
public interface ActionServices {
	
	/**
	 * Método de inserção de ações
	 * @param nmAction : nome da ação
	 * @param txtDescription : descrição da ação
	 * @param idModule : id do módulo associado à ação
	 * @param idForm : id do formulário associado à ação
	 * @param tpOperation : constante que identifica o tipo da operação que a ação executa
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int insertAction(String nmAction, String txtDescription,
							int idModule, int idForm, int tpOperation);
	
	/**
	 * Método de atualização de ação
	 * @param idAction : id da ação a ser atualizada 
	 * @param nmAction : nome da ação
	 * @param txtDescription : descrição da ação
	 * @param cdModule : id do módulo associado à ação
	 * @param cdForm : id do formulário associado à ação
	 * @param stAction : status da ação
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int updateAction(int idAction, String nmAction, 
							String txtDescription, int cdModule, 
							int cdForm, int stAction);
	
	/**
	 * Método de remoção/exclusão de ação
	 * @param idAction : id da ação a ser excluída
	 * @param idSystem : id do sistema associado a ação
	 * @param idModule : id do módulo associado à ação
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int deleteAction(int idAction, int idSystem, int idModule);
	
	/**
	 * Método de obtenção de ações de um determinado módulo
	 * @param idSystem : id do sistema associado às ações
	 * @param idModule : id do módulo associado às ações
	 * @return ResultSetMap : conjunto de ações presentes no módulo
	 */
	public ResultSetMap getActionsOfModule(int idSystem, int idModule);
	/**
	 * Retorna todas as ações que o grupo de ações do usuário possui (inclusive bloqueado) 
	 * dado um determinado módulo.
	 * @param idSystem
	 * @param idModule
	 * @param idGroupActions
	 * @return ResultSetMap
	 */
	public ResultSetMap getActionsOfGroupActions(int idSystem, int idModule, int idGroupActions);

	
	/**
	 * Retorna todos os status de permissão de ações de todos os formulários para o grupo de ações
	 * @param idSystem : id do sistema
	 * @param idGroup : id do grupo
	 * @param idModule : id do módulo
	 * @return StatusPermissionActionGroup[] : status de permisssão de ações de todos os formulários para o grupo de ações
	 */
	public StatusPermissionActionGroup[] getStatusPermissionActionOfGroup(int idSystem, int idGroup, int idModule);
	/**
	 * Overload that also takes a form id.
	 */
	public StatusPermissionActionGroup[] getStatusPermissionActionOfGroup(int idSystem, int idGroup, int idModule, int idForm);
	/**
	 * Stores one group permission status and returns an int result code.
	 */
	public int saveStatusPermissionActionGroup(StatusPermissionActionGroup statusPermission);

	/**
	 * Retorna todos os status de permissão de ações de todos os formulários para o usuário
	 * @param idSystem : id do sistema
	 * @param idUser : id do usuário
	 * @param idModule : id do módulo
	 * @param idForm : id do formulário
	 * @return StatusPermissionActionUser[] : status de permisssão de ações do usuário
	 */
	public StatusPermissionActionUser[] getStatusPermissionActionsOfUser(int idSystem, int idUser, int idModule);	
	/**
	 * Overload that also takes a form id.
	 */
	public StatusPermissionActionUser[] getStatusPermissionActionsOfUser(int idSystem, int idUser, int idModule, int idForm);
	/**
	 * Stores one user permission status and returns an int result code.
	 */
	public int saveStatusPermissionActionUser(StatusPermissionActionUser statusPermission);
	
	/**
	 * Returns an array, so several actions may share a name.
	 */
	public Action[] getActionByName(String nmAction);
	/**
	 * Lookup by description, also returning an array.
	 */
	public Action[] getActionByDescription(String txtDescription);

	
}

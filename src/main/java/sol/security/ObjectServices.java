package sol.security;

import sol.dao.ResultSetMap;

/**
 * Contract for UI objects tied to forms, modules and actions, with permission status per group and
 * per user.
 */
public interface ObjectServices {

	/**
	 * Type codes double as indexes into descriptionTypeObjects: 0 is "Item de Menu" and 2 is
	 * "Botão". A new type needs its description at the same position.
	 */
	public static final int MENU_ITEM = 0;
	public static final int TOOLBAR_ITEM = 1;
	public static final int BUTTON = 2;
	/**
	 * Only the array reference is final, so callers can still replace its entries.
	 */
	public static final String[] descriptionTypeObjects = { "Item de Menu",
															"Item de Barra de Ferramentas",
															"Botão" };

	/**
	 * Named results for access checks. A check for 1 alone treats a missing object and denied
	 * access the same way.
	 */
	public static final int OBJECT_NOT_FOUND = -1;
	public static final int NOT_ACTION_ACCESSIBLE_BY_OBJECT = 0;
	public static final int ACTION_ACCESSIBLE_BY_OBJECT = 1;

	/**
	 * Método de inserção de objeto
	 * @param nmObject : nome do objeto à ser inserido
	 * @param txtDescription : descrição do objeto
	 * @param idForm : id do formulário associado ao objeto
	 * @param idModule : id do módulo associado ao objeto
	 * @param tpObject : tipo do objeto
	 * @param idRelatedObject : id do objeto associado ao objeto
	 * @param idAction : id da ação associada ao objeto
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int insertObject(String nmObject, String txtDescription, int idForm, int idModule,
							int tpObject, int idRelatedObject, int idAction);

	/**
	 * Método de atualização e edição de objeto
	 * @param idObject : id do objeto à ser atualizado
	 * @param nmObject : nome do objeto
	 * @param txtDescription : descrição do objeto
	 * @param cdForm : id do formulário associado ao objeto
	 * @param cdModule : id do módulo associado ao objeto
	 * @param tpObject : tipo do objeto
	 * @param idRelatedObject : id do objeto associado ao objeto
	 * @param cdAction : id da ação associada ao objeto
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int updateObject(int idObject, String nmObject, String txtDescription,
							int cdForm, int cdModule, int tpObject,
							int idRelatedObject, int cdAction);

	/**
	 * Método de remoção e exclusão de objeto
	 * @param idObject : id do objeto à ser removido
	 * @param idForm : id do formulário associado ao objeto
	 * @param idModule : id do módulo associado ao objeto
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int deleteObject(int idObject, int idForm, int idModule);

	/**
	 * Método de obtenção de objeto de um determinado formulário
	 * @param idSystem
	 * @param idForm
	 * @return ResultSetMap
	 */
	public ResultSetMap getObjectsOfForm(int idSystem, int idForm);
	
	/**
	 * Obtém os status de permissões dos objetos de acordo com o id do grupo
	 * @param idSystem : id do sistema ao qual os objetos estão associados
	 * @param idGroup : id do grupo que está verificando o status de permissão dos objetos
	 * @param idForm : id do formulário que está sendo verificado o status de permissão dos objetos 
	 * @return StatusPermissionObjectGroup[] : vetor de status de permissão dos objetos
	 */
	public StatusPermissionObjectGroup[] getStatusPermissionObjectOfGroup(int idSystem, int idGroup, int idForm);
	
	/**
	 * Método de salvamento de status de permissão de um objeto para o grupo informado na instância
	 * @param statusPermission : instância CONTROLADORA  de um objeto para o grupo
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int saveStatusPermissionObjectGroup(StatusPermissionObjectGroup statusPermission);
	
	/**
	 * Obtém os status de permissões de um usuário dos objetos de acordo com o id do usuário
	 * @param idSystem : id do sistema ao qual os objetos estão associados
	 * @param idUser   : id do usuário que está verificando o status de permissão dos objetos
	 * @param idForm   : id do formulário que está sendo verificado o status de permissão dos objetos 
	 * @return StatusPermissionObjectUser[] : vetor de status de permissão dos objetos
	 */
	public StatusPermissionObjectUser[] getStatusPermissionObjectsOfUser(int idSystem, int idUser, int idForm);

	/**
	 * Método de salvamento de status de permissão de um objeto para o usuário informado na instância
	 * @param statusPermission : instância CONTROLADORA  de um objeto para o usuário
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int saveStatusPermissionObjectUser(StatusPermissionObjectUser statusPermission);

	/**
	 * Validar ação e objeto de acordo com um sistema
	 * @param actionName
	 * @param objectName
	 * @param formName
	 * @param idSystem
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int isAccessibleActionByObject(String actionName, String objectName, String formName, int idSystem);

}

package sol.security;

import sol.dao.ResultSetMap;

/**
 * Contract for forms within modules and systems. Updates and deletes need the module id along with
 * the form id. Write methods report 1 for success and any other value for failure.
 */
public interface FormServices {
	
	/**
	 * Método de inserção de um formulário
	 * @param nmForm : nome do formulário
	 * @param txtDescription : descrição do formulário
	 * @param idModule : id do módulo associado ao formulário
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int insertForm(String nmForm, String txtDescription, int idModule);

	/**
	 * Método de atualização de um formulário
	 * @param idForm : id do formulário à ser atualizado
	 * @param nmForm : nome do formulário
	 * @param txtDescription : descrição do formulário
	 * @param idModule : id do módulo associado ao formulário
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int updateForm(int idForm, String nmForm, String txtDescription, int idModule);
	
	/**
	 * Método de remoção/exclusão de um form
	 * @param idForm : id do formulário à ser removido
	 * @param idModule : id do módulo associado ao formulário
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int deleteForm(int idForm, int idModule);
	
	/**
	 * Obtém todos os formulários do sistema
	 * @param idSystem
	 * @return ResultSetMap
	 */
	public ResultSetMap getFormsOfSystem(int idSystem);

}

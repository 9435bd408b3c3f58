package sol.security;

import sol.dao.ResultSetMap;

/**
 * Contract for modules within a system. Updates and deletes take both the module id and the system
 * id. Write methods report 1 for success and any other value for failure.
 */
public interface ModuleServices {
	
	/**
	 * Método de inserção de módulo
	 * @param nmModule : nome do módulo à ser inserido
	 * @param idSystem : id do sistema ao qual o módulo está associado
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int insertModule(String nmModule, int idSystem);
	
	/**
	 * Método de atualização de módulo
	 * @param idModule : id do módulo à ser atualizado
	 * @param nmModule : nome do módulo
	 * @param idSystem : id do sistema ao qual o módulo está associado
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int updateModule(int idModule, String nmModule, int idSystem);
	
	/**
	 * Método de remoção e exclusão de módulo
	 * @param idModule : id do módulo à ser removido
	 * @param idSystem : id do sistema ao qual o módulo está associado
	 * @return int : indicador de sucesso da operação (<b>1</b> : operação bem sucedida, <b>!= 1</b> : operação mal sucedida)
	 */
	public int deleteModule(int idModule, int idSystem);
	
	/**
	 * Método de obtenção e resgate de um conjunto de módulos de determinado sistema 
	 * @param idSystem : id do sistema ao qual os módulos estão associados
	 * @return ResultSetMap : conjunto de módulos associado ao sistema
	 */
	public ResultSetMap getModulesOfSystem(int idSystem);
	
}

package sol.security;

import java.util.GregorianCalendar;

/**
 * Logging contract. The two registerLog overloads are chosen by argument type. Reads and removals
 * depend on the verbosity level.
 */
public interface LogServices {
	
	/**
	 * Verbosity levels in rising detail: 0 none, 1 basic, 2 complete.
	 */
	public static final int VERBOSITY_NONE = 0;
	public static final int VERBOSITY_BASIC = 1;
	public static final int VERBOSITY_COMPLETE = 2;
	
	/**
	 * Registra um log e um controle de execução de uma ação
	 * @param logActionExecution : instância do log a ser registrado
	 * @return int : indicador de sucesso da operação (0 : insucesso, 1 : sucesso)
	 */
	public int registerLog(LogActionExecution logActionExecution);

	/**
	 * Registra um log de acesso a um objeto
	 * @param logAccessObject : instância do log a ser registrado
	 * @return int : indicador de sucesso da operação (0 : insucesso, 1 : sucesso)
	 */
	public int registerLog(LogAccessObject logAccessObject);

	/**
	 * Retorna os logs do controle das execuções de ações, de acordo com o nível de verbosidade da camada de log
	 * @param idsUser : ids dos usuários
	 * @param idsSystem : ids dos sistemas
	 * @param actions : ações 
	 * @param startDate : data de início do período de busca de acesso
	 * @param endDate : data de fim do período de busca de acesso
	 * @return LogActionExecution[] : vetor de instâncias de logs de execução de ações
	 */
	public LogActionExecution[] getLogOfExecutionActions(int[] idsUser, int[] idsSystem, Action[] actions,
													     GregorianCalendar startDate, GregorianCalendar endDate);
	
	/**
	 * Remove os logs de acesso acordo com o nível de verbosidade da camada de log em um determinado período
	 * @param startDate : data de início do período de busca do acesso
	 * @param endDate : data de fim do período de busca do acesso
	 * @return int : quantidade de logs removidos
	 */
	public int removeLogs(GregorianCalendar startDate, GregorianCalendar endDate);
	
	/**
	 * Retorna o nível de verbosidade da camada de log
	 * @return int : nível de verbosidade
	 */
	public int getVerbosityLevel();
	

}

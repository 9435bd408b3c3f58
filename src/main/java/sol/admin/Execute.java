/*
 * Runs tail, ps and unzip through executeCmd, passing each argument separately to ProcessBuilder
 * with no shell, and returns their standard output as text.
 */
package sol.admin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import sol.util.Result;

public class Execute {

	public static String tail(int linesLength, String path){
		return executeCmd("tail", "-n", String.valueOf(linesLength), String.valueOf(path));
	}
	
	public static String psAux(){
		return executeCmd("ps", "-aux");
	}
	
	public static Result unzip(String file, String path){
		// A null output, from a non-zero exit or an exception, becomes result code -1.
		String retorno = executeCmd("unzip", "-o", String.valueOf(file), "-d", String.valueOf(path));
		if(retorno==null)
			return new Result(-1, "Erro ao tentar descompactar o arquivo.");
		else
			return new Result(1, "Descompactado com sucesso", "RETORNO", retorno);
	}
	
	/*
	 * executa um comando unix, cada argumento passado separadamente;
	 * retorna null caso o comando termine com erro
	 */
	private static final String executeCmd(String... cmd){
		try {
			java.lang.Process child = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			ByteArrayOutputStream retorno = new ByteArrayOutputStream();
			InputStream in = child.getInputStream();
			int c;
			// Standard output is read to its end before waitFor, so the child never waits on a
			// full pipe; standard error goes to this process's own.
			while ((c = in.read()) != -1) {
				retorno.write(c);
			}
			in.close();
			return child.waitFor() == 0 ? retorno.toString() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
}

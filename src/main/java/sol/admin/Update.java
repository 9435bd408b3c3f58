/*
 * Runs an update package: executeUpdate unpacks a .upd archive into a sibling folder, readCommands
 * loads that folder's commands file into the shared commands list, and executeCommands passes each
 * line to execute, which dispatches on the command name. Every step appends to the static logs
 * list, which executeUpdate resets at the start of a run and then writes beside the package. Both
 * lists are static, so all callers share one update's state.
 */
package sol.admin;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import sol.dao.ResultSetMap;

public class Update {

	/**
	 * Lines of the current commands file, replaced on each readCommands call.
	 */
	private static ArrayList<String> commands = new ArrayList<String>();
	private static ArrayList<String> logs = new ArrayList<String>();
	
	
	public static void readCommands(String file) {
		try {
			commands = new ArrayList<String>();
			RandomAccessFile raf = new RandomAccessFile(file,"rw");
			String line = "";
			while( (line=raf.readLine())!=null ) commands.add(line);
			raf.close();
		} catch(Exception e) {
			logs.add("Erro ao ler arquivo de update.");
			e.printStackTrace();
		}
	}

	public static void executeCommands(String dirDestino) {
		for( int i=0; i<commands.size(); i++ ) {
			logs.add( execute(commands.get(i), dirDestino) );
		}
	}
	
	public static String execute(String command, String dirDestino) {
		String log = "";
		
		// %DATETIME% becomes a 14-digit yyyyMMddHHmmss stamp, and %DIR% is quoted so that
		// backslashes or dollar signs in the folder path are not read as replacement syntax.
		command = command.replaceAll("%DATETIME%", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) );
		command = command.replaceAll("%DIR%", Matcher.quoteReplacement(dirDestino) );
		
		
		// Command line format: name¿arg1|arg2|...
		StringTokenizer token = new StringTokenizer(command,"¿");
		String cmd = token.hasMoreTokens() ? token.nextToken() : "";
		String args = token.hasMoreTokens() ? token.nextToken() : "";
		System.out.println(cmd+" "+args);
		if( cmd.toLowerCase().equals("sqlexec") ) {
			StringTokenizer t = new StringTokenizer(args,"|");
			// StringTokenizer skips empty fields, so an empty argument shifts the later ones;
			// fewer than five fields throws outside the try, which ends executeUpdate with -1.
			String driver = t.nextToken();
			String path = t.nextToken();
			String login = t.nextToken();
			String pass = t.nextToken();
			String sql = t.nextToken();
			try {
				if( Database.executeSQL(driver, path, login, pass, sql) != null ) {
					log = "SQLExec SUCESS: "+sql;
				} else {
					log = "SQLExec FAIL: "+sql;
				}
			}catch(Exception e) { log = "SQLExec FAIL: "+sql;  }
		}
		else if( cmd.toLowerCase().equals("log") ) {
			log = args;
		}
		else if( cmd.toLowerCase().equals("bkpdir") ) {
			StringTokenizer t = new StringTokenizer(args,"|");
			String origem = t.nextToken();
			String arquivoZip = t.nextToken();

			// Backups go in a BKPS folder inside the extracted update folder, and mkdir creates
			// only that last level.
			File dirZip = new File(dirDestino+"/BKPS");
			if( !dirZip.exists() ) dirZip.mkdir();

			Zip.compacta(origem, dirZip+"/"+arquivoZip);
			log = "Novo Backup: "+dirZip+"\\"+arquivoZip;
		}
		else if( cmd.toLowerCase().equals("copydir") ) {
			StringTokenizer t = new StringTokenizer(args,"|");
			String origem = t.nextToken();
			String destino = t.nextToken();

			int qtArquivos = FileSystem.copyDir(origem, destino);
			log = qtArquivos+" arquivos copiados de "+origem+" para "+destino;
		}
		
		// An unknown or empty command name falls through with an empty log, so the result is just
		// the marker.
		return " » "+log;
	}

	public static ArrayList<String> getLogs() { return logs; }
	
	public static String getLogsAsString() {
		ArrayList<String> logs = getLogs();
		String retorno = "";
		for( int i=0; i<logs.size(); i++ ) {
			retorno += logs.get(i)+"\n";
		}
		return retorno;
	}
	
	public static void addLog(String txt) {
		logs.add(txt);
	}
	
	public static int executeUpdate(String file) {
		try {
			// Each run starts a fresh log, and the destination folder is the package path with
			// every .upd removed, so x/p1.upd extracts to x/p1.
			logs = new ArrayList<String>();
			addLog("Extraindo conteudo");
			String dirDestino = file.replaceAll("\\.upd", "");
			Zip.descompacta(file, dirDestino);
			addLog("Lendo de arquivo de update");
			readCommands(dirDestino+"/commands");
			addLog("Executando comandos");
			executeCommands(dirDestino);
			addLog("Salvando log");
			String txt = "";
			for( int i=0; i<logs.size(); i++ ) txt += logs.get(i)+"\n";
			Util.saveLog( file.replaceAll("\\.upd", ".log"), txt);
			// This is added after saving, so the marker appears in getLogs but not in the .log
			// file.
			addLog("[fim]");
			return 1;
		} catch(Exception e) { 
			addLog("Erro ao executar update");
			e.printStackTrace(); 
			return -1;
		}
		
		
	}

	public static int setUpdateFolder(String path) {
		try {
			Configuration.setPropertie("UPDATE_FOLDER", path);
			Configuration.save();
			return 1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public static String getUpdateFolder() {
		return (String)Configuration.getPropertie("UPDATE_FOLDER");
	}

	public static int deleteUpdate(String file) {
		return FileSystem.delete(file);
	}
	
	/**
	 * Lists the entries of the configured UPDATE_FOLDER that match the .upd extension.
	 */
	public static ResultSetMap listUpdateFiles() { return FileSystem.list(getUpdateFolder(), ".upd"); }
}

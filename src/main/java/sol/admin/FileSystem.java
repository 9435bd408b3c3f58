package sol.admin;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import sol.dao.ResultSetMap;

public class FileSystem {
	
	public static ResultSetMap list(String dir){
		return list(dir, null, false);
	}
	
	public static ResultSetMap list(String dir, boolean onlyFolders){
		return list(dir, null, onlyFolders);		
	}
	 
	public static ResultSetMap list(String dir, String ext){
		return list(dir, ext, false);
	}
	
	/*
	 * public static ResultSetMap list(String dir, String ext, boolean onlyFolders)
	 * 	
	 * param true onlyFolders: se informado, irá listar as pastas da raíz informada apenas
	 *  
	 * Retorna um ResultSetMap com todos os arquivos (incluindo pastas) de uma raiz
	 * a partir do parâmetro dir passado.
	 * 
	 * NOME_CAMPO 			TIPO_CAMPO 	CONTEUDO
	 * NM_ARQUIVO				String		Nome do arquivo.
	 * TP_ARQUIVO				String		Tipo de arquivo (pasta/arquivo)
	 * DS_PATH_ARQUIVO		String		Caminho Completo (diretorio + nome do arquivo)
	 * VL_TAMANHO			String		Tamanho do arquivo em bytes.
	 * DT_MODIFICACAO 		String		Data da última alteração (dd/MM/yyyy HH:mm).  
	 */
	public static ResultSetMap list(String dir, String ext, boolean onlyFolders){
		File fileDir = new File(dir);
		ResultSetMap rsm = new ResultSetMap();
		if(fileDir.exists() && fileDir.isDirectory()){ //existe e é um diretório
			// The filter also accepts directories, so folders stay listed when an extension is
			// given.
			String[] list = (ext==null || ext.equals("")) ? fileDir.list() : fileDir.list(new ExtensionFilter(ext,true)); //retorna os arquivos com a extensão informada
			for(int i = 0; i < list.length; i++){
				File file = new File(dir+File.separator+list[i]);
				ResultSetMap subRsm = new ResultSetMap();
				if(onlyFolders && !file.isDirectory())
					continue; //não mostrar arquivos dentro da raíz, mostrar apenas diretórios.
				// Recursion happens only in onlyFolders mode, and the path passed down ends with a
				// separator.
				if(onlyFolders){
					//listar subpastas
					subRsm = list(file.getAbsolutePath()+File.separator, ext, onlyFolders);
				}
				HashMap<String,Object> reg = new HashMap<String,Object>();
				reg.put("NM_ARQUIVO", file.getName());
				reg.put("VL_TAMANHO", String.valueOf(file.length()));
				reg.put("LG_READ", String.valueOf(file.canRead()));
				reg.put("LG_WRITE", String.valueOf(file.canWrite()));
				reg.put("LG_FOLDER", String.valueOf(file.isDirectory()));
				reg.put("TP_ARQUIVO", file.isDirectory() ? "Pasta" : "Arquivo");
				reg.put("DT_MODIFICACAO", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(file.lastModified())));
				reg.put("DS_PATH_ARQUIVO", file.getAbsolutePath()+ (file.isDirectory() ? File.separator : ""));
				// subResultSetMap is present only when the subfolder has entries.
				if(subRsm.size()>0)
					reg.put("subResultSetMap",  subRsm);
				rsm.addRegister(reg);
			}
		}
		ArrayList<String> order = new ArrayList<String>();
		// Descending TP_ARQUIVO puts "Pasta" before "Arquivo", and then names sort ascending.
		order.add("TP_ARQUIVO DESC");
		order.add("NM_ARQUIVO");
		rsm.orderBy(order);
		return rsm;

	}
	
	/*
	 * public static ArrayList<String> getList(String dir)
	 * 	
	 * param dir: local de estarta
	 *  
	 * Retorna uma Lista (ArrayList) com todas as rotas
	 * 
	 */
	public static ArrayList<String> getList(String dir){
		File fileDir = new File(dir);
		String[] l = fileDir.list();
		if(l==null){//é um arquivo, não tem outros abaixo
			ArrayList<String> t = new ArrayList<String>();
			t.add(dir);
			return t;
		}
		ArrayList<String> list = new ArrayList<String>();
		list.add(dir); //adiciona o diretório da pesquisa atual na raiz
		for(int i = 0; i < l.length; i++){
			ArrayList<String> list1 = getList(dir+File.separator+l[i]);
			for(int j = 0; j < list1.size(); j++)
				list.add(list1.get(j));
		}			
		return list;
	}

	/*
	 * public static int copyDir(String source, String destination)
	 * 	
	 * param source: diretório de origem
	 * param destination: diretório de destino (deve existir)
	 * 
	 * retorno inteiro (totalFilesCopyed) com a quantidade de arquivos copiados.
	 * 
	 */
	public static int copyDir(String source, String destination){
		try{
			ArrayList<String> l = getList(source);
			File dest = new File(destination);
			int fileCount = 0;
			// When destination is not an existing directory nothing is copied and 0 is returned.
			if(dest.isDirectory()){
				for(int i = 0; i < l.size(); i++){
					File fin = new File(l.get(i));
					// The destination path replaces the source prefix. For example source "/a",
					// destination "/b" and entry "/a/x/y.txt" give "/b/x/y.txt". The first entry
					// is source itself and maps to destination.
					File fout = new File(destination+l.get(i).replace(source, ""));
					if(fin.isDirectory()){
						if(!fout.exists()) //cria no destino caso não exista
							fout.mkdir();
					}
					else if(fin.isFile()){
						if(fout.exists()){ //apaga caso já exista o arquivo
							fout.delete();
							fout.createNewFile();
						}
						//copiando o arquivo
						RandomAccessFile rafin = new RandomAccessFile(fin,"r");
						RandomAccessFile rafout = new RandomAccessFile(fout,"rw");
						int c;
						while((c = rafin.read())!=-1)
							rafout.write(c);
						rafin.close();
						rafout.close();
						// Only files are counted, not created directories.
						fileCount++;
					}
				}
			}
			return fileCount;
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}
	
	/*
	 * public static int delete(String path)
	 * 	
	 * param path: Arquivo/Pasta que será removido
	 *  
	 * Retorna 1 caso tenha conseguido excluir, e -1 em caso de erro.
	 * 
	 */
	public static int delete(String path){
		try {
			File f = new File(path);
			if(f.exists()){
				// A plain delete is tried first. Only when that fails on a directory are its
				// children removed and the delete retried.
				if(!f.delete()){
					if(f.isDirectory()){
						//apaga o conteudo da pasta antes de apaga-la
						String[] list = f.list();
						for(int i = 0; i < list.length; i++)
							delete(new File(f.getAbsolutePath()+File.separator+list[i]).isDirectory() ? f.getAbsolutePath()+File.separator+list[i]+File.separator : f.getAbsolutePath()+"/"+list[i]);
						f.delete();
					}
				}
			}
			// Success is judged by whether the path still exists, so a path that never existed
			// returns 1.
			return f.exists() ? -1 : 1;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/*
	 * public static int mkdir(String path)
	 * 	
	 * param path: nome do diretório
	 *  
	 * Retorna 1 caso tenha conseguido criar a pasta, e -1 em caso de erro.
	 * 
	 */
	public static int mkdir(String path){
		try {
			File f = new File(path);
			// An existing path, even a file, counts as success. Only the last level is created.
			if(!f.exists() && !f.mkdir())
				return -1;
			return 1;
		}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/*
	 * public static int saveFile(byte[] blbFile, String fileName, String path)
	 * 	
	 * param blbFile: binário do arquivo.
	 * param fileName: nome do arquivo
	 * param path: diretório de destino
	 * 
	 * Retorna 1 caso tenha conseguido gravar o arquivo, e -1 em caso de erro.
	 * 
	 */
	public static int saveFile(byte[] blbFile, String fileName, String path) {
		try {
			// The separator is added so "dir" and "dir/" give the same file path.
			if(!path.endsWith(File.separator))
				path += File.separator;
			File f = new File(path + fileName);
			// Deleted first so shorter new content does not leave old trailing bytes.
			if(f.exists())
				f.delete();
			RandomAccessFile raf = new RandomAccessFile(f,"rw");
			raf.write(blbFile);
			raf.close();
			return 1;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}

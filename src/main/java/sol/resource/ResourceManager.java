package sol.resource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import sol.util.ConfManager;
import sol.util.SQLResourceFilter;

/**
 * Holds the resource collections, read from and written to a Java-serialized ArrayList of
 * ResourceCollection.
 */
public class ResourceManager {

	/**
	 * Atributos
	 */
	ArrayList<ResourceCollection> resourceCollections = new ArrayList<ResourceCollection>();
	
	/**
	 * Construtor simples 
	 */
	public ResourceManager(){}
	
	/**
	 * Carrega o objeto com o arquivo de recursos de acesso ao banco de dados
	 * @param contentFile : Arquivo com o conteúdo de recursos (modo "binário")
	 */
	public ResourceManager(String contentFile){
		// Load errors are only printed. The manager then keeps its empty list.
		try {
			resourceCollections = loadResourceContent(contentFile);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Carrega o objeto com o arquivo de recursos de acesso ao banco de dados
	 * @param contentFile : Arquivo com o conteúdo de recursos (modo "binário")
	 */
	public ResourceManager(byte[] contentFile){
		try {
			resourceCollections = loadResourceContent(contentFile);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retorna o vetor de grupo de recursos
	 * @return ArrayList<ResourceCollection>
	 */
	public ArrayList<ResourceCollection> getResourceColletions() {
		return resourceCollections;
	}
	
	/**
	 * Método construtor da classe, com base no arquivo de configuração fornecido como parâmetro.
	 * @param conf
	 */
	public ResourceManager(ConfManager conf){
		try {
			// The path comes from the RSQLFILE entry of the database resource in use. Any failure,
			// including a missing entry, leaves the list empty.
			String pathConfFile = (String) conf.getResourceOfDbUsed().get("RSQLFILE");
			resourceCollections = loadResourceFile(pathConfFile);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Método construtor que carrega um arquivo de recursos, passando este arquivo como parâmetro
	 * @param file : arquivo de recursos
	 */
    public ResourceManager(File file){
		try {
			resourceCollections = loadResourceFile(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recupera o conteúdo de um recurso através da chave passada na forma <b>Nome do Cadastro_Código do Recurso</b><br>
	 * Ex.: <i>AR_CONTRATO_1</i><br>
	 * Lembrar que a forma de acesso a este recurso depende da classe, que para o caso de SQL é <b>ResourceSQL</b>
	 * @param key : chave de busca do recurso
	 * @return Resource : Recurso com a chave fornecida
	 */
	public Resource getResourceByKey(String key) throws IllegalArgumentException {
		// A null key throws NullPointerException. Splitting at the last underscore lets collection
		// names contain underscores: "AR_CONTRATO_1" gives collection "AR_CONTRATO" and code 1. A
		// non-numeric suffix throws NumberFormatException.
		if (key.equals("") || key.indexOf("_")==-1)
			throw new IllegalArgumentException("Key vazia ou inválida!");
		int separator = key.lastIndexOf("_");
		return getResource(key.substring(0, separator), Integer.parseInt(key.substring(separator + 1)));		
	}
	
	/**
	 * Retorna o conteúdo de um recurso de acordo com o nome da coleção e o respectivo código
	 * @param collectionName
	 * @param code
	 * @return Resource
	 */
	public Resource getResource(String collectionName, int code){
		ResourceCollection rc = getCollectionByName(collectionName);
		// Returns null when either the collection or the code is absent.
		return (rc == null || rc.getIndexOfResourceByCode(code) < 0) ?
				null                                 :
				rc.get(rc.getIndexOfResourceByCode(code));		
	}
	
	/**
	 * Retorna um grupo de recursos de acordo com o nome passado como parâmetro
	 * @param name
	 * @return ResourceCollection
	 */
	public ResourceCollection getCollectionByName(String name){
		// The first collection with a matching name wins.
		for (int i=0; i<resourceCollections.size(); i++) 
			if (resourceCollections.get(i).getName().equals(name))
					return resourceCollections.get(i);
   	
    	return null;
	}
	
	/**
	 * Adiciona um recurso em uma determinada coleção
	 * @param nameCollection
	 * @param resource
	 */
	public void addResourceOnCollection(String nameCollection, Resource resource) {
		// Throws NullPointerException when no collection has that name. addSQLResource creates the
		// collection instead.
		ResourceCollection rc = getCollectionByName(nameCollection);
		rc.add(resource);
	}
	
	/**
	 * Retorna todos os nomes das coleções existentes
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getCollectionNames(){
		ArrayList<String> names = new ArrayList<String>();
		for (int i=0; i<resourceCollections.size(); i++)
			names.add(resourceCollections.get(i).getName());
		return names;		
	}
	
	/**
	 * Adiciona uma coleção
	 * @param rc
	 */
	public void addResourceCollection(ResourceCollection rc){
		resourceCollections.add(rc);
	}
	
	/**
	 * Remove uma coleção de recursos com um determinado nome
	 * @param nameCollection
	 */
	public void removeResourceCollection(String nameCollection){
		for (int i=0; i<resourceCollections.size(); i++) {
			if (resourceCollections.get(i).getName().equals(nameCollection))
				resourceCollections.remove(i);
		}
	}
	
	/**
	 * Remove o bloco em uma determinada coleção de recursos e de um determinado código.
	 * @param nameCollection
	 * @param code
	 */
	public void removeResourceOfResourceCollection(String nameCollection, int code){
		// If the code is absent, index -1 makes remove throw IndexOutOfBoundsException.
		for (int i=0; i<resourceCollections.size(); i++) 
			if (resourceCollections.get(i).getName().equals(nameCollection))
				resourceCollections.get(i).remove(resourceCollections.get(i).getIndexOfResourceByCode(code));				
	}

	/**
	 * Adiciona um recurso em uma coleção, e a coleção não existindo, o recurso é adicionado 
	 * a uma nova coleção criada no acontecimento.
	 * @param nameCollection
	 * @param sql
	 * @return String : chave do recurso no formato <b>Nome da Coleção_Codigo do Recurso</b>
	 */
	public synchronized String addSQLResource(String nameCollection, String sql) {
		// Synchronized with the other SQL methods, so two adds on this manager cannot take the
		// same code.
		ResourceCollection rc = getCollectionByName(nameCollection);
		if (rc == null)
			rc = new ResourceCollection(nameCollection);
		// The next code is the largest existing code plus 1, or 1 in a new collection. Codes 3 and
		// 7 give 8 and the key "NAME_8".
		int code = rc.getNextResourceCode();
		rc.add(new ResourceSQL(code, sql));
		
		// A new collection is registered only once it holds its first resource.
		if (getCollectionByName(nameCollection) == null)
			addResourceCollection(rc);

		return nameCollection + "_" + code; 
	}
	
	/**
	 * Altera determinado recurso da coleção
	 * @param resourceKey
	 * @param sql
	 */
	public synchronized void editSQLResource(String resourceKey, String sql) {
		ResourceSQL rsql = (ResourceSQL) getResourceByKey(resourceKey);
		// The new text is flattened to one line, as in the constructor. An unknown key gives
		// NullPointerException. A non-SQL resource gives ClassCastException.
		rsql.setResource(ResourceSQL.cleanSQL(sql));
	}
	
	/**
	 * Remove um recurso de uma coleção, passando como parâmetro uma chave definida
	 * pelo usuário no formato <b>Nome da Coleção_Codigo do Recurso</b>
	 * @param resourceKey : Chave de acesso ao recurso da coleção
	 */
	public synchronized void removeSQLResource(String resourceKey) {
		// A key without "_" gives separator -1, and substring then throws
		// StringIndexOutOfBoundsException.
		int separator = resourceKey.lastIndexOf("_");
		removeResourceOfResourceCollection(resourceKey.substring(0, separator), Integer.parseInt(resourceKey.substring(separator + 1)));	
	}
	
	/**
	 * Método que carrega o arquivo de recursos de acesso ao BD - RSQLFILE
	 * Carrega através do endereço de um arquivo no formato ".rsql"
	 */
	protected ArrayList<ResourceCollection> loadResourceFile(String file)
	throws IOException, ClassNotFoundException {
		// The stream is closed in finally even when reading fails.
		ObjectInputStream in = openResourceStream(new FileInputStream(file));
		try {
			// Unchecked cast. Element types are checked only when the elements are used.
			return (ArrayList<ResourceCollection>) in.readObject();
		} finally {
			in.close();
		}
	}
	
	/**
	 * Método que carrega o arquivo de recursos através de um novo objeto do tipo <code>ResourceManager</code>
	 * @param file
	 * @return ResourceManager
	 */
	public static ResourceManager loadResourceFileInNewResourceManager(String file){
		ResourceManager resources = new ResourceManager();
		try {
			// A missing file yields an empty manager. Read errors are printed and also leave it
			// empty.
			if (new File(file).exists()){
				ObjectInputStream in = openResourceStream(new FileInputStream(file));
				resources.resourceCollections =	(ArrayList<ResourceCollection>) in.readObject();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resources;
	}
	
	/**
	 * Método que carrega o conteúdo do RSQLFILE através de uma referência em modo "binário"
	 */
	protected ArrayList<ResourceCollection> loadResourceContent(String contentFile)
	throws IOException, ClassNotFoundException {
		// ISO-8859-1 maps chars 0 to 255 one-to-one onto bytes, so binary content carried in a
		// String comes back unchanged. Chars above 255 become '?'.
		ObjectInputStream in = openResourceStream(new ByteArrayInputStream(contentFile.getBytes("ISO-8859-1")));
		return (ArrayList<ResourceCollection>) in.readObject();
	}

	/**
	 * Método que carrega o conteúdo do RSQLFILE através de uma referência em modo byte
	 */
	protected ArrayList<ResourceCollection> loadResourceContent(byte[] contentFile)
	throws IOException, ClassNotFoundException {
		ObjectInputStream in = openResourceStream(new ByteArrayInputStream(contentFile));
		return (ArrayList<ResourceCollection>) in.readObject();
	}

	/**
	 * Abre um fluxo de leitura que aceita apenas as classes que compõem o conteúdo de recursos
	 */
	private static ObjectInputStream openResourceStream(InputStream input) throws IOException {
		// Only the five listed classes resolve. Any other class in the stream fails with
		// InvalidClassException before it is loaded. A new resource subclass must be added here or
		// its files will not load.
		return new ObjectInputStream(input) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(ArrayList.class.getName())
						&& !name.equals(ResourceCollection.class.getName())
						&& !name.equals(Resource.class.getName())
						&& !name.equals(ResourceSQL.class.getName())
						&& !name.equals(String.class.getName()))
					throw new InvalidClassException(name, "Classe não permitida no conteúdo de recursos");
				// Allowed names go through the normal class lookup.
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * Obtém os arquivos que finalizam com .sql de um determinado diretório
	 */
	public static File[] getSQLResourceFilesOfDirectory(String dir){
		File path = new File(dir);
		SQLResourceFilter filter = new SQLResourceFilter();
	    // listFiles returns null when dir is not a readable directory. SQLResourceFilter decides
	    // which files are kept.
	    return path.listFiles(filter);
	}
	
	// METODO PARA TESTES ***************************
	public static void main(String[] args){
		try {
			ResourceManager rm = new ResourceManager();
			ResourceCollection rc = new ResourceCollection("TESTE");
			rm.addResourceCollection(rc);
			// The codes added here are 1, 10 and 8. The last getNextResourceCode sorts them to 1,
			// 8, 10 and returns 11.
			rc.add(new ResourceSQL(rc.getNextResourceCode(), "SELECT * FROM AR_CONTRATO"));
			rc.add(new ResourceSQL(10, "SELECT * FROM AR_CONTRATO"));
			rc.add(new ResourceSQL(8, "SELECT * FROM AR_CONTRATO"));
			rc.add(new ResourceSQL(rc.getNextResourceCode(), "SELECT * FROM AR_CONTRATO"));
			
			/** Salva o ResourceManager em um arquivo */
			System.out.println(rm.saveResourceManager("C:/TESTE.rsql"));
			
			rm = new ResourceManager(new File("C:/TESTE.rsql"));
			
			ArrayList<String> collectionNames = rm.getCollectionNames();
			
			for (int i=0; (collectionNames!=null) && (i<collectionNames.size()); i++)
				System.out.println("["+collectionNames.get(i)+"]");

		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Salva o objeto em um arquivo
	 * @param path : endereço completo do arquivo
	 * @return boolean : indicador de sucesso da operação
	 */
	public boolean saveResourceManager(String path){
		try {
			// Writes only the collection list, in the format the loaders read back.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(resourceCollections);			
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public Object clone(){
		ResourceManager newResources = new ResourceManager();
		// Copies each collection and each resource through their clone methods.
		for (int i=0; resourceCollections!=null && i<resourceCollections.size(); i++)
			newResources.resourceCollections.add( (ResourceCollection)resourceCollections.get(i).clone() );
		return newResources;
	}
	
}

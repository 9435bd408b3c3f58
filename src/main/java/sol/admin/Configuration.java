package sol.admin;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Configuration {

	public static HashMap<String,Object> configuration = new HashMap<String,Object>();
	
	/*
	 * indica o arquivo de configuração
	 */
	public static void load(String file){
		try {
			System.out.println("file = "+file);
			File f = new File(file);
			SAXBuilder builder = new SAXBuilder();
			//impede a resolucao de entidades e DTDs externos
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.build(f);
			// The map is cleared only after the parse succeeds, so a failed parse keeps the
			// previous configuration.
			configuration.clear();
			configuration.put("CONF_FILE", file);
			List<Object> list = (List<Object>)doc.getRootElement().getChildren();
			for(int i = 0; i < list.size(); i++){
				Element el = (Element)list.get(i);
				// Elements with attributes become a map of upper-cased attribute names, stored
				// under the upper-cased element name. Elements without attributes keep their name
				// as written and store their text.
				if(el.getAttributes().size() > 0){
					HashMap<String,String> hm = new HashMap<String,String>();
					for(int j = 0; j < el.getAttributes().size(); j++){
						Attribute attr = (Attribute)el.getAttributes().get(j);
						hm.put(attr.getName().toUpperCase(), attr.getValue());
					}
					if(el.getName().indexOf("DATABASE_") == 0) //é uma tag que representa o acesso a um banco de dados
						configuration.put("ALIAS", el.getName().substring(9)); //pega o envelope de conexão
					configuration.put(el.getName().toUpperCase(), hm);
				}
				else
					configuration.put(el.getName(), el.getValue()); //indexa o no - pai e sua subtree							
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works only after a load has set CONF_FILE.
	 */
	public static void reload(){
		load((String)configuration.get("CONF_FILE"));
	}
	
	/*
	 * obtem uma propriedade do arquivo de configuracao
	 */
	public static Object getPropertie(String key){
		return configuration.get(key);
	}
	
	/*
	 * adiciona/atualiza uma propriedade na configuracao
	 */
	public static void setPropertie(String key,String value){
		configuration.put(key, value);
	}
	
	/*
	 * adiciona/atualiza uma propriedade na configuracao
	 */
	public static void setPropertie(String key,HashMap<String,Object> props){
		configuration.put(key, props);
	}
	
	/*
	 * remove uma propriedade da configuracao
	 */
	public static void removePropertie(String key){
		configuration.remove(key);
	}
	
	/*
	 * obtem a lista de configuracoes
	 */
	public static HashMap<String,Object> getConfiguration(){
		return configuration;
	}
	
	/*
	 * salva a configuracao
	 */
	public static void save(){
		try {
			Document doc = new Document();
			Element root = new Element("configuration");
			Set<String> keyset = configuration.keySet();
			Iterator<String> it = keyset.iterator();
			while(it.hasNext()){
				String key = it.next();
				// CONF_FILE lives only in memory. reload needs it to find the file again.
				if(key.equals("CONF_FILE")) continue; //não pode escrever o nome do arquivo
				Element el = new Element(key);
				//se for um HashMap, deve ser gerado atributos no XML
				if(configuration.get(key) instanceof HashMap){
					Set<String> ks = ((HashMap)configuration.get(key)).keySet();
					Iterator<String> i = ks.iterator();
					while(i.hasNext()){
						String k = i.next();
						// Attribute values must be Strings. Any other type throws
						// ClassCastException before the file is touched, so nothing is saved.
						String value = (String)(((HashMap)configuration.get(key))).get(k);
						el.setAttribute(k, (value==null ? "" : value));
					}
				}
				else
					el.setText((String)configuration.get(key));
				root.addContent(el);
			}
			doc.setRootElement(root);
			XMLOutputter out = new XMLOutputter();
			out.setFormat(out.getFormat().setIndent("   ")); //espacos entre elementos
			out.setFormat(out.getFormat().setEncoding("ISO-8859-1")); //encoding da string gerada
			String source = out.outputString(doc);
			System.out.println(configuration.get("CONF_FILE"));
			File f = new File((String)configuration.get("CONF_FILE"));
			// The file is deleted first so the rw file starts empty. Otherwise a shorter document
			// would leave old bytes at the end.
			if(f.exists()) f.delete();
			RandomAccessFile raf = new RandomAccessFile(f,"rw");
			// writeBytes keeps only the low byte of each char, which matches the declared
			// ISO-8859-1 only for characters up to U+00FF.
			raf.writeBytes(source);
			raf.close();
			//realiza um reload em todas as configuracoes
			reload();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}

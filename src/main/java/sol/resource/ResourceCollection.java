package sol.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Named list of resources kept in insertion order until getNextResourceCode sorts it.
 */
public class ResourceCollection implements Serializable{
	
	/**
	 * Atributos
	 */
	private static final long serialVersionUID = 1L;
	String name;
	ArrayList<Resource> collection = new ArrayList<Resource>();
	
	/**
	 * Construtor Simples
	 * @param name
	 */
	public ResourceCollection (String name) {
		setName(name);
	}

	/**
	 * Métodos para manipulação dos recursos
	 */
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void add(Resource resource)
	{
		collection.add(resource);
	}
	
	public Resource get(int i) throws IndexOutOfBoundsException
	{
		// Valid indexes are 0 to size-1. On an empty collection the message shows the range
		// [0:-1].
		if (i<0 || i>=collection.size())
			throw new IndexOutOfBoundsException("Indice fora da faixa [0:"+(collection.size()-1)+"]: "+i);
		else
			return collection.get(i);
	}
	
	public void remove(int i) throws IndexOutOfBoundsException
	{
		if (i<0 || i>=collection.size()) {
			throw new IndexOutOfBoundsException("Indice fora da faixa [0:"+(collection.size()-1)+"]: "+i);
		} 
		else 
			collection.remove(i);
	}
	
	public void set(int i, Resource resource) throws IndexOutOfBoundsException
	{
		if (i<0 || i>=collection.size())
			throw new IndexOutOfBoundsException("Indice fora da faixa [0:"+(collection.size()-1)+"]: "+i);
		else
			collection.set(i, resource);
	}
	
	public int size()
	{
		return collection.size();
	}
	
	/**
	 * Retorna o próximo código para o recurso da coleção, ou seja, o maior código existente mais um.
	 * @return int
	 */
	public int getNextResourceCode(){
		// Sorts in place by code so the largest code is last. Indexes taken earlier may then point
		// to other resources. For example, codes 1, 10, 8 give 11.
		Collections.sort(collection);
		return size() == 0 ?
			    1              : 
				get(size()-1).getCode()+1;
	}
	
	/**
	 * Retorna o índice de um determinado recurso de acordo com o seu código.
	 * @return int : índice do recurso, ou -1 se não encontrado
	 */
	public int getIndexOfResourceByCode(int code){
		// Linear scan. With duplicate codes the first match wins.
		for (int i=0; i<collection.size(); i++)
			if (collection.get(i).getCode() == code)
				return i;
		return -1;
	}
	
	public Object clone(){
		// Needs a non-null name. Each resource is copied through its own clone.
		ResourceCollection newCollection = new ResourceCollection((new String(name.getBytes())) );
		for (int i=0; collection!=null && i<collection.size(); i++)
			newCollection.collection.add((Resource)collection.get(i).clone());
		return newCollection;
	}
	
}

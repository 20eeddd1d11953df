package ncsa.gis.ui.providers;

import java.util.List;

import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;

/**
 * Hand-crafted representation of repository content.
 * 
 * Node of a tree.
 */
public class RepositoryNode {
	private final String name;
	private final Repository repository;
	private final String typeId;
	private Object[] children;
	private String key;
	
	public RepositoryNode(String name, Repository repository, String typeId) {
		this.name = name;
		this.repository = repository;
		this.typeId = typeId;
		// Identity key with "--" separators. equals compares it, not the individual fields.
		key = name+"--"+repository.getFriendlyName()+"--"+typeId;
		
	}
	
	@Override
	public boolean equals(Object other) {
		// Comparison ignores case, so nodes whose names differ only in case are equal.
		if(other instanceof RepositoryNode)
			return getKey().equalsIgnoreCase(((RepositoryNode) other).getKey());
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		// Folds case the same way as equalsIgnoreCase so equal nodes share a hash.
		String k = getKey();
		int h = 0;
		for (int i = 0; i < k.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(k.charAt(i)));
		}
		return h;
	}
	
	/**
	 * Reloads the children of this node from the repository.
	 * @return Array of {@link DatasetProperties}
	 */
	public Object[] getChildren() {
		// Every call queries the repository again, so the result reflects its current contents.
		Object[] freshChildren = this.loadChildrenProperties().toArray();

		
		if(children == null) {
			children = freshChildren;
		} else if (!freshChildren.equals(children)) {
			children = freshChildren;
		}
		return children;
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Load all the dataset of an appropriate type which this repository knows about.
	 */
	private List<DatasetProperties> loadChildrenProperties() {
		return repository.listDatasetPropertiesForType(typeId);
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return getName();
	}

}

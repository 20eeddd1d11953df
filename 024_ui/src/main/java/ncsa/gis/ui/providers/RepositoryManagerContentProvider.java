package ncsa.gis.ui.providers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.DatasetIngestor;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.managers.RepositoryManager;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides contents of RepositoryManagerView.
 */
public class RepositoryManagerContentProvider implements ITreeContentProvider {
	/**
	 * Category keys returned by getElements are plain Strings of the form "<repository friendly
	 * name>__<category>".
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * When true, the top level lists only repositories that are writable DatasetIngestors.
	 */
	private boolean ingestOnly;
	/**
	 * Category key to a map of node key to RepositoryNode.
	 * Nodes are kept between calls until their repository no longer lists their type.
	 */
	private Map<String, Map<String, RepositoryNode>> nodes = new HashMap<String, Map<String, RepositoryNode>>();
	
	/**
	 * By default we are not in 'ingest only' mode.
	 */
	public RepositoryManagerContentProvider() {
		ingestOnly = false;
	}
	
	/**
	 * Set the content provider into 'ingest only' mode.
	 */
	public void setIngestOnly(boolean ingestOnly) {
		this.ingestOnly = ingestOnly;
	}
	/**
	 * @see ITreeContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		// A RepositoryManager or the empty string as input lists repositories. A Repository as
		// input lists its category keys. Any other input logs an error and yields an empty array.
		if (!(inputElement instanceof RepositoryManager) && !inputElement.equals("")) {
			if (inputElement instanceof Repository) {
				Repository repository = (Repository) inputElement;
				List<String> datasetTypes = repository.listDatasetTypes();
				List<String> categories = new LinkedList<String>();
				List<RepositoryNode> current = new LinkedList<RepositoryNode>();
				for(String datasetType : datasetTypes) {
					String descriptorFriendlyName = "";
					// Defaults used when no schema descriptor can be created for the type: the
					// node goes under the "other" category and is named unknown.
					String descriptorCategory = Messages.getString("RepositoryManagerContentProvider.otherCategory");
					try {
						SchemaDescriptor descriptor = SchemaProvider.getSchemaDescriptor(datasetType);
						descriptorFriendlyName = descriptor.getName();
						descriptorCategory = descriptor.getCategory();
					} catch (SchemaCreationException e) {
						descriptorFriendlyName = Messages.getString("RepositoryManagerContentProvider.unknown");
					}
					// A null type id is still given a node, under whatever category was resolved
					// above, but always with the unknown name.
					if(datasetType==null) {
						descriptorFriendlyName = Messages.getString("RepositoryManagerContentProvider.unknown");
					}
					
					// Example: repository "Repo A" and category "Buildings" give the key "Repo
					// A__Buildings". getChildren and hasChildren look nodes up by this exact
					// string.
					String category = repository.getFriendlyName() + "__"
							+ descriptorCategory;
					
					// Keeps categories in first-seen order and without duplicates, even though
					// many types share one category.
					if (!categories.contains(category))
						categories.add(category);

					// Registers the node under its category and remembers it as still listed.
					current.add(nodeFor(descriptorFriendlyName, repository, datasetType, category));
				}
				String prefix = repository.getFriendlyName() + "__";
				for (Map.Entry<String, Map<String, RepositoryNode>> entry : nodes.entrySet()) {
					if (entry.getKey().startsWith(prefix))
						entry.getValue().values().retainAll(current);
				}
				return categories.toArray();
			} else {
				logger.error("Repository manager doesn't know what elements to get");
				return new Object[] {};
			}
		} else {
			RepositoryManager manager = RepositoryManager.getInstance();
			
			// These are the repositories we're considering
			String[] repositories = manager.getRepositoryIds();

			List<Repository> retn = new LinkedList<Repository>();
			// Keep every repository, or only writable ingestors in 'ingest only' mode.
			int i = 0;

			for(String id : repositories) {
				Repository r = manager.getRepository(id);
				// Without ingest-only mode every repository is kept. In that mode a repository
				// must be both a DatasetIngestor and writable.
				if(!ingestOnly || (r instanceof DatasetIngestor && r.isWritable())) {
					retn.add(r);
					i++;
				}

			}
			return retn.toArray();
		}
	}

	
	/**
	 * Provide a map of categories to repository to dataset types.  Instead of recreating these nodes
	 * every time getElements is called, let's keep track of them.
	 * 
	 * @param name node name
	 * @param r repository
	 * @param datasetType dataset type id
	 * @param category category key
	 * @return the existing or newly created node
	 */
	private RepositoryNode nodeFor(String name, Repository r, String datasetType, String category) {
		// The category map is created on first use and is never cleared.
		if(!nodes.containsKey(category)) {
			nodes.put(category, new HashMap<String, RepositoryNode>());
		}
		Map<String, RepositoryNode> nodeContainer = nodes.get(category);
		// The same name, repository and type always map back to the same node instance, so the
		// viewer sees stable elements across refreshes.
		String key = name + r.getFriendlyName() + datasetType;
		
		if(!nodeContainer.containsKey(key)) {
			nodeContainer.put(key, new RepositoryNode(name, r, datasetType));
		}
		return nodeContainer.get(key);
	}
	/**
	 * @see ITreeContentProvider#dispose()
	 */
	public void dispose() {
		// do nothing
	}
	
	/**
	 * @see ITreeContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
		if (newInput == null) {
			return;
		}
	}

	/**
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement == null)
			return null;
		else if (parentElement instanceof Repository) {
			// A repository's children are its category keys, which also registers their nodes.
			return getElements(parentElement);
		} else if (parentElement instanceof RepositoryNode) {
			return ((RepositoryNode) parentElement).getChildren();
		} else if (parentElement instanceof String) {
			// The key must already have been registered by getElements for its repository.
			return nodes.get(parentElement).values().toArray();
		}

		return null;
	}

	/**
	 * @see ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element) {
		// no parents in this viewer
		return null;
	}

	/**
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof Repository) {
			Repository r = (Repository) element;
			// A disabled repository shows no expander, even if it lists dataset types.
			if(r.isDisabled())
				return false;
			List<String> datasetTypes = r.listDatasetTypes();
			if(datasetTypes.size()>0)
				return true;
			else return false;
		}
		else if (element instanceof RepositoryNode) {
			// Nodes always report children. The actual datasets are fetched only when the node is
			// expanded.
			return true;
		}
		else if(element instanceof String) {
			if(nodes.get(element).size()>0)
				return true;
			else return false;
		} 
			
		else return false;
	}

}

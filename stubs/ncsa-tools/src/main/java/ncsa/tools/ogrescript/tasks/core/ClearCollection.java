/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.core;

import java.util.Collection;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Empties a collection: &lt;clear-collection collection="${feature.list}"/&gt;.
 */
public class ClearCollection extends OgreScriptTask {

	private Collection<?> collection;

	public void setCollection(Collection<?> collection) {
		this.collection = collection;
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		if (collection == null) {
			throw new ScriptExecutionException("<" + getTaskName() + "> needs a collection");
		}
		collection.clear();
	}
}

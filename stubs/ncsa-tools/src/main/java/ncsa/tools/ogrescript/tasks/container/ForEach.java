/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs its child tasks once for each item of a collection, with the loop variable (var) set to the
 * item: &lt;for-each list="${feature.list}" var="feature"&gt;. It is also registered as
 * parallel-for-each, whose passes it runs one after another too, which any parallelism allows.
 */
public class ForEach extends LoopTask {

	private Collection<?> list;

	public void setList(Collection<?> list) {
		this.list = list;
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		if (list == null) {
			throw new ScriptExecutionException("<" + getTaskName() + "> needs a list");
		}
		beginLoop((HeirarchicalProgressMonitor) monitor);
		// a copy, so that a pass that changes the collection does not upset the loop
		List<Object> items = new ArrayList<Object>(list);
		for (Object item : items) {
			runPass(item, items.size());
		}
	}
}

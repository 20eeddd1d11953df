package ncsa.gis.types;

import ncsa.gis.exceptions.TaskException;

import org.eclipse.core.runtime.IProgressMonitor;

/** Interface for generic task that executes */
public interface Task {

	/** Execute this task */
	void execute(IProgressMonitor pm) throws TaskException;

}

/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript;

/**
 * Shares the work of a container among its child tasks (see ContainerTask).
 */
public interface IWorkIncrementProvider {

	/**
	 * @return the part of the container's work, in the container's own units, that the child task
	 *         takes
	 */
	public int getWorkIncrement(ITask task);
}

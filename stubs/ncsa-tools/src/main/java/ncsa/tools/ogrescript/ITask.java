/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript;

/**
 * A task of a running script.
 */
public interface ITask {

	/**
	 * @return the name of the element the task runs, e.g. "for-each"
	 */
	public String getTaskName();
}

/*
 * Declares the calls a task answers: its info, progress text and state, and start, stop, pause and
 * resume.
 */
package ncsa.maeviz.dtavista.vista;

public interface TaskOperations
{
	public ncsa.maeviz.dtavista.vista.TaskInfo getInfo();
	public boolean start(boolean block);
	public boolean stop();
	public boolean pause();
	public boolean unpause();
	public String getProgressString();
	public ncsa.maeviz.dtavista.vista.TaskState getState();
}

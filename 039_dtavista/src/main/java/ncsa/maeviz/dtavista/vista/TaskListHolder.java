/*
 * Holds a Task array so it can serve as a CORBA out or inout argument, passing stream reads,
 * writes and the type code to TaskListHelper.
 */
package ncsa.maeviz.dtavista.vista;

public final class TaskListHolder
	implements org.omg.CORBA.portable.Streamable
{
	public Task[] value = null;

	public TaskListHolder() 
	{
	} 

	public TaskListHolder(Task[] initial) 
	{
		value = initial;
	} 

	public void _read(org.omg.CORBA.portable.InputStream i) 
	{
		value = ncsa.maeviz.dtavista.vista.TaskListHelper.read(i);
	} 

	public void _write(org.omg.CORBA.portable.OutputStream o) 
	{
		ncsa.maeviz.dtavista.vista.TaskListHelper.write(o, value);
	} 

	public org.omg.CORBA.TypeCode _type() 
	{
		return ncsa.maeviz.dtavista.vista.TaskListHelper.type();
	} 
}

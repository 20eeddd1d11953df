/*
 * Wraps one TaskState so it can serve as a CORBA out or inout argument, passing stream reads,
 * writes and the type code to TaskStateHelper.
 */
package ncsa.maeviz.dtavista.vista;

public final class TaskStateHolder
	implements org.omg.CORBA.portable.Streamable
{
	public ncsa.maeviz.dtavista.vista.TaskState value;

	public TaskStateHolder() 
	{
		value = null;
	} 

	public TaskStateHolder(ncsa.maeviz.dtavista.vista.TaskState initial) 
	{
		value = initial;
	} 

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		// Replaces whatever value was held with the decoded state.
		value = ncsa.maeviz.dtavista.vista.TaskStateHelper.read(i);
	} 

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		ncsa.maeviz.dtavista.vista.TaskStateHelper.write(o, value);
	} 

	public org.omg.CORBA.TypeCode _type() 
	{
		return ncsa.maeviz.dtavista.vista.TaskStateHelper.type();
	} 
}

/*
 * Converts TaskState values to and from CORBA streams and Any containers, encoding each one as its
 * integer code, and builds the enum type code that describes them.
 */
package ncsa.maeviz.dtavista.vista;

abstract public class TaskStateHelper
{
	private static String  _id = "IDL:VISTA/TaskState:1.0";

	public static void insert (org.omg.CORBA.Any a, ncsa.maeviz.dtavista.vista.TaskState that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static ncsa.maeviz.dtavista.vista.TaskState extract (org.omg.CORBA.Any a)
	{
		return read (a.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * Builds the type code once, on the first call, under the class lock; the member names must
	 * stay in the same order as the integer codes 0 to 4.
	 */
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (ncsa.maeviz.dtavista.vista.TaskStateHelper.id (), "TaskState", new String[] { "TASK_PENDING", "TASK_RUNNING", "TASK_PAUSED", "TASK_STOPPED", "TASK_COMPLETE"} );
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static ncsa.maeviz.dtavista.vista.TaskState read (org.omg.CORBA.portable.InputStream istream)
	{
		// A code outside 0 to 4 makes from_int throw BAD_PARAM.
		return ncsa.maeviz.dtavista.vista.TaskState.from_int (istream.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, ncsa.maeviz.dtavista.vista.TaskState value)
	{
		// A null value throws NullPointerException here.
		ostream.write_long (value.value ());
	}
}

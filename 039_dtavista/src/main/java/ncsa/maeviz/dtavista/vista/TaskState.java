/*
 * Represents five task states as shared objects, each tied to an integer code from 0 to 4 that is
 * used on the wire. The constructor files each instance in a static table by its code, and
 * from_int reads that table back, so decoding yields one of the constants below.
 */
package ncsa.maeviz.dtavista.vista;

public class TaskState 
	implements org.omg.CORBA.portable.IDLEntity 
{
	private int __value;
	private static int __size = 5;
	/**
	 * Must be initialized before the constants below, because static fields initialize in textual
	 * order and each constant's constructor stores itself in this table.
	 */
	private static ncsa.maeviz.dtavista.vista.TaskState[] __array = new ncsa.maeviz.dtavista.vista.TaskState [__size];

	public static final int _TASK_PENDING = 0;
	public static final ncsa.maeviz.dtavista.vista.TaskState TASK_PENDING = new ncsa.maeviz.dtavista.vista.TaskState(_TASK_PENDING);
	public static final int _TASK_RUNNING = 1;
	public static final ncsa.maeviz.dtavista.vista.TaskState TASK_RUNNING = new ncsa.maeviz.dtavista.vista.TaskState(_TASK_RUNNING);
	public static final int _TASK_PAUSED = 2;
	public static final ncsa.maeviz.dtavista.vista.TaskState TASK_PAUSED = new ncsa.maeviz.dtavista.vista.TaskState(_TASK_PAUSED);
	public static final int _TASK_STOPPED = 3;
	public static final ncsa.maeviz.dtavista.vista.TaskState TASK_STOPPED = new ncsa.maeviz.dtavista.vista.TaskState(_TASK_STOPPED);
	public static final int _TASK_COMPLETE = 4;
	public static final ncsa.maeviz.dtavista.vista.TaskState TASK_COMPLETE = new ncsa.maeviz.dtavista.vista.TaskState(_TASK_COMPLETE);

	public int value()
	{
		return __value;
	}

	public static ncsa.maeviz.dtavista.vista.TaskState from_int(int value) 
	{
		// Example: from_int(2) gives TASK_PAUSED, while from_int(5) or from_int(-1) throws
		// BAD_PARAM.
		if (value >= 0 && value < __size)
			return __array[value];
		else
			throw new org.omg.CORBA.BAD_PARAM();
	}

	protected TaskState(int value) 
	{
		__value = value;
		__array[__value] = this;
	}
}

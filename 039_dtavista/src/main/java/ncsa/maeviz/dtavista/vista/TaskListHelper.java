/*
 * Marshals TaskList, an unbounded sequence of Task references, as a Java Task array. write sends
 * the count and then each reference through TaskHelper, and read rebuilds the array in the same
 * order. type wraps TaskHelper's interface TypeCode in a sequence and then in a TaskList alias.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class TaskListHelper  {

    private static String _id = "IDL:VISTA/TaskList:1.0";
    
    private static TypeCode __typeCode = null;
    
    public TaskListHelper() {
    }
    
    public static void insert(Any a, Task[] s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        a.read_value(out.create_input_stream(),type());
    }
    
    public static Task[] extract(Any a) {
        return read(a.create_input_stream());
    }
    
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            __typeCode = TaskHelper.type();
            // A bound of 0 gives an unbounded sequence of the Task interface type, which is then
            // aliased as TaskList.
            __typeCode = ORB.init().create_sequence_tc(0,__typeCode);
            __typeCode = ORB.init().create_alias_tc(id(),
                                                    "TaskList",
                                                    __typeCode);
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static Task[] read(InputStream in) {
        Task[] result = (Task[])null;
        // The count comes first; each element then goes through TaskHelper.read and so through
        // narrow, so an element whose reference fails the Task check raises BAD_PARAM.
        int _len0 = in.read_long();
        result = new Task[_len0];
        for (int _o1 = 0;_o1 < result.length; ++_o1)
            result[_o1] = TaskHelper.read(in);
        return result;
    }
    
    /**
     * s must not be null; each element is written as an object reference through TaskHelper.
     */
    public static void write(OutputStream out, Task[] s) {
        out.write_long(s.length);
        for (int _i0 = 0;_i0 < s.length; ++_i0)
            TaskHelper.write(out,s[_i0]);
    }
}

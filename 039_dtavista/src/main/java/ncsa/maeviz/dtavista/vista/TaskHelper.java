/*
 * Converts Task object references to and from CORBA streams and Any values, and narrows generic
 * references to Task. read pulls a reference off the stream, asking for a _TaskStub, and hands it
 * to narrow. narrow passes a Task through unchanged. narrow rejects a reference that does not
 * support the Task id, and otherwise wraps its delegate in a new stub.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public abstract class TaskHelper  {

    private static String _id = "IDL:VISTA/Task:1.0";
    
    private static TypeCode __typeCode = null;
    
    public TaskHelper() {
    }
    
    public static void insert(Any any, Task thisObj) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, thisObj);
        any.read_value(out.create_input_stream(), type());
    }
    
    public static Task extract(Any any) {
        return read(any.create_input_stream());
    }
    
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            // An interface TypeCode carries only the repository id and name, so a single cached
            // call is enough.
            __typeCode = ORB.init().create_interface_tc(id(), "Task");
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static Task read(InputStream in) {
        return TaskHelper.narrow(in.read_Object(_TaskStub.class));
    }
    
    public static void write(OutputStream out, Task thisObj) {
        out.write_Object(thisObj);
    }
    
    public static Task narrow(org.omg.CORBA.Object thisObj) {
        if (thisObj == null)
            return null;
        if (thisObj instanceof Task)
            return (Task)thisObj;
        // A null reference has already returned null above; a reference whose _is_a check fails
        // raises BAD_PARAM.
        if (!thisObj._is_a(id())) {
            throw new BAD_PARAM();
        }
        // wrap the remote reference in a stub sharing its delegate
        Delegate thisDelegate = ((ObjectImpl)thisObj)._get_delegate();
        _TaskStub thisStub = new _TaskStub();
        
        thisStub._set_delegate(thisDelegate);
        return thisStub;
    }
}

/*
 * Carries a TaskInfo through CORBA out and inout parameters; all three Streamable methods delegate
 * to TaskInfoHelper, and _read replaces value with a new TaskInfo.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.Streamable;

public final class TaskInfoHolder implements Streamable {

    public TaskInfo value = null;
    
    public TaskInfoHolder() {
    }
    
    public TaskInfoHolder(TaskInfo initial) {
        value = initial;
    }
    
    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = TaskInfoHelper.read(i);
    }
    
    public void _write(org.omg.CORBA.portable.OutputStream o) {
        TaskInfoHelper.write(o,value);
    }
    
    public org.omg.CORBA.TypeCode _type() {
        return TaskInfoHelper.type();
    }
}

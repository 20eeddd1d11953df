/*
 * Carries a Task reference through CORBA out and inout parameters; every Streamable method
 * delegates to TaskHelper.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.Streamable;

public final class TaskHolder implements Streamable {

    public Task value = null;
    
    public TaskHolder() {
    }
    
    public TaskHolder(Task initial) {
        value = initial;
    }
    
    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = TaskHelper.read(i);
    }
    
    public void _write(org.omg.CORBA.portable.OutputStream o) {
        TaskHelper.write(o,value);
    }
    
    public org.omg.CORBA.TypeCode _type() {
        return TaskHelper.type();
    }
}

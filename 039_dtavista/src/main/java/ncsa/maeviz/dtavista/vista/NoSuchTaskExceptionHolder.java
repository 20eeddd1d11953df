/*
 * Carries a NoSuchTaskException through CORBA out and inout parameters; reading, writing and the
 * TypeCode are all delegated to NoSuchTaskExceptionHelper, and _read replaces value with a newly
 * decoded instance.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.Streamable;

public final class NoSuchTaskExceptionHolder implements Streamable {

    public NoSuchTaskException value = null;
    
    public NoSuchTaskExceptionHolder() {
    }
    
    public NoSuchTaskExceptionHolder(NoSuchTaskException initial) {
        value = initial;
    }
    
    public void _read(org.omg.CORBA.portable.InputStream in) {
        value = NoSuchTaskExceptionHelper.read(in);
    }
    
    public void _write(org.omg.CORBA.portable.OutputStream out) {
        NoSuchTaskExceptionHelper.write(out,value);
    }
    
    public org.omg.CORBA.TypeCode _type() {
        return NoSuchTaskExceptionHelper.type();
    }
}

/*
 * Carries a NoSuchUserException through CORBA out and inout parameters; _read, _write and _type
 * all hand off to NoSuchUserExceptionHelper, and _read overwrites value with a freshly decoded
 * exception.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NoSuchUserExceptionHolder implements Streamable {

    public NoSuchUserException value = null;
    
    public NoSuchUserExceptionHolder() {
    }
    
    public NoSuchUserExceptionHolder(NoSuchUserException initial) {
        value = initial;
    }
    
    public void _read(InputStream in) {
        value = NoSuchUserExceptionHelper.read(in);
    }
    
    public void _write(OutputStream out) {
        NoSuchUserExceptionHelper.write(out, value);
    }
    
    public org.omg.CORBA.TypeCode _type() {
        return NoSuchUserExceptionHelper.type();
    }
}

/*
 * Carries an Option through CORBA out and inout parameters; all three Streamable methods delegate
 * to OptionHelper, and _read replaces value with a new Option.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.Streamable;

public final class OptionHolder implements Streamable {

    public Option value = null;
    
    public OptionHolder() {
    }
    
    public OptionHolder(Option initial) {
        value = initial;
    }
    
    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = OptionHelper.read(i);
    }
    
    public void _write(org.omg.CORBA.portable.OutputStream o) {
        OptionHelper.write(o,value);
    }
    
    public org.omg.CORBA.TypeCode _type() {
        return OptionHelper.type();
    }
}

/*
 * Carries an Option array through CORBA out and inout parameters; all three Streamable methods
 * delegate to OptionListHelper, and _read swaps in a newly built array.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.Streamable;

public final class OptionListHolder implements Streamable {

    public Option[] value = null;
    
    public OptionListHolder() {
    }
    
    public OptionListHolder(Option[] initial) {
        value = initial;
    }
    
    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = OptionListHelper.read(i);
    }
    
    public void _write(org.omg.CORBA.portable.OutputStream o) {
        OptionListHelper.write(o,value);
    }
    
    public org.omg.CORBA.TypeCode _type() {
        return OptionListHelper.type();
    }
}

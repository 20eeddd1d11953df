/*
 * Carries a SiteManager reference through CORBA out and inout parameters; _read, _write and _type
 * all go through SiteManagerHelper.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.Streamable;

public final class SiteManagerHolder implements Streamable {

    public SiteManager value = null;
    
    public SiteManagerHolder() {
    }
    
    public SiteManagerHolder(SiteManager initial) {
        value = initial;
    }
    
    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = SiteManagerHelper.read(i);
    }
    
    public void _write(org.omg.CORBA.portable.OutputStream o) {
        SiteManagerHelper.write(o,value);
    }
    
    public org.omg.CORBA.TypeCode _type() {
        return SiteManagerHelper.type();
    }
}

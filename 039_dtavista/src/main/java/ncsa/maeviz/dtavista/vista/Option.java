package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.IDLEntity;

/**
 * A task option: a name and its value, marshalled by OptionHelper in that order.
 */
public final class Option implements IDLEntity {

    public String name = null;
    
    public String value = null;
    
    public Option() {
    }
    
    public Option(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

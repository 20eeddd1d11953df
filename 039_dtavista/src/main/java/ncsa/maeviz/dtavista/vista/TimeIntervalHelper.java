/*
 * Converts the IDL alias TimeInterval, an unsigned long, between Java ints and CORBA streams or
 * Any values. The alias type code is built on the first call to type() and cached; insert() and
 * extract() go through write() and read(), which carry only the four-byte value, so an interval
 * above 2147483647 reads back negative.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * The alias TimeInterval of unsigned long, for the run times of tasks; held in a Java int.
 */
public abstract class TimeIntervalHelper  {

    private static String _id = "IDL:VISTA/TimeInterval:1.0";
    
    private static TypeCode __typeCode = null;
    
    public TimeIntervalHelper() {
    }
    
    public static void insert(Any a, int that) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,that);
        a.read_value(out.create_input_stream(),type());
    }
    
    public static int extract(Any a) {
        return read(a.create_input_stream());
    }
    
    /**
     * Synchronized so that concurrent first calls build only one alias, which puts the name
     * TimeInterval and its repository id on top of the primitive ulong.
     */
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().get_primitive_tc(TCKind.tk_ulong);
            __typeCode = ORB.init().create_alias_tc(id(),"TimeInterval",__typeCode);
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static int read(InputStream in) {
        return in.read_ulong();
    }
    
    public static void write(OutputStream out, int value) {
        out.write_ulong(value);
    }
}

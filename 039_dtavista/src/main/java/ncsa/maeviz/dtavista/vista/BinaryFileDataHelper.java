/*
 * Static helpers marshal an int array as the IDL alias BinaryFileData. write puts the count, then
 * the values; read takes the count, allocates an array of that size and fills it. insert and
 * extract move the array into and out of an Any through that pair, and type builds the alias type
 * code once and caches it.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals BinaryFileData, an unbounded sequence of long: a signed long count, then the values.
 */
public abstract class BinaryFileDataHelper  {

    private static String _id = "IDL:VISTA/BinaryFileData:1.0";
    
    private static TypeCode __typeCode = null;
    
    public BinaryFileDataHelper() {
    }
    
    public static void insert(Any a, int[] s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        a.read_value(out.create_input_stream(),type());
    }
    
    public static int[] extract(Any a) {
        return read(a.create_input_stream());
    }
    
    /**
     * Synchronized so concurrent first calls do not build the cached type code twice.
     */
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().get_primitive_tc(TCKind.tk_long);
            // Bound 0 makes the sequence unbounded.
            __typeCode = ORB.init().create_sequence_tc(0,__typeCode);
            __typeCode = ORB.init().create_alias_tc(id(),
                                                    "BinaryFileData",
                                                    __typeCode);
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static int[] read(InputStream in) {
        int _len0 = in.read_long();
        // A negative count from the stream makes this allocation throw NegativeArraySizeException.
        int[] result = new int[_len0];
        in.read_long_array(result, 0, _len0);
        return result;
    }
    
    public static void write(OutputStream out, int[] s) {
        out.write_long(s.length);
        out.write_long_array(s, 0, s.length);
    }
}

/*
 * Marshals OptionList, an unbounded sequence of Option, as a Java Option array. write sends the
 * length and then each element through OptionHelper, and read rebuilds the array the same way.
 * type wraps OptionHelper's TypeCode in a sequence and then in an OptionList alias.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class OptionListHelper  {

    private static String _id = "IDL:VISTA/OptionList:1.0";
    
    private static TypeCode __typeCode = null;
    
    public OptionListHelper() {
    }
    
    public static void insert(Any a, Option[] s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        a.read_value(out.create_input_stream(),type());
    }
    
    public static Option[] extract(Any a) {
        return read(a.create_input_stream());
    }
    
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            __typeCode = OptionHelper.type();
            // A bound of 0 makes the sequence unbounded; the result is then aliased under this
            // helper's repository id.
            __typeCode = ORB.init().create_sequence_tc(0,__typeCode);
            __typeCode = ORB.init().create_alias_tc(id(),
                                                    "OptionList",
                                                    __typeCode);
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static Option[] read(InputStream in) {
        Option[] result = (Option[])null;
        // The element count comes first as a signed long; a count of 0 yields an empty array.
        int _len0 = in.read_long();
        result = new Option[_len0];
        for (int _o1 = 0;_o1 < result.length; ++_o1)
            result[_o1] = OptionHelper.read(in);
        return result;
    }
    
    /**
     * s must not be null, since its length is read before anything is written.
     */
    public static void write(OutputStream out, Option[] s) {
        out.write_long(s.length);
        for (int _i0 = 0;_i0 < s.length; ++_i0)
            OptionHelper.write(out,s[_i0]);
    }
}

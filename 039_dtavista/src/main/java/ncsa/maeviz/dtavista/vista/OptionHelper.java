/*
 * Marshals Option structs, a pair of strings called name and value, to and from CORBA streams and
 * Any values. write and read emit and consume the two strings in the same order, with no leading
 * repository id. type builds the struct TypeCode once and caches it, both for insert and for
 * OptionListHelper, which nests it in a sequence.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class OptionHelper  {

    private static String _id = "IDL:VISTA/Option:1.0";
    
    private static TypeCode __typeCode = null;
    
    private static boolean __active = false;
    
    public OptionHelper() {
    }
    
    public static void insert(Any a, Option s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        a.read_value(out.create_input_stream(),type());
    }
    
    public static Option extract(Any a) {
        return read(a.create_input_stream());
    }
    
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            synchronized(TypeCode.class) {
                if (__typeCode == null) {
                    // a recursive reference while the type code is being built
                    if (__active) 
                        return ORB.init().create_recursive_tc(_id);
                    __active = true;
                    StructMember [] _members = new StructMember[2];
                    TypeCode _tcOf_members;
                    _tcOf_members = null;
                    // Both members use create_string_tc(0), which is the unbounded string type.
                    _tcOf_members = ORB.init().create_string_tc(0);
                    _members[0] = new StructMember("name",_tcOf_members,null);

                    _tcOf_members = ORB.init().create_string_tc(0);
                    _members[1] = new StructMember("value",_tcOf_members,
                                                   null);

                    __typeCode = ORB.init().create_struct_tc(id(),"Option",
                                                             _members);
                    __active = false;
                }
            }
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    
    /**
     * Reads name and then value; this order must mirror write, because the stream carries no field
     * names.
     */
    public static Option read(InputStream in) {
        Option r = new Option();
        r.name = in.read_string();
        r.value = in.read_string();
        return r;
    }
    
    /**
     * Unlike the exception helpers, this writes no repository id ahead of the fields.
     */
    public static void write(OutputStream out, Option s) {
        out.write_string(s.name);
        out.write_string(s.value);
    }
    
}

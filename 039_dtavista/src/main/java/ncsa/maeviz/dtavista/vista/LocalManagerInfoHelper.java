/*
 * Marshals LocalManagerInfo for CORBA calls and Any values. write() puts hostName and then
 * numTasks on the stream, and read() takes them back in that order into a new instance, so both
 * must change together with the member list in type(). type() builds the struct type code once
 * under two locks and caches it, and insert() and extract() build on write() and read().
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals LocalManagerInfo as a struct with no leading repository id: a string, then a ulong.
 */
public abstract class LocalManagerInfoHelper  {

    private static String _id = "IDL:VISTA/LocalManagerInfo:1.0";
    
    private static TypeCode __typeCode = null;
    
    private static boolean __active = false;
    
    public LocalManagerInfoHelper() {
    }
    
    public static void insert(Any a, LocalManagerInfo s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        // read_value loads the bytes just written into the Any under the struct type code.
        a.read_value(out.create_input_stream(),type());
    }
    
    public static LocalManagerInfo extract(Any a) {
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
                    // Member names and order match what write() sends: hostName as an unbounded
                    // string (bound 0), then numTasks as a ulong.
                    StructMember [] _members = new StructMember[2];
                    TypeCode _tcOf_members;
                    _tcOf_members = ORB.init().create_string_tc(0);
                    _members[0] = new StructMember("hostName",_tcOf_members,null);
                    _tcOf_members = ORB.init().get_primitive_tc(TCKind.tk_ulong);
                    _members[1] = new StructMember("numTasks",_tcOf_members,null);
                    __typeCode = ORB.init().create_struct_tc(id(),"LocalManagerInfo",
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
    
    public static LocalManagerInfo read(InputStream in) {
        LocalManagerInfo r = new LocalManagerInfo();
        r.hostName = in.read_string();
        // numTasks is a ulong held in an int, so a count above 2147483647 reads as a negative
        // number.
        r.numTasks = in.read_ulong();
        return r;
    }
    
    public static void write(OutputStream out, LocalManagerInfo s) {
        out.write_string(s.hostName);
        out.write_ulong(s.numTasks);
    }
}

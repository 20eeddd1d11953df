/*
 * Marshals NoSuchTaskException values for CORBA. write and read move the exception's fields
 * through a portable stream in one fixed order. insert and extract pass the same encoding through
 * an Any. type builds the exception TypeCode on its first call, caches it, and insert stamps it on
 * the Any.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NoSuchTaskExceptionHelper  {

    private static String _id = "IDL:VISTA/NoSuchTaskException:1.0";
    
    /**
     * Null until the first call to type(), which builds it and reuses it on every later call.
     */
    private static TypeCode __typeCode = null;
    
    /**
     * True only while type() is assembling the TypeCode, so a nested call during that window gets
     * a recursive reference instead of starting a second build.
     */
    private static boolean __active = false;
    
    public NoSuchTaskExceptionHelper() {
    }
    
    public static void insert(Any any, NoSuchTaskException thisEx) {
        OutputStream out = any.create_output_stream();
        // The Any's type is set before any bytes are loaded; read_value then copies the encoded
        // stream back into the Any under that same TypeCode.
        any.type(type());
        write(out, thisEx);
        any.read_value(out.create_input_stream(), type());
    }
    
    public static NoSuchTaskException extract(Any any) {
        return read(any.create_input_stream());
    }
    
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            synchronized(TypeCode.class) {
                if (__typeCode == null) {
                    // a recursive reference while the type code is being built
                    if (__active)
                        return ORB.init().create_recursive_tc(_id);
                    __active = true;
                    StructMember [] members = new StructMember[2];
                    TypeCode _tcOf_members;
                    _tcOf_members = null;
                    // taskID is described as an alias named ID over unsigned long, with the
                    // alias's repository id taken from IDHelper.
                    _tcOf_members =
                        ORB.init().get_primitive_tc(TCKind.tk_ulong);
                    _tcOf_members =
                        ORB.init().create_alias_tc(IDHelper.id(),"ID",
                                                   _tcOf_members);
                    members[0] = new StructMember("taskID",_tcOf_members,null);
                    _tcOf_members = ORB.init().create_string_tc(0);
                    members[1] = new StructMember("message",
                                                  _tcOf_members,null);
                    __typeCode =
                        ORB.init().create_exception_tc(
                            id(),"NoSuchTaskException",members);
                    __active = false;
                }
            }
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static NoSuchTaskException read(InputStream in) {
        NoSuchTaskException result = new NoSuchTaskException();
        // skip the repository id written by write()
        String _exception_id = in.read_string();
        // The IDL unsigned long lands in a Java int, so wire values above 2147483647 read back as
        // negative numbers.
        result.taskID = in.read_ulong();
        result.message = in.read_string();
        return result;
    }
    
    /**
     * Field order here (repository id, taskID, message) must match read exactly, because the
     * stream carries no field names.
     */
    public static void write(OutputStream out, NoSuchTaskException thisEx) {
        out.write_string(id());
        out.write_ulong(thisEx.taskID);
        out.write_string(thisEx.message);
    }
}

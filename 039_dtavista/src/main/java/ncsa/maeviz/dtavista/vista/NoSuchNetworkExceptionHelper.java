/*
 * Marshals NoSuchNetworkException for CORBA replies and Any values. On the wire it is three
 * strings: the repository id, then networkName, then message. write() emits them in that order,
 * and read() consumes them in the same order, discarding the id and filling a new exception.
 * type() builds the matching exception type code once under two locks and caches it, so insert()
 * and extract() agree with write() and read().
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals NoSuchNetworkException as its repository id, then networkName and message.
 */
public abstract class NoSuchNetworkExceptionHelper  {

    private static String _id = "IDL:VISTA/NoSuchNetworkException:1.0";
    
    private static TypeCode __typeCode = null;
    
    private static boolean __active = false;
    
    public NoSuchNetworkExceptionHelper() {
    }
    
    /**
     * The type code is set on the Any first; the exception is then written to a separate stream,
     * and read_value copies those bytes into the Any.
     */
    public static void insert(Any any, NoSuchNetworkException thisEx) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, thisEx);
        any.read_value(out.create_input_stream(), type());
    }
    
    public static NoSuchNetworkException extract(Any any) {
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
                    // The two unbounded string members (bound 0) follow the wire order of write();
                    // a change to one must be made in type(), write() and read() together.
                    StructMember [] members = new StructMember[2];
                    TypeCode _tcOf_members;
                    _tcOf_members = null;
                    _tcOf_members = ORB.init().create_string_tc(0);
                    members[0] = new StructMember("networkName",_tcOf_members,
                                                  null);
                    _tcOf_members = ORB.init().create_string_tc(0);
                    members[1] = new StructMember("message",_tcOf_members,
                                                  null);
                    __typeCode =
                        ORB.init().create_exception_tc(id(),
                                                       "NoSuchNetworkException",
                                                       members);
                    __active = false;
                }
            }
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static NoSuchNetworkException read(InputStream in) {
        // Because the constructor hands id() to UserException, the returned exception reports this
        // id no matter which id string came off the stream.
        NoSuchNetworkException result = new NoSuchNetworkException();
        // skip the repository id written by write()
        String _exception_id = in.read_string();
        result.networkName = in.read_string();
        result.message = in.read_string();
        return result;
    }
    
    public static void write(OutputStream out, NoSuchNetworkException thisEx) {
        // Writing the id before the fields lets the receiving side identify the exception type
        // before it reads networkName and message.
        out.write_string(id());
        out.write_string(thisEx.networkName);
        out.write_string(thisEx.message);
    }
}

/*
 * Marshals NoSuchModuleException for CORBA replies and Any values. write() emits three strings:
 * the repository id, then moduleName, then message. read() takes them back in that order, drops
 * the id and fills a new exception with the other two. type() builds an exception type code with
 * the same two members in the same order, once under two locks, and caches it for insert().
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals NoSuchModuleException as its repository id, then moduleName and message.
 */
public abstract class NoSuchModuleExceptionHelper  {

    private static String _id = "IDL:VISTA/NoSuchModuleException:1.0";
    
    private static TypeCode __typeCode = null;
    
    private static boolean __active = false;
    
    public NoSuchModuleExceptionHelper() {
    }
    
    /**
     * Sets the exception type code, marshals the exception with its id into a fresh stream, and
     * then loads those bytes into the Any.
     */
    public static void insert(Any any, NoSuchModuleException thisEx) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, thisEx);
        any.read_value(out.create_input_stream(), type());
    }
    
    public static NoSuchModuleException extract(Any any) {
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
                    // Both members are unbounded strings (bound 0), listed in wire order; renaming
                    // or reordering them here, in write() or in read() means changing all three.
                    StructMember [] members = new StructMember[2];
                    TypeCode _tcOf_members;
                    _tcOf_members = null;
                    _tcOf_members = ORB.init().create_string_tc(0);
                    members[0] = new StructMember("moduleName",_tcOf_members,
                                                  null);
                    _tcOf_members = ORB.init().create_string_tc(0);
                    members[1] = new StructMember("message",_tcOf_members,
                                                  null);
                    __typeCode =
                        ORB.init().create_exception_tc(id(),
                                                       "NoSuchModuleException",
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
    
    public static NoSuchModuleException read(InputStream in) {
        // The constructor passes id() to UserException, so the result carries this id as its
        // reason whatever id string the stream held.
        NoSuchModuleException result = new NoSuchModuleException();
        // skip the repository id written by write()
        String _exception_id = in.read_string();
        result.moduleName = in.read_string();
        result.message = in.read_string();
        return result;
    }
    
    public static void write(OutputStream out, NoSuchModuleException thisEx) {
        // The id comes first so that a reader can tell which exception follows before taking its
        // fields.
        out.write_string(id());
        out.write_string(thisEx.moduleName);
        out.write_string(thisEx.message);
    }
}

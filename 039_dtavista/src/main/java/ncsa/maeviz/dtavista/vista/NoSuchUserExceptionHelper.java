package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 *  The <CODE>NoSuchUserExceptionHelper</CODE> provides helper functions for
 *  inserting and extracting instances of type <CODE>NoSuchUserException</CODE>
 *  into and from an <CODE>Any</CODE>.
 *
 *  @see         ncsa.maeviz.dtavista.vista.NoSuchUserException
 *  @see         org.omg.CORBA.Any
 */
public abstract class NoSuchUserExceptionHelper  {

    private static String _id = "IDL:VISTA/NoSuchUserException:1.0";
    
    private static TypeCode __typeCode = null;
    
    private static boolean __active = false;
    
    /**
     *  <CODE>NoSuchUserExceptionHelper</CODE> constructor.
     */
    public NoSuchUserExceptionHelper() {
    }
    
    /**
     *  Insert an instance of the <CODE>NoSuchUserException</CODE> exception
     *  into the given <CODE>Any</CODE>.
     *
     *  @param   any    the <CODE>Any</CODE> to insert.
     *  @param   thisEx the <CODE>NoSuchUserException</CODE> to insert.
     */
    public static void insert(Any any, NoSuchUserException thisEx) {
        // Order matters: the Any's type is set before read_value copies the freshly written bytes
        // back into it under that same type code.
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, thisEx);
        any.read_value(out.create_input_stream(), type());
    }
    
    /**
     *  Extract an instance of the <CODE>NoSuchUserException</CODE> exception
     *  from the given <CODE>Any</CODE>.
     *
     *  @param   any the <CODE>Any</CODE> to extract from.
     *  @see         org.omg.CORBA.Any
     */
    public static NoSuchUserException extract(Any any) {
        return read(any.create_input_stream());
    }
    
    /**
     * Lazily builds the exception type code once; both locks guard the cached field, and __active
     * yields a recursive reference if the build re-enters itself.
     */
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
                    // Bound 0 makes both members unbounded strings.
                    _tcOf_members = ORB.init().create_string_tc(0);
                    members[0] = new StructMember("userName",_tcOf_members,
                                                  null);
                    _tcOf_members = ORB.init().create_string_tc(0);
                    members[1] = new StructMember("message",_tcOf_members,
                                                  null);
                    __typeCode =
                        ORB.init().create_exception_tc(id(),
                                                       "NoSuchUserException",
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
    
    /**
     * Fields are read in the order write() emits them, so the two methods and type() must keep the
     * same member order.
     */
    public static NoSuchUserException read(InputStream in) {
        NoSuchUserException result = new NoSuchUserException();
        // skip the repository id written by write()
        String _exception_id = in.read_string();
        result.userName = in.read_string();
        result.message = in.read_string();
        return result;
    }
    
    public static void write(OutputStream out, NoSuchUserException thisEx) {
        // The repository id is written before the fields so read() can skip it; removing either
        // side shifts every later field.
        out.write_string(id());
        out.write_string(thisEx.userName);
        out.write_string(thisEx.message);
    }
}

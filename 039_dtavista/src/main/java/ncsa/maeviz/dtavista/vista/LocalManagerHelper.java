package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals LocalManager as an object reference, in the same way as SiteManagerHelper.
 */
public abstract class LocalManagerHelper  {

    private static String _id = "IDL:VISTA/LocalManager:1.0";
    
    private static TypeCode __typeCode = null;
    
    public LocalManagerHelper() {
    }
    
    public static void insert(Any any, LocalManager thisObj) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, thisObj);
        any.read_value(out.create_input_stream(), type());
    }
    
    public static LocalManager extract(Any any) {
        return read(any.create_input_stream());
    }
    
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().create_interface_tc(id(), "LocalManager");
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static LocalManager read(InputStream in) {
        return LocalManagerHelper.narrow(in.read_Object(_LocalManagerStub.class));
    }
    
    public static void write(OutputStream out, LocalManager thisObj) {
        out.write_Object(thisObj);
    }
    
    /**
     * Null stays null and a local LocalManager is returned as is; anything else must pass an _is_a check
     * for this id or BAD_PARAM is thrown.
     */
    public static LocalManager narrow(org.omg.CORBA.Object thisObj) {
        if (thisObj == null)
            return null;
        if (thisObj instanceof LocalManager)
            return (LocalManager)thisObj;
        if (!thisObj._is_a(id())) {
            throw new BAD_PARAM();
        }
        // wrap the remote reference in a stub sharing its delegate
        Delegate thisDelegate = ((ObjectImpl)thisObj)._get_delegate();
        _LocalManagerStub thisStub = new _LocalManagerStub();
        thisStub._set_delegate(thisDelegate);
        return thisStub;
    }
}

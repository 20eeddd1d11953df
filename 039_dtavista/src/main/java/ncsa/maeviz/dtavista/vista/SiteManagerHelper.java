/*
 * Converts SiteManager object references to and from CORBA streams and Any values, and narrows
 * generic references to the SiteManager type. read takes a reference off the stream, asking for a
 * _SiteManagerStub, and passes it through narrow. narrow returns the reference unchanged when it
 * already implements SiteManager. Otherwise narrow wraps the reference's delegate in a new stub.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public abstract class SiteManagerHelper  {

    private static String _id = "IDL:VISTA/SiteManager:1.0";
    
    private static TypeCode __typeCode = null;
    
    public SiteManagerHelper() {
    }
    
    public static void insert(Any any, SiteManager thisObj) {
        OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, thisObj);
        any.read_value(out.create_input_stream(), type());
    }
    
    public static SiteManager extract(Any any) {
        return read(any.create_input_stream());
    }
    
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            // An interface TypeCode needs only the repository id and a name, so no member list or
            // re-entry guard is built here.
            __typeCode = ORB.init().create_interface_tc(id(), "SiteManager");
        }
        return __typeCode;
    }
    
    public static String id() {
        return _id;
    }
    
    public static SiteManager read(InputStream in) {
        return SiteManagerHelper.narrow(in.read_Object(_SiteManagerStub.class));
    }
    
    public static void write(OutputStream out, SiteManager thisObj) {
        out.write_Object(thisObj);
    }
    
    public static SiteManager narrow(org.omg.CORBA.Object thisObj) {
        if (thisObj == null)
            return null;
        if (thisObj instanceof SiteManager)
            return (SiteManager)thisObj;
        // _is_a asks the referenced object whether it supports this repository id; a reference of
        // another type yields BAD_PARAM.
        if (!thisObj._is_a(id())) {
            throw new BAD_PARAM();
        }
        // wrap the remote reference in a stub sharing its delegate
        Delegate thisDelegate = ((ObjectImpl)thisObj)._get_delegate();
        _SiteManagerStub thisStub = new _SiteManagerStub();
        thisStub._set_delegate(thisDelegate);
        return thisStub;
    }
}

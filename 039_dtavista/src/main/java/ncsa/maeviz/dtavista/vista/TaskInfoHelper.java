/*
 * Marshals TaskInfo structs for CORBA. write emits taskID, startTime and runTime as unsigned
 * longs, followed by userName and networkName as strings. read consumes them in the same order,
 * with no repository id prefix. insert and extract pass that encoding through an Any. type builds
 * the five-member struct TypeCode once, guarded against re-entry by __active, and caches it.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class TaskInfoHelper  {

    private static String _id = "IDL:VISTA/TaskInfo:1.0";
    
    private static TypeCode __typeCode = null;
    
    /**
     * True only while type() is building the TypeCode; a nested call during that window returns a
     * recursive TypeCode for this id.
     */
    private static boolean __active = false;
    
    public TaskInfoHelper() {
    }
    
    public static void insert(Any a, TaskInfo s) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out,s);
        a.read_value(out.create_input_stream(),type());
    }
    
    public static TaskInfo extract(Any a) {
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
                    StructMember [] _members = new StructMember[5];
                    TypeCode _tcOf_members;
                    _tcOf_members = null;
                    // Each numeric member is an alias over unsigned long: taskID as ID, startTime
                    // as TimeStamp and runTime as TimeInterval, with the alias ids taken from
                    // IDHelper, TimeStampHelper and TimeIntervalHelper.
                    _tcOf_members = ORB.init().get_primitive_tc(TCKind.tk_ulong);
                    _tcOf_members = ORB.init().
                        create_alias_tc(IDHelper.id(),"ID",_tcOf_members);
                    _members[0] = new StructMember("taskID",_tcOf_members,null);

                    _tcOf_members = ORB.init().get_primitive_tc(TCKind.tk_ulong);
                    _tcOf_members = ORB.init().create_alias_tc
                        (TimeStampHelper.id(),"TimeStamp", _tcOf_members);
                    _members[1] = new StructMember("startTime",
                                                   _tcOf_members,null);

                    _tcOf_members = ORB.init().get_primitive_tc(TCKind.tk_ulong);
                    _tcOf_members =
                        ORB.init().create_alias_tc(TimeIntervalHelper.id(),
                                                   "TimeInterval", _tcOf_members);
                    _members[2] = new StructMember("runTime",_tcOf_members,null);

                    _tcOf_members = ORB.init().create_string_tc(0);
                    _members[3] = new StructMember("userName",_tcOf_members,null);

                    _tcOf_members = ORB.init().create_string_tc(0);
                    _members[4] = new StructMember("networkName",_tcOf_members,
                                                   null);

                    // Members must stay in the order that read and write use, from index 0 taskID
                    // through index 4 networkName.
                    __typeCode = ORB.init().create_struct_tc(id(),"TaskInfo",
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
    
    public static TaskInfo read(InputStream in) {
        TaskInfo r = new TaskInfo();
        // read_ulong returns a Java int, so a wire value of 4294967295 comes back as -1.
        r.taskID = in.read_ulong();
        r.startTime = in.read_ulong();
        r.runTime = in.read_ulong();
        r.userName = in.read_string();
        r.networkName = in.read_string();
        return r;
    }
    
    /**
     * s must not be null; its fields go out in the exact order read expects, because the stream
     * has no field names.
     */
    public static void write(OutputStream out, TaskInfo s) {
        out.write_ulong(s.taskID);
        out.write_ulong(s.startTime);
        out.write_ulong(s.runTime);
        out.write_string(s.userName);
        out.write_string(s.networkName);
    }
}

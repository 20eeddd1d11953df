package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.IDLEntity;

/**
 * What a LocalManager tells of itself: the host it runs on; the field order is the wire order in
 * LocalManagerInfoHelper.
 */
public final class LocalManagerInfo implements IDLEntity {

    public String hostName = null;
    
    public int numTasks = (int) 0;
    
    public LocalManagerInfo() {
    }
    
    public LocalManagerInfo(String hostName, int numTasks) {
        this.hostName = hostName;
        this.numTasks = numTasks;
    }
}

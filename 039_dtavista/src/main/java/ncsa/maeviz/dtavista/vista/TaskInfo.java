/*
 * Plain struct of task details marshalled by TaskInfoHelper; the three int fields carry IDL
 * unsigned long values and start at 0, while the two strings start null.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.IDLEntity;

public final class TaskInfo implements IDLEntity {

    public int taskID = (int) 0;
    
    public int startTime = (int) 0;
    
    public int runTime = (int) 0;
    
    public String userName = null;
    
    public String networkName = null;
    
    public TaskInfo() {
    }
    
    public TaskInfo(int taskID, int startTime, int runTime,
                    String userName, String networkName) {
        this.taskID = taskID;
        this.startTime = startTime;
        this.runTime = runTime;
        this.userName = userName;
        this.networkName = networkName;
    }
    
}

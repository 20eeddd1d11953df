package ncsa.maeviz.dtavista.vista;

/**
 * The methods LocalManager exposes; the stub and its helpers marshal these signatures.
 */
public interface LocalManagerOperations {

    Task createTask(String moduleName, Option[] options) throws NoSuchModuleException, NoSuchUserException, NoSuchNetworkException;
    
    Task getTaskById(int taskID) throws NoSuchTaskException;
    
    LocalManagerInfo getInfo();
    
    int getNumTasks(boolean includeComplete);
    
    Task[] getTasks();
}

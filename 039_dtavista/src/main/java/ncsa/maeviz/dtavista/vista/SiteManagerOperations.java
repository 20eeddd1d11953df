/*
 * Methods of the SiteManager remote interface: creating tasks from a module name and options,
 * finding tasks by id, fetching binary files, and adding or removing LocalManager objects.
 */
package ncsa.maeviz.dtavista.vista;

public interface SiteManagerOperations {

    Task createTask(String moduleName, Option[] options) throws NoSuchModuleException, NoSuchUserException, NoSuchNetworkException;
    
    Task getTaskById(int taskID) throws NoSuchTaskException;
    
    BinaryFile getBinaryFile(String userName, String networkName, String processName);
    
    void addLocalManager(LocalManager thisLocalManger);
    
    void removeLocalManager(LocalManager thisLocalManger);
}

package ncsa.maeviz.dtavista.vista;

/**
 * taskID and message stay 0 and null unless a constructor or the helper's read() sets them.
 */
public final class NoSuchTaskException extends org.omg.CORBA.UserException {

    public int taskID = (int) 0;
    
    public String message = null;
    
    public NoSuchTaskException() {
        super(NoSuchTaskExceptionHelper.id());
    }
    
    public NoSuchTaskException(int taskID, String message) {
        super(NoSuchTaskExceptionHelper.id());
        this.taskID = taskID;
        this.message = message;
    }
}

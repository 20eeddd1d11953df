package ncsa.maeviz.dtavista.vista;

/**
 * moduleName and message stay null unless a constructor or the helper's read() sets them.
 */
public final class NoSuchModuleException extends org.omg.CORBA.UserException {

    public String moduleName = null;
    
    public String message = null;
    
    public NoSuchModuleException() {
        super(NoSuchModuleExceptionHelper.id());
    }
    
    public NoSuchModuleException(String moduleName, String message) {
        super(NoSuchModuleExceptionHelper.id());
        this.moduleName = moduleName;
        this.message = message;
    }
}

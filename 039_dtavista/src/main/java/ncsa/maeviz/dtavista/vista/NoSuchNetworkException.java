package ncsa.maeviz.dtavista.vista;

/**
 * networkName and message stay null unless a constructor or the helper's read() sets them.
 */
public final class NoSuchNetworkException extends org.omg.CORBA.UserException {

    public String networkName = null;
    
    public String message = null;
    
    public NoSuchNetworkException() {
        super(NoSuchNetworkExceptionHelper.id());
    }
    
    public NoSuchNetworkException(String networkName, String message) {
        super(NoSuchNetworkExceptionHelper.id());
        this.networkName = networkName;
        this.message = message;
    }
}

/*
 * A CORBA user exception that carries userName and message; each constructor passes the repository
 * id from NoSuchUserExceptionHelper to UserException as its message.
 */
package ncsa.maeviz.dtavista.vista;

public final class NoSuchUserException extends org.omg.CORBA.UserException {

    public String userName = null;
    
    public String message = null;
    
    public NoSuchUserException() {
        super(NoSuchUserExceptionHelper.id());
    }
    
    public NoSuchUserException(String userName, String message) {
        super(NoSuchUserExceptionHelper.id());
        this.userName = userName;
        this.message = message;
    }
    
    public NoSuchUserException(String _reason, String userName,
                               String message) {
        // The reason follows the id after two spaces, so reason "x" gives the message
        // "IDL:VISTA/NoSuchUserException:1.0  x".
        super(NoSuchUserExceptionHelper.id() + "  " + _reason);
        this.userName = userName;
        this.message = message;
    }
}

/*
 * Builds Eclipse Status objects from a severity, plug-in id, code and message, using the core
 * plug-in's ID when no id is given. Most factories reuse the severity as the code, while four
 * custom codes mark progress states that carry OK or ERROR severity. findRootCause follows
 * getCause links to the innermost throwable and wraps its message in an error status inside a
 * CoreException. rootError and createExceptionStatus then attach that exception to a new error
 * status.
 */
package ncsa.eclipse.core.status;

import ncsa.eclipse.core.CorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MessageStatus extends Status {
    /**
     * Each custom code differs from the IStatus severity values that the other factories use as
     * codes.
     */
    public static final int INCOMPLETE = 22;
    public static final int COMPLETE = 50;
    public static final int FAILED = 100;
    public static final int WAITING = 296;

    public MessageStatus(int severity, String id, int code, String message, Throwable exception) {
        super(severity, id, code, message, exception);
    }

    public MessageStatus(int severity, int code, String message, Throwable exception) {
        super(severity, CorePlugin.ID, code, message, exception);
    }

    /**
     * Code comes before id here, unlike the first constructor, so an int followed by two Strings
     * selects this overload.
     */
    public MessageStatus(int severity, int code, String id, String message) {
        super(severity, id, code, message, null);
    }

    public MessageStatus(int severity, int code, String message) {
        super(severity, CorePlugin.ID, code, message, null);
    }

    public static IStatus info(String message) {
        return new MessageStatus(IStatus.INFO, IStatus.INFO, message);
    }

    public static IStatus ok(String message) {
        return new MessageStatus(IStatus.OK, IStatus.OK, message);
    }

    public static IStatus cancel(String message) {
        return new MessageStatus(IStatus.CANCEL, IStatus.CANCEL, message);
    }

    public static IStatus error(String message) {
        return new MessageStatus(IStatus.ERROR, IStatus.ERROR, message);
    }

    public static IStatus warning(String id, String message) {
        return new MessageStatus(IStatus.WARNING, IStatus.WARNING, id, message);
    }

    public static IStatus error(String message, Throwable e) {
        return new MessageStatus(IStatus.ERROR, IStatus.ERROR, message, e);
    }
    
    public static IStatus rootError(String message, Throwable e) {
        // The returned exception carries only the innermost message; the original throwable and
        // its stack trace are not attached.
        CoreException ce = findRootCause( e );
        return error( message, ce );
    }

    public static Status warning(String message, Throwable e) {
        return new MessageStatus(IStatus.WARNING, IStatus.WARNING, message, e);
    }

    public static IStatus waiting(String id, String message) {
        return new MessageStatus(IStatus.OK, WAITING, id, message);
    }

    public static IStatus complete(String id, String message) {
        return new MessageStatus(IStatus.OK, COMPLETE, id, message);
    }

    public static IStatus incomplete(String id, String message) {
        return new MessageStatus(IStatus.OK, INCOMPLETE, id, message);
    }

    public static IStatus failed(String id, String message) {
        return new MessageStatus(IStatus.ERROR, FAILED, id, message);
    }

    public static IStatus failed(String id, String message, Throwable e) {
        // Uses the five-argument constructor, with id before code, because that is the overload
        // that takes a throwable.
        return new MessageStatus(IStatus.ERROR, id, FAILED, message, e);
    }
    
    public static IStatus createExceptionStatus( Throwable e ) {
        
        // The message comes from the outer throwable and the cause from the innermost one;
        // getMessage may return null.
        return error( e.getMessage(), findRootCause( e ) );
    }

    /**
     * Drill down through layers of exceptions until the root cause of the exception is found...then wrap that in a CoreException.
     */
    public static CoreException findRootCause(Throwable e) {
        // Recursion stops at the first throwable whose getCause is null.
        if ( e.getCause() != null ) {
            return findRootCause( e.getCause() );
        }
        
        else {
            // Example: an IOException wrapping a SocketException yields a CoreException whose
            // status is an ERROR with the SocketException's message and no exception attached.
            IStatus f = error( e.getMessage() );
            return new CoreException( f );
        }
    }
}

/*
 * Checked exception for failures while running a task; each constructor passes its message, cause
 * or both straight to Exception.
 */
package ncsa.analysis.gis.exceptions;

public class TaskExecutionException extends Exception {
    public TaskExecutionException() {
        super();
    }

    public TaskExecutionException(String s) {
        super(s);
    }

    public TaskExecutionException(Throwable throwable) {
        super(throwable);
    }

    public TaskExecutionException(String s, Throwable throwable) {
        super(s, throwable);
    }
}

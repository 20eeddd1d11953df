/*
 * Contract for a cancellable task that accepts ExecutableListener registrations.
 */
package ncsa.analysis.types;

import ncsa.analysis.ExecutableListener;

public interface Executable {
	public void addExecutableListener(ExecutableListener el);
	public void cancel();
}

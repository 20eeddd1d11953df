package ncsa.gis.test;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A progress monitor that shows nothing, for work run where no one watches its progress. Only
 * cancellation is kept.
 */
public class FakeProgressMonitor extends NullProgressMonitor
{
}

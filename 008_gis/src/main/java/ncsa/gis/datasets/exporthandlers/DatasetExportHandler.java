/*
 * Common contract for handlers that write a dataset out, reporting to a progress monitor.
 */
package ncsa.gis.datasets.exporthandlers;

import ncsa.gis.exceptions.DatasetConversionException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface DatasetExportHandler
{
	void handle(IProgressMonitor monitor) throws DatasetConversionException;
}

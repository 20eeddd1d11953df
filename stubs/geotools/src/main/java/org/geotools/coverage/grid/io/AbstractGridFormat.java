/* Stand-in for GeoTools 2.4's org.geotools.coverage.grid.io.AbstractGridFormat, written from this program's callers. */
package org.geotools.coverage.grid.io;

import org.geotools.parameter.DefaultParameterDescriptor;
import org.opengis.coverage.grid.Format;
import org.opengis.coverage.grid.GridCoverageReader;
import org.opengis.coverage.grid.GridCoverageWriter;

/**
 * A grid coverage file format that hands out readers and writers.
 */
public abstract class AbstractGridFormat implements Format {

	/** The write parameter holding a format's own write settings (for ArcGrid, an ArcGridWriteParams). */
	public static final DefaultParameterDescriptor GEOTOOLS_WRITE_PARAMS = new DefaultParameterDescriptor(
			"WriteParameters", Object.class, null);

	/** A reader of source: a File, a URL or a path. */
	public abstract GridCoverageReader getReader(Object source);

	/** A writer to destination: a File, a URL or a path. */
	public abstract GridCoverageWriter getWriter(Object destination);
}

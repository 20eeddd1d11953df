/* Stand-in for GeoTools 2.4's org.geotools.gce.arcgrid.ArcGridFormat, written from this program's callers. */
package org.geotools.gce.arcgrid;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.geotools.coverage.grid.io.AbstractGridFormat;
import org.geotools.parameter.DefaultParameterDescriptor;
import org.geotools.parameter.ParameterGroup;
import org.opengis.coverage.grid.GridCoverageReader;
import org.opengis.coverage.grid.GridCoverageWriter;
import org.opengis.parameter.ParameterValueGroup;

/**
 * The ESRI ASCII grid format (header lines ncols, nrows, xllcorner, yllcorner, cellsize,
 * NODATA_value, then the rows from north to south).
 */
public class ArcGridFormat extends AbstractGridFormat {

	/** When true the writer writes the GRASS ASCII header instead of the ArcGrid one. */
	public static final DefaultParameterDescriptor GRASS = new DefaultParameterDescriptor("GRASS", Boolean.class,
			Boolean.FALSE);

	public String getName() {
		return "ArcGrid";
	}

	public ParameterValueGroup getWriteParameters() {
		return new ParameterGroup(getName(), GRASS.createValue(), GEOTOOLS_WRITE_PARAMS.createValue());
	}

	public GridCoverageReader getReader(Object source) {
		try {
			return new ArcGridReader(this, source instanceof URL ? (URL) source : toFile(source).toURI().toURL());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Not a file: " + source, e);
		}
	}

	public GridCoverageWriter getWriter(Object destination) {
		return new ArcGridWriter(this, toFile(destination));
	}

	private static File toFile(Object o) {
		if (o instanceof File) {
			return (File) o;
		}
		if (o instanceof URL) {
			try {
				return new File(((URL) o).toURI());
			} catch (URISyntaxException e) {
				return new File(((URL) o).getPath());
			}
		}
		if (o instanceof String) {
			return new File((String) o);
		}
		throw new IllegalArgumentException("Not a file: " + o);
	}
}

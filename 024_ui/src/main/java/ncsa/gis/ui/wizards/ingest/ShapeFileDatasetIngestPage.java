/*
 * Checks a chosen .shp path each time its text changes: it opens the file as an indexed shapefile
 * data store, hands that store to the parent page, then requires the default geometry's coordinate
 * system to use the WGS84 datum. The schema, type-name and geometry-type queries all read the
 * parent's data store and give null or an empty array until one is held. getSourceFiles gathers
 * the .shp file and its companions. initializeDatasetProperties copies the geometry type and
 * feature type name into GIS properties.
 */
package ncsa.gis.ui.wizards.ingest;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.FeatureType;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.datum.Datum;

/**
 * Dataset page for a shapefile. The page is complete once the .shp file opens and its coordinate
 * system (from the .prj file) uses the WGS84 datum. The files sharing the .shp file's base name
 * (.shx, .dbf, .prj...) are ingested with it.
 */
public class ShapeFileDatasetIngestPage extends SelectDatasetPage {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String INPUT_SHP_FILE = "INPUT_SHP_FILE"; //$NON-NLS-1$

	/** The companion files of a shapefile, by extension. */
	private static final String[] COMPANION_EXTENSIONS = { "shx", "dbf", "prj", "sbn", "sbx", "qix", "fix", "cpg", "shp.xml" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	public ShapeFileDatasetIngestPage() {
		init();
	}

	public void init() {
		setTitle(Messages.getString("ShapeFileDatasetIngestPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("ShapeFileDatasetIngestPage.description")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		registerFileBrowsingText(container, INPUT_SHP_FILE, Messages.getString("ShapeFileDatasetIngestPage.shpFileLabel"), //$NON-NLS-1$
				new String[] { "*.shp" }, SWT.NONE, true, new ModifyListener() { //$NON-NLS-1$
					public void modifyText(ModifyEvent e) {
						dialogModified();
					}
				});
		dialogModified();
		setControl(container);
	}

	protected void dialogModified() {
		setPageComplete(false);
		String path = getValue(INPUT_SHP_FILE);
		// An empty or missing path fails here, before any store is opened, so the queries below
		// keep whatever store an earlier valid path left.
		if (path == null || path.equals("") || !new File(path).exists()) { //$NON-NLS-1$
			setErrorMessage(Messages.getString("ShapeFileDatasetIngestPage.mustChooseValidFile")); //$NON-NLS-1$
			return;
		}

		try {
			IndexedShapefileDataStore ds = new IndexedShapefileDataStore(new File(path).toURI().toURL());
			// The store is set before the projection checks, so a file in another datum still
			// leaves its store in place for the schema queries.
			setDataStore(ds);

			// A null coordinate system means none was read for the geometry, and it gets its own
			// message rather than the datum one.
			CoordinateReferenceSystem projection = ds.getFeatureSource().getSchema().getDefaultGeometry().getCoordinateSystem();
			if (projection == null) {
				setErrorMessage(Messages.getString("ShapeFileDatasetIngestPage.noProjectionPrompt")); //$NON-NLS-1$
				return;
			}
			if (!isWGS84(projection)) {
				setErrorMessage(Messages.getString("ShapeFileDatasetIngestPage.projectionIs") //$NON-NLS-1$
						+ projection.getName().toString() + "\n" //$NON-NLS-1$
						+ Messages.getString("ShapeFileDatasetIngestPage.needWGS1984")); //$NON-NLS-1$
				return;
			}
		} catch (IOException e) {
			// The cause goes only to the debug log; the user sees a general could-not-open
			// message.
			logger.debug("could not open selected shapefile", e); //$NON-NLS-1$
			setErrorMessage(Messages.getString("ShapeFileDatasetIngestPage.couldNotOpen")); //$NON-NLS-1$
			return;
		}

		setErrorMessage(null);
		setPageComplete(true);
	}

	private boolean isWGS84(CoordinateReferenceSystem projection) {
		Datum datum = null;
		// Only geographic and projected systems yield a datum here; any other kind leaves it null,
		// which fails the check. A UTM zone on WGS84 passes as a ProjectedCRS, while a NAD83
		// geographic system fails.
		if (projection instanceof GeographicCRS)
			datum = ((GeographicCRS) projection).getDatum();
		else if (projection instanceof ProjectedCRS)
			datum = ((ProjectedCRS) projection).getDatum();
		return datum != null && DefaultGeodeticDatum.isWGS84(datum);
	}

	private FeatureType getSchema() {
		if (dataStore == null)
			return null;
		try {
			// Reads the schema under the store's first type name, as getFeatureTypeName returns
			// it.
			return dataStore.getSchema(getFeatureTypeName());
		} catch (IOException e) {
			logger.error("could not read the shapefile's schema", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The attribute names of the shapefile, without its geometry.
	 */
	public String[] getDatasetSchemaFields() {
		FeatureType schema = getSchema();
		if (schema == null)
			return new String[0];
		List<String> fields = new LinkedList<String>();
		for (AttributeType type : schema.getAttributeTypes()) {
			// Geometry attributes are dropped, so a file with attributes the_geom and name yields
			// just ["name"].
			if (!(type instanceof GeometryAttributeType))
				fields.add(type.getLocalName());
		}
		return fields.toArray(new String[fields.size()]);
	}

	public String getFeatureTypeName() {
		if (dataStore == null)
			return null;
		try {
			return dataStore.getTypeNames()[0];
		} catch (IOException e) {
			logger.error("could not read the shapefile's type name", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The geometry class's simple name, such as "Point" or "MultiPolygon".
	 */
	public String getGeometryType() {
		FeatureType schema = getSchema();
		if (schema == null || schema.getDefaultGeometry() == null)
			return null;
		return schema.getDefaultGeometry().getType().getSimpleName();
	}

	/**
	 * The .shp file and the companion files beside it that share its base name.
	 */
	public List<URI> getSourceFiles() {
		List<URI> files = new LinkedList<URI>();
		File shp = new File(getValue(INPUT_SHP_FILE));
		files.add(shp.toURI());
		String name = shp.getName();
		// Strips the last four characters, relying on the file filter's .shp ending: "blocks.shp"
		// and "BLOCKS.SHP" give "blocks" and "BLOCKS".
		String base = name.substring(0, name.length() - ".shp".length()); //$NON-NLS-1$
		// The absolute form gives a relative path a parent folder to list.
		File[] siblings = shp.getAbsoluteFile().getParentFile().listFiles();
		// Extensions form the outer loop, so the list follows COMPANION_EXTENSIONS order; matching
		// ignores case, so "Blocks.DBF" is found for "blocks.shp", and "shp.xml" matches
		// "blocks.shp.xml".
		for (String ext : COMPANION_EXTENSIONS) {
			for (File sibling : siblings) {
				if (sibling.getName().equalsIgnoreCase(base + "." + ext)) //$NON-NLS-1$
					files.add(sibling.toURI());
			}
		}
		return files;
	}

	public DatasetProperties initializeDatasetProperties() {
		GISDatasetProperties dp = new GISDatasetProperties();
		// Both values come from the current store and are null when none is held.
		dp.setGeometryType(getGeometryType());
		dp.setFeatureTypeName(getFeatureTypeName());
		return dp;
	}
}

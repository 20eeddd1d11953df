package ncsa.gis.network.wizards.ingest;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import ncsa.gis.ui.wizards.ingest.Messages;
import ncsa.gis.ui.wizards.ingest.ShapeFileDatasetIngestPage;

import org.apache.log4j.Logger;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.datum.Datum;

/**
 * Ingest page that accepts a shapefile as a network dataset only when its default geometry is
 * line-based and its coordinate system uses the WGS84 datum.
 */
public class NetworkShapeFileDatasetIngestPage extends ShapeFileDatasetIngestPage {

    private final Logger logger = Logger.getLogger(this.getClass());    

    /**
     * Initialize the basics of the wizard page
     */
    public void init() {
        this.setTitle("Ingest a Line Shapefile to Network Dataset");
        this.setDescription("Please enter the paths to the .shp file");
    }

    /**
     * Do what needs to be done when a dialog is modified
     */
    protected void dialogModified() {
        // Set the page incomplete by default
        this.setPageComplete(false);

        // check to see if the path specified in fileField exists
        if (this.getValue("INPUT_SHP_FILE").equals("")
                || !new File(this.getValue("INPUT_SHP_FILE")).exists()) {
            // Each early return leaves the page incomplete, because it was set incomplete at the
            // top of this method.
            this.setErrorMessage(".shp must be a valid file path");
            return;
        }

        // Open up the data store and give an error if not possible
        try {
            // The store is opened and handed to setDataStore before the geometry and CRS checks,
            // so it stays set even when a check below rejects the file.
            IndexedShapefileDataStore ds = new IndexedShapefileDataStore(new File(this
                .getValue("INPUT_SHP_FILE")).toURL());
            this.setDataStore(ds);

            // Check that this is a line shapefile with a WGS84 projection definition
            try {                
                boolean isWgs84 = false;
                boolean isLine = false;
                GeometryAttributeType gat = ds.getFeatureSource().getSchema().getDefaultGeometry();
                // Exact class comparison: only LineString or MultiLineString pass, so a schema
                // typed as a general Geometry is rejected.
                if(gat.getType() == LineString.class || gat.getType() == MultiLineString.class)
                    isLine = true;
                   
                if(!isLine){
                    setErrorMessage("For network dataset, you must select a line shapefile");
                    return;
                }
                
                // A missing CRS stops here so that the name and datum lookups below never run on
                // null.
                CoordinateReferenceSystem projection = gat.getCoordinateSystem();

                if (projection == null) {
                    this.setErrorMessage(Messages
                        .getString("ShapeFileDatasetIngestPage.noProjectionPrompt"));
                    return;
                }
                
                logger.debug(projection.getName().toString());

                // Check to see if input data is in WGS84
                if (projection instanceof GeographicCRS) {
                    Datum datum = ((DefaultGeographicCRS) projection).getDatum();
                    if (DefaultGeodeticDatum.isWGS84(datum)) {
                        logger.debug(datum.getName().toString());
                        isWgs84 = true;
                    }
                } else if (projection instanceof ProjectedCRS) {
                    Datum datum = ((ProjectedCRS) projection).getDatum();
                    if (DefaultGeodeticDatum.isWGS84(datum)) {
                        logger.debug(datum.getName().toString());
                        isWgs84 = true;
                    }
                }

                // The message is the CRS name followed by a newline and the WGS84 requirement.
                if (!isWgs84) {
                    // Give warning if not WGS84
                    this.setErrorMessage(Messages
                        .getString("ShapeFileDatasetIngestPage.projectionIs")
                        + projection.getName().toString() + "\n"
                        + Messages.getString("ShapeFileDatasetIngestPage.needWGS1984"));
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.setErrorMessage(Messages.getString("ShapeFileDatasetIngestPage.couldNotOpen"));
                return;
            }

            // If everything is okay, then set the errormessage to null and
            // complete the page
            this.setErrorMessage(null);
            // The error is cleared before the page is marked complete so the wizard can advance.
            this.setPageComplete(true);
        } catch (MalformedURLException e) {
            // Set the error message
            logger.debug("could not open selected shapefile", e);
            // Marks the page incomplete when the path cannot be turned into a URL.
            this.setErrorMessage(Messages.getString("ShapeFileDatasetIngestPage.couldNotOpen"));
            this.setPageComplete(false);
        }
    }

}

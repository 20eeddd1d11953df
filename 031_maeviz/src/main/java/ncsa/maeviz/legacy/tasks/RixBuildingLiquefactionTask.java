/*
 * Estimates a liquefaction ground-failure value for each building from a hazard raster, a geology
 * polygon layer, a magnitude scaling table and an LPI coefficient table, all supplied through
 * setters before execute. execute loads the geology features into a map, builds a
 * LiquefactionPotential from the coefficient table, and derives one magnitude scaling factor from
 * the raster's "magnitude" attribute. For each building it then locates the geology polygon and
 * raster value at the building's point and computes a value with getLPIValue. The output copies
 * each building with that value written into three probability columns plus its feature ID. The
 * geology map is discarded at the end of execute, so findGeology works only while execute runs,
 * and getResults returns the dataset under RESULT.
 */
package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.types.LiquefactionPotential;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.FactoryConfigurationError;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.opengis.coverage.PointOutsideCoverageException;

public class RixBuildingLiquefactionTask implements Task
{
    private final Logger logger = Logger.getLogger(getClass());

    public static final String RESULT = "buildingLiquefaction";

    public static final String KEY_BUILDINGS = "buildings";

    public static final String KEY_HAZARD = "hazard";

    public static final String KEY_GEOLOGY = "geology";

    public static final String KEY_MAGSCALING = "magscaling";

    public static final String KEY_LPICOEFFICIENTS = "lpicoefficients";
    
    public static final String KEY_LPI = "lpi";

    public static final String KEY_RESULTNAME = "resultName";

    public static final String PROBABILIY_GROUNDFAILURE_PL1 = "P_GF_PL1";

    public static final String PROBABILIY_GROUNDFAILURE_PL2 = "P_GF_PL2";

    public static final String PROBABILIY_GROUNDFAILURE_PL3 = "P_GF_PL3";
    
    private FeatureDataset buildingDataset;

    private RasterDataset hazard;

    private FeatureDataset geology;

    private TableDataset magScalingTbl;

    private TableDataset lpiCoefficientsTbl;

    /**
     * Geology features keyed by feature ID; filled by initGeologyMap and cleared at the end of
     * execute.
     */
    private Map<String, Feature> geologyMap;

    private LiquefactionPotential liqPotential;

    private String resultName;
    
    /**
     * Passed as the pl argument to LiquefactionPotential.getValue for every building.
     */
    private String lpi = "15";

    private FeatureDataset buildingResults;

    /**
     * @see ncsa.gis.types.Task#execute(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor) throws TaskException
    {
        // Both of these must exist before the loop, because findGeology and getLPIValue read them
        // for each building.
        initGeologyMap();
        liqPotential = new LiquefactionPotential(lpiCoefficientsTbl);

        FeatureCollection bldgs = null;
        try {
            bldgs = buildingDataset.getFeatureSource().getFeatures();
        }
        catch (IOException e1) {
            logger.debug("Failed to get the feature collection for the " +
            		"building dataset.");
            // This failure ends execute with an unchecked exception rather than a TaskException.
            throw new RuntimeException("Failed to get the building features.", e1);
        }

        FeatureType origSchema = bldgs.getSchema();
        
        List<AttributeType> list = new LinkedList<AttributeType>();
        for (AttributeType o : origSchema.getAttributeTypes()) {
            list.add(o);
        }

        // Appends the three probability columns and FeatureId after the input attributes;
        // getResultFeature appends values in that same order.
        createNewAttributeTypes(list);
        
        String typeName = RESULT;
        
        // If schema creation throws, the error is only logged and ft stays null for the loop
        // below.
        DefaultFeatureType ft = null;
        try {
            ft = (DefaultFeatureType) FeatureTypeBuilder
                    .newFeatureType(list.toArray(new AttributeType[list.size()]), 
                            typeName);
        }
        catch (FactoryConfigurationError e) {
            logger.debug("Error creating schema in building liquefaction analysis.", e);
        }
        catch (SchemaException e) {
            logger.debug("Error creating schema in building liquefaction analysis.", e);
        }
        
        FeatureIterator fit = bldgs.features();
        FeatureCollection outputFC = FeatureCollections.newCollection();
        // The magnitude is read once from the raster's attributes as text, so one scaling factor
        // applies to every building.
        double mScale = findMagnitudeScalingFactor(Double.parseDouble(hazard
                .getAttrib("magnitude")));
        monitor.beginTask("Building Liquefaction Analysis", bldgs.size());
        while (fit.hasNext()) {
            Feature bldg = fit.next();
            // The building's geometry is taken from attribute 0 and cast to Point.
            Point pt = (Point) bldg.getAttribute(0);
            String geology = findGeology(pt);
            double pga = findRasterPoint(pt.getX(), pt.getY(), hazard);
            double result = 0.0;
            // A pga of 0 also covers points outside the raster, since findRasterPoint returns 0
            // there; in both skipped cases the building is written with 0.0.
            if (pga > 0.0 && geology != null) {
                // could be null if point is outside all geology shapes
                try {
                    result = getLPIValue(pt.getX(), pt.getY(), lpi, pga, geology,
                            mScale);
                }
                catch (Exception e) {
                    // If getLPIValue throws, the stack trace is printed and the building keeps
                    // 0.0.
                    e.printStackTrace();
                }
            }
            outputFC.add(getResultFeature(bldg, ft, result));
            monitor.worked(1);
        }
        fit.close();
        CollectionDataStore dataStore = new CollectionDataStore(outputFC);
        FeatureSource fs = null;
        try {
            fs = dataStore.getFeatureSource(typeName);
        }
        catch (IOException e) {
            logger.debug("error getting feature source");
        }

        buildingResults = new FeatureDataset();
        buildingResults.setFeatureSource(fs);
        buildingResults
                .setFeatureGeometryType(buildingDataset.getFeatureGeometryType());

        buildingResults.setFriendlyName(resultName);
        buildingResults.setTypeId("ncsa.maeviz.schemas.buildingLiquefaction.v1.0");

        buildingResults.setStyle(StyleProvider.createStyle(buildingResults));
        
        // Dropping the map after the run means a later findGeology call would fail until
        // initGeologyMap runs again.
        geologyMap.clear();
        geologyMap = null;
    }

    private Feature getResultFeature(Feature bldg, DefaultFeatureType ft,
            double result)
    {
        Object[] att = bldg.getAttributes(null);
        List<Object> list = new LinkedList<Object>();
        for (int i = 0; i < att.length; i++) {
            list.add(att[i]);
        }
        // The same computed value fills all three probability columns.
        list.add(result);
        list.add(result);
        list.add(result);
        list.add(bldg.getID());
        Feature r = null;
        
        try {
            r = ft.create(list.toArray());
        }
        catch (IllegalAttributeException e) {
            e.printStackTrace();
        }
        
        return r;
    }

    private void createNewAttributeTypes(List<AttributeType> list)
    {
        list.add(AttributeTypeFactory.newAttributeType(PROBABILIY_GROUNDFAILURE_PL1, Double.class));
        list.add(AttributeTypeFactory.newAttributeType(PROBABILIY_GROUNDFAILURE_PL2, Double.class));
        list.add(AttributeTypeFactory.newAttributeType(PROBABILIY_GROUNDFAILURE_PL3, Double.class));
        list.add(AttributeTypeFactory.newAttributeType("FeatureId", String.class));
    }

    public double getLPIValue(double lon, double lat, String pl, double pga,
            String geology, double magScalingFactor) throws Exception
    {
        // Example: pga 0.6 with factor 1.0 gives 0.6, which is capped to 0.55; pga 0.3 with factor
        // 1.5 gives 0.2, which is used as is.
        double p = pga / magScalingFactor;
        if (p > .55) // cap the scaled value at 0.55
            p = .55;
        return liqPotential.getValue(pl, geology, p);
    }

    /**
     * Looks for an exact match between table column 0 and Double.toString(mag), for example 7.0
     * becomes "7.0", so a cell written as "7" does not match and the value is interpolated
     * instead.
     */
    private double findMagnitudeScalingFactor(double mag)
    {
        TableModel tableModel = magScalingTbl.getTableModel();
        int endRow = -1;
        String magString = Double.toString(mag);
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.getValueAt(i, 0).equals(magString)) {
                endRow = i;
                // Setting i to the row count ends the loop at the first matching row.
                i = tableModel.getRowCount(); // break out of loop
            }
        }
        if (endRow == -1) {
            return interpolateMagnitudeScalingFactor(mag);
        }
        else
            return Double.parseDouble((String) tableModel.getValueAt(endRow,
                    1));
    }

    /**
     * 
     * @param mag
     *            - magnitude
     * @return - interpolated magnitude scaling factor
     */
    private double interpolateMagnitudeScalingFactor(double mag)
    {
        TableModel tableModel = magScalingTbl.getTableModel();
        int endRow = -1;
        int beginRow = -1;
        // Finds the first row whose magnitude is at or above mag, and takes the row before it as
        // the lower bound.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (mag > Double.parseDouble((String) tableModel.getValueAt(i, 0))) {
                continue;
            }
            else {
                endRow = i;
                beginRow = endRow - 1;
                i = tableModel.getRowCount();
                break;
            }
        }
        // A magnitude above every row uses the last row's factor.
        if (endRow == -1)
            return Double.parseDouble((String) tableModel.getValueAt(tableModel.getRowCount() - 1, 1));
        // A magnitude at or below the first row's uses the first row's factor, because there is no
        // lower row to interpolate from.
        if (beginRow == -1)
            return Double.parseDouble((String) tableModel.getValueAt(endRow, 1));
        double m2 = Double.parseDouble((String) tableModel
                .getValueAt(beginRow, 0));
        double f2 = Double.parseDouble((String) tableModel
                .getValueAt(beginRow, 1));
        double m1 = Double.parseDouble((String) tableModel.getValueAt(endRow,
                0));
        double f1 = Double.parseDouble((String) tableModel.getValueAt(endRow,
                1));
        // Linear interpolation between the lower row (m2, f2) and the upper row (m1, f1); with
        // rows (6.5, 1.2) and (7.0, 1.0) and mag 6.8, r = 0.3/0.5 = 0.6 and the result is 0.4*1.2
        // + 0.6*1.0 = 1.08.
        double r = (mag - m2) / (m1 - m2);
        return (1 - r) * f2 + r * f1;
    }

    /**
     * Scans every geology feature until one contains the point and returns its "geology"
     * attribute, or null if none does; HashMap order decides which feature wins when polygons
     * overlap.
     */
    private String findGeology(Point p)
    {
        String geol = null;

        boolean found = false;
        Feature match = null;
        Iterator it = geologyMap.keySet().iterator();
        while (it.hasNext() && !found) {
            String key = (String) it.next();
            Feature f = geologyMap.get(key);
            Object geom = f.getAttribute(0);
            // Check for single polygon (vs. multipolygon)
            if (geom instanceof Polygon) {
                Polygon poly = (Polygon) geom;
                found = poly.contains(p);
                if (found) {
                    match = f;
                }
            }
            else { // geometry is multipolygon
                // Any geometry that is not a Polygon is cast to MultiPolygon, and the point
                // matches if any of its parts contains it.
                MultiPolygon poly = (MultiPolygon) geom;
                for (int i = 0; i < poly.getNumGeometries(); i++) {
                    Polygon part = (Polygon) poly.getGeometryN(i);
                    found = part.contains(p);
                    if (found) {
                        // Ends the part loop early; found being true also stops the outer loop.
                        i = poly.getNumGeometries();
                        match = f;
                    }
                }
            }
        }
        if (match != null) {
            geol = (String) match.getAttribute("geology");
        }
        return geol;
    }

    /**
     * Builds a JTS point from lon/lat and delegates to the Point overload, so it needs the same
     * geology map.
     */
    private String findGeology(double lon, double lat) throws IOException
    {
        GeometryFactory gf = new GeometryFactory();
        Point p = gf.createPoint(new Coordinate(lon, lat));
        return findGeology(p);
    }

    private void initGeologyMap()
    {
        geologyMap = new HashMap<String, Feature>();
        FeatureCollection fc=null;
        try {
            fc = geology.getFeatureSource().getFeatures();
        } catch (IOException e) {
            throw new RuntimeException("Failed to get the geology features.", e);
            
        }
        Feature f = null;
        FeatureIterator fIter = fc.features();
        for (; fIter.hasNext();) {
            f = fIter.next();
            String id = f.getID();
            geologyMap.put(id, f);
        }
        fIter.close();
    }

    /**
     * Points outside the raster coverage yield 0, which execute treats as no hazard.
     */
    private double findRasterPoint(double lon, double lat, RasterDataset rds)
    {
        try {
            return RasterUtils.findRasterPoint(new GeometryFactory().createPoint(new Coordinate(lon, lat)), rds);
        }
        catch (PointOutsideCoverageException e) {
            return 0;
        }
    }

    public void setBuildings(FeatureDataset db)
    {
        this.buildingDataset = db;
    }

    public void setHazard(RasterDataset hazard)
    {
        this.hazard = hazard;
    }

    public void setGeology(FeatureDataset geology)
    {
        this.geology = geology;
    }

    public void setMagnitudeScalingTable(TableDataset magScalingTbl)
    {
        this.magScalingTbl = magScalingTbl;
    }

    public void setLPICoefficientTable(TableDataset lpiCoefficientsTbl)
    {
        this.lpiCoefficientsTbl = lpiCoefficientsTbl;
    }

    public void setResultName(String resultName)
    {
        this.resultName = resultName;
    }

    public Map<String, Dataset> getResults()
    {
        // Holds null under RESULT until execute has run.
        Map<String, Dataset> r = new HashMap<String, Dataset>();
        r.put(RESULT, buildingResults);
        return r;
    }
}

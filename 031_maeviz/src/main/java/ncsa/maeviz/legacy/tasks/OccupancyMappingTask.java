/*
 * Produces a copy of an input feature dataset with one extra string attribute, "OccupancyType",
 * whose value comes from OccUtil.selectOccupancyType applied to each feature and the mapping
 * dataset. The features and mapping must be set before execute runs. execute builds the widened
 * schema, walks the input features, keeps or drops each one according to the includeFound and
 * includeNull flags, and wraps the kept features in an in-memory feature source. That feature
 * source becomes the result dataset, which getResults returns under "OccMapAnalysis". Any failure
 * is logged and rethrown as a TaskException.
 */
package ncsa.maeviz.legacy.tasks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.maeviz.util.OccUtil;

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
import org.geotools.feature.SchemaException;

public class OccupancyMappingTask implements Task
{
    private final Logger logger = Logger.getLogger(getClass());

    public static final String KEY_FEATURES = "features";

    public static final String KEY_OCC_MAPPING = "occ-mapping";
    
    public static final String KEY_INCLUDE_FOUND = "include-found";
    
    public static final String KEY_INCLUDE_NULL = "include-null";

    private FeatureDataset features;
    
    private MappingDataset mapping;

    /**
     * When true, features whose occupancy type was resolved are copied into the result.
     */
    private boolean includeFound = true;

    /**
     * When false, features with no occupancy type (tagged "NONE FOUND") are dropped from the
     * result.
     */
    private boolean includeNull = false;

    /**
     * Assigned only at the end of a successful execute, so getResults maps to null before that.
     */
    private FeatureDataset result;

    /**
     * @see ncsa.gis.types.Task#execute(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor) throws TaskException
    {
        try {
            FeatureCollection cols = FeatureCollections.newCollection();
            
            // The schema is the input attributes followed by OccupancyType, so every attribute
            // list built below must end with exactly one occupancy value.
            DefaultFeatureType ft = createSchema();
            
            // Declared outside the loop so the placeholder step after the loop can reuse the last
            // feature visited.
            Feature f = null;
            FeatureCollection fc = features.getFeatureSource()
                .getFeatures();
            // Total work equals the feature count, and the loop reports one unit per feature.
            monitor.beginTask(
                Messages.getString("OccupancyMappingTask.taskLabel"), fc.size());
            FeatureIterator it = fc.features();
            try {
                while (it.hasNext()) {
                    f = it.next();

                    String occ = OccUtil
                            .selectOccupancyType(f, mapping);

                    List<Object> att = copyAttributes(f);
                    
                    boolean found = false;
                    if (occ != null) {
                        att.add(occ);
                        found = true;
                    }
                    else {
                        // The marker still fills the last attribute so the array length matches
                        // the schema even when the feature is filtered out.
                        att.add("NONE FOUND");
                    }
                    
                    // With the defaults (includeFound true, includeNull false), matched features
                    // are kept and unmatched ones dropped; setting both flags true keeps every
                    // input feature.
                    if ((found && includeFound)
                            || (!found && includeNull)) {
                        cols.add( ft.create(att.toArray()) );
                    }
                    
                    monitor.worked(1);
                }
            }
            finally {
                // Closing in finally releases the iterator even if ft.create throws partway
                // through.
                fc.close(it);
            }

            // Never leave the result empty: add a placeholder copy of the last feature, if any
            if (cols.size() == 0) {
                // Here f is the last feature the loop visited, so the placeholder carries that
                // feature's attributes with "PLACEHOLDER" as its occupancy. If the input had no
                // features, f is null and the input attributes are left null.
                List<Object> att;
                if (f != null) {
                    att = copyAttributes(f);
                }
                else {
                    att = new LinkedList<Object>();
                    // ft has one more attribute than the input, so this adds that count minus one
                    // nulls; for a 3-attribute input, ft has 4, giving 3 nulls plus "PLACEHOLDER".
                    for (int i = 0; i < ft.getAttributeCount() - 1; i++) {
                        att.add(null);
                    }
                }
                att.add("PLACEHOLDER");
                cols.add(ft.create(att.toArray()));
            }
            
            // The type name must equal the one given in createSchema for the store to find the
            // collection.
            FeatureSource fs = new CollectionDataStore(cols).getFeatureSource("OccMapAnalysis");
            
            
            result = new FeatureDataset();
            result.setFeatureSource(fs);
            result.setFeatureGeometryType(features.getFeatureGeometryType());
            result.setFriendlyName(Messages.getString("OccupancyMappingTask.defaultResultName"));
            result.setTypeId("ncsa.gis.schemas.anonymousPoint.v.1.0");
            result.setStyle(StyleProvider.createStyle(result));
        } catch (Throwable t) {
            logger.error("Failed", t);
            throw new TaskException("Task failed", t);
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Returns a mutable list so execute can append the occupancy value after the input attributes.
     */
    private List<Object> copyAttributes(Feature f)
    {
        Object[] att = f.getAttributes(null);
        List<Object> list = new LinkedList<Object>();
        for (Object o : att) {
            list.add(o);
        }
        return list;
    }

    private DefaultFeatureType createSchema() throws FactoryConfigurationError, SchemaException
    {
        FeatureType orig = features.getFeatureSource().getSchema();
        List<AttributeType> list = new LinkedList<AttributeType>();
        for (AttributeType o : orig.getAttributeTypes()) {
            list.add(o);
        }
        list.add(AttributeTypeFactory.newAttributeType("OccupancyType", String.class));
        
        // Input attribute types are reused in their original order, which is what lets
        // copyAttributes' output line up with this schema.
        return (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(list.toArray(new AttributeType[list.size()]), "OccMapAnalysis");
    }

    public FeatureDataset getFeatures()
    {
        return features;
    }

    public void setFeatures(FeatureDataset features)
    {
        this.features = features;
    }

    public boolean isIncludeFound()
    {
        return includeFound;
    }

    public void setIncludeFound(boolean includeFound)
    {
        this.includeFound = includeFound;
    }

    public boolean isIncludeNull()
    {
        return includeNull;
    }

    public void setIncludeNull(boolean includeNull)
    {
        this.includeNull = includeNull;
    }

    public MappingDataset getMapping()
    {
        return mapping;
    }

    public void setMapping(MappingDataset mapping)
    {
        this.mapping = mapping;
    }

    public Map<String, Dataset> getResults()
    {
        Map<String, Dataset> r = new HashMap<String, Dataset>();
        // A new map is built on each call, holding whatever result the last execute left.
        r.put("OccMapAnalysis", result);
        return r;
    }
}

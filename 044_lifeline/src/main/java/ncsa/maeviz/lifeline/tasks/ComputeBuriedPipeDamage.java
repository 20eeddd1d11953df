/*
 * Computes a repair rate for every buried pipe and produces a new pipe dataset that carries it.
 * execute copies the pipe schema and appends a Double RepairRate column. For each pipe it looks up
 * a fragility curve through the mapping dataset and samples the hazard raster at the pipe
 * centroid. It converts that sample into the curve's demand type and units, then evaluates the
 * curve at it and the pipe diameter. Each output feature holds the pipe's original attributes
 * followed by the rate, and the collection is wrapped in an in-memory FeatureDataset that
 * getResults returns.
 */
package ncsa.maeviz.lifeline.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiLineString;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.opengis.coverage.PointOutsideCoverageException;

@Deprecated
public class ComputeBuriedPipeDamage implements
		Task {
	
	private final Logger logger = Logger.getLogger(getClass());

	public static final String KEY_RESULT_NAME = "resultName";
	public static final String KEY_BURIEDPIPES = "buriedpipes";
	public static final String KEY_HAZARD = "hazard";
	public static final String KEY_PIPEFRAGILITIES = "pipefragilities";
	public static final String KEY_FRAGILITYMAPPING = "fragilitymapping";
	
	private String resultName;
	private FeatureDataset buriedPipes;
	private RasterDataset hazard;
	private FragilityDataset fragilities;
	private MappingDataset mapping;
	
	/**
	 * This field is set only at the end of a successful execute; before that, getResults maps the
	 * result name to null.
	 */
	private FeatureDataset result;
	
	@SuppressWarnings("unchecked")
	public void execute(IProgressMonitor monitor) throws TaskException {
		try {		
			// Pipes
			FeatureCollection pipes = buriedPipes.getFeatureSource().getFeatures();

			// The total work is the pipe count, and one unit is reported per pipe at the end of
			// the loop.
			monitor.beginTask(Messages.getString("ComputeBuriedPipeDamage.monitorCompute"), pipes.size()); //$NON-NLS-1$
			FeatureType pipeType = pipes.getSchema();
			List<AttributeType> typeTypes = new LinkedList<AttributeType>();
			for (AttributeType type : pipeType.getAttributeTypes())
				typeTypes.add(type);
			// This column is appended after every pipe attribute, so the repair rate added last to
			// each attribute list below lines up with it.
			typeTypes.add(AttributeTypeFactory.newAttributeType("RepairRate", Double.class));
			// This local named result is the feature type used to create output features. The
			// field with the same name is the output dataset, reached as this.result.
			DefaultFeatureType result = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(typeTypes.toArray(new AttributeType[typeTypes.size()]), "PipeDamage"); //$NON-NLS-1$
			FeatureCollection features = FeatureCollections.newCollection();
			FeatureIterator it = pipes.features();
			
			String hazardUnits = hazard.getAttrib("units");
			String hazardType = hazard.getAttrib("hazard");
			// The raster's period attribute must be numeric: a missing or non-numeric value throws
			// here and ends the task with a TaskException.
			double hazardPeriod = Double.parseDouble(hazard.getAttrib("period"));
			
			try{
				while (it.hasNext()) {
					Feature pipe = it.next();
					
					FragilitySet fs = null;
					try {
						// A failed comparison is only logged at debug level; with fs left null,
						// the pipe still gets a repair rate of 0.
						fs = FragilityMappingUtils.selectFragilitySet(fragilities, pipe, mapping, "Non-Retrofit Fragility ID Code");
					} catch (FailedComparisonException e) {
						logger.debug(e);
					}
					
					String demandUnit = fs != null ? fs.getPropertyValue("DemandUnits") : null;
					String demandType = fs != null ? fs.getPropertyValue("DemandType") : null;
					
					FragilityCurve fc = null;
					if(fs != null){
						fc = (FragilityCurve) fs.getFragilities().get(0);
				
					}else{
						logger.debug("fragility not found");
					}
		
					// Attribute 0 must be the geometry and must be a MultiLineString; otherwise
					// the cast throws and the whole task fails.
					GeometryCollection collection = (GeometryCollection) pipe.getAttribute(0);
					MultiLineString line = (MultiLineString) pipe.getAttribute(0);
					
					int diameterIndex = pipe.getFeatureType().find("diameter");
					
					if (line.getCentroid().getX() == collection.getCentroid().getX()) {
						double offset = line.getCentroid().getY() - collection.getCentroid().getY();
						
					}
					
					//Initialize value to zero (incase one of the centroids was null)
					double repairRate = 0.0;
					// Example: a pipe with no fragility curve skips this block and keeps a
					// repairRate of 0.0.
					if(line.getCentroid() != null && fc != null){
						double x = line.getCentroid().getX();
						double y = line.getCentroid().getY();
				        double diameter = Double.parseDouble(pipe.getAttribute(diameterIndex).toString());
				        
				        // A point outside the raster coverage gives a hazard of 0, so the rate
				        // becomes the curve's value at zero hazard, which need not be 0.
				        double hazardVal = 0;
				        try{
					        //convert the hazard data into hazard data needed by fragility table 
					        hazardVal = HazardUtil.convertHazard(findRasterPoint(x, y, hazard), hazardUnits, hazardPeriod, hazardType, demandUnit, demandType);
				        }catch(PointOutsideCoverageException e){
				        	//default value is zero when points are outside the coverage
				        	hazardVal = 0;
				        }
				        
				        //get the repair rate at that hazard value
				        repairRate = fc.getValueAtPoints(hazardVal, diameter);
					}
					
					// The original values are copied into a list so the repair rate can be
					// appended in the same order as the extended schema.
					Object[] attributeData = pipe.getAttributes(null);
					List<Object> attributeList = new LinkedList<Object>();
					for (Object obj : attributeData)
						attributeList.add(obj);
					
					
					attributeList.add(new Double(repairRate));
					features.add(result.create(attributeList.toArray()));
					
					monitor.worked(1);
				}

				// The type name PipeDamage, given when the schema was built, is the key used to
				// get the feature source back from the store.
				FeatureSource resultFeatureSource = new CollectionDataStore(
						features).getFeatureSource("PipeDamage"); //$NON-NLS-1$
				this.result = new FeatureDataset();
				this.result.setFeatureSource(resultFeatureSource);
				// The geometry type and metadata come from the input pipes, so the output matches
				// the input dataset apart from the added column.
				this.result.setFeatureGeometryType(buriedPipes.getFeatureGeometryType());
				this.result.setFriendlyName(resultName);
				this.result
						.setTypeId("ncsa.maeviz.lifeline.schemas.buriedPipelineInventoryDamage.v1.0"); //$NON-NLS-1$
				this.result.applyMetadata(buriedPipes.getMetadata());
				this.result.setStyle(StyleProvider.createStyle(this.result));
			}finally{
				// Closes the pipe iterator whether or not building the result succeeded.
				pipes.close(it);
			}
		} catch (Throwable e) {
			// Any Throwable, including cast and parse failures, is wrapped in a TaskException, and
			// monitor.done runs in every case.
			throw new TaskException("Task failed", e); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}


	// band 0 of the hazard at the point; a point outside the raster throws
	// PointOutsideCoverageException, which the caller takes as zero
	private double findRasterPoint(double x, double y, RasterDataset hazard){
		
		double value = RasterUtils.findRasterPoint(new GeometryFactory().createPoint(new Coordinate(x, y)), hazard);
		
		return value;
	}
	
	
	/* 
	 * Setting up input/output datasets
	 */
	public Map<String, Dataset> getResults() {
		// The map holds a single entry, under the localized result name.
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put(Messages.getString("ComputeBuriedPipeDamage.resultName"), this.result); //$NON-NLS-1$
		return results;
	}

	public void setResultName(String name) {
		this.resultName = name;
	}
	
	public void setBuriedPipes(FeatureDataset dataset) {
		this.buriedPipes = dataset;
	}
	
	public void setHazard(RasterDataset dataset) {
		this.hazard = dataset;
	}

	public void setFragilities(FragilityDataset dataset) {
		this.fragilities = dataset;
	}
	
	public void setMapping(MappingDataset dataset) {
		this.mapping = dataset;
	}

}

/*
 * Estimates damage and dollar loss for each point in an inventory. It samples a hazard raster at
 * each point, then evaluates the fragility curve that fragilityMap assigns to the point's
 * component. Setters supply inventory, fragilities, hazard, fragilityMap and an optional
 * resultName before execute. execute calls computePipelineLoss, which builds an in-memory dataset
 * in result for getResults. Output features copy all input attributes in order and append Damage
 * and Loss as Doubles.
 */
package ncsa.maeviz.lifeline.tasks;

import com.vividsolutions.jts.geom.Point;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.Task;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;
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

public class ComputePipelineLoss implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Output attribute names; Damage is added before Loss, so together they form the final two
	 * columns of every output feature.
	 */
	public final static String LOSS = "Loss";
	public final static String DAMAGE = "Damage";
	public final static String KEY_INVENTORY = "inventory";
	public final static String KEY_FRAGILITIES = "fragilities";
	public final static String KEY_HAZARD = "hazard";
	public final static String KEY_FRAGILITYMAP = "fragilityMap";
	/**
	 * Input attribute whose string value selects a fragility set id from fragilityMap.
	 */
	public final static String ATTRIB_COMPONENT = "component";
	/**
	 * Fragility set property read as a double factor in the loss product.
	 */
	public final static String ATTRIB_DMG_FACTOR = "DamageFactor";
	/**
	 * Input attribute read as a double giving the dollar value that the loss multiplies.
	 */
	public final static String ATTRIB_DOLLAR_VALUE = "dvalue";
	public final static String KEY_RESULT_NAME = "resultName";

	// Input
	private FeatureDataset inventory;
	private FragilityDataset fragilities;
	private RasterDataset hazard;
	/**
	 * Maps component strings to fragility set ids; an unmapped component yields a null id.
	 */
	private Map<String,String> fragilityMap;
	/**
	 * Optional output name; null falls back to a localized default name.
	 */
	private String resultName;

	// Output
	private FeatureDataset result;

	/**
	 * Any exception from the computation is logged as an error and not rethrown, and result is
	 * cleared to null so no earlier output is returned for a failed run.
	 */
	public void execute(IProgressMonitor pm) {
		logger.debug("Executing...");
		try {
			computePipelineLoss(pm);
		} catch (Exception e) {
			logger.error("Computing pipeline loss failed", e); //$NON-NLS-1$
			result = null;
		}
	}

	public void computePipelineLoss(IProgressMonitor pm) throws Exception {
		FeatureCollection fc = inventory.getFeatureSource().getFeatures();
		// The total equals the feature count, and each processed feature adds one unit of work.
		pm.beginTask(Messages.getString("ComputePipelineLoss.taskMonitor"), fc.size()); //$NON-NLS-1$

		// object initialization for computing Loss
		FeatureType ft = fc.getSchema();
		// Keeps the input attribute types in their original order so that input attribute arrays
		// can be reused positionally in the new type.
		List<AttributeType> atList = new LinkedList<AttributeType>();
		for (AttributeType at : ft.getAttributeTypes()) {
			atList.add(at);
		}

		// add LOSS and DAMAGE attribute to feature type
		AttributeType damageAT = AttributeTypeFactory.newAttributeType(DAMAGE, Double.class);
		AttributeType lossAT = AttributeTypeFactory.newAttributeType(LOSS, Double.class);
		atList.add(damageAT);
		atList.add(lossAT);

		// The same type name is used in the getFeatureSource call after the loop and must match
		// it.
		DefaultFeatureType nft = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(atList.toArray(new AttributeType[atList.size()]), "lifelineElecInventoryLoss"); //$NON-NLS-1$

		FeatureIterator fi = fc.features();
		FeatureCollection fc2 = FeatureCollections.newCollection();

		GridCoverage2D gc2d = hazard.getGridCoverage();

		// The raster's units and hazard type let convertHazard express the sampled value in each
		// fragility set's demand units and type.
		String units = hazard.getAttrib("units"); //$NON-NLS-1$
		String hazardType = hazard.getAttrib("hazard"); //$NON-NLS-1$
		logger.debug("Hazard Type: " + hazardType); //$NON-NLS-1$
		logger.debug("Units: " + units); //$NON-NLS-1$

		try {
			while (fi.hasNext()) {

				// compute loss on the fly
				Feature inputFeature = fi.next();

				// get coordinates
				Point pt = (Point) inputFeature.getAttribute(0);
				FeatureType ft2 = inputFeature.getFeatureType();
				// The component index is found through each feature's own type.
				int compIdx = ft2.find(ATTRIB_COMPONENT);
	
				double thisX = pt.getX();
				double thisY = pt.getY();
				String component = inputFeature.getAttribute(compIdx).toString();
	
				// Starting from null lets evaluate create the array it returns.
				double[] hazVal = null;
				double hazLevel = 0;
				Point2D.Double ptHazard = new Point2D.Double();
				ptHazard.x = thisX;
				ptHazard.y = thisY;
	
				// Points outside the raster get a hazard of zero instead of aborting the run.
				try {
					hazVal = gc2d.evaluate(ptHazard, hazVal);
				} catch (PointOutsideCoverageException e) {
					hazVal = new double[1]; // Initializing; one band only
					hazVal[0] = 0.0;
				}
				// Only band 0 of the sample is read.
				hazLevel = hazVal[0];
				String fs_id = fragilityMap.get(component);
	
				FragilitySet fs = fragilities.getFragilitySet(fs_id);

				// THERE MUST BE 1 AND ONLY 1 CURVE IN FRAGILITY
				double damage = 0.0;
				double loss = 0.0;
				// A null fragility set leaves damage and loss at 0.0, and the feature is still
				// output.
				if (fs != null) {
					// Hazard units may need to be converted;
					// have to take from first fs value (fragility assumed to be somewhat the same here)
					// may have to convert hazLevel from Hazard values into StatusPoint valueType
					String fragValType = fs.getPropertyValue("DemandType"); //$NON-NLS-1$
					double fragHazLevel = HazardUtil.convertHazard(hazLevel, units, 0, hazardType, fs.getPropertyValue("DemandUnits"), fragValType); //$NON-NLS-1$

					// The cast assumes getFragilities returns a LinkedList; any other list type
					// throws ClassCastException and fails the run.
					LinkedList<FragilityCurve> fList = (LinkedList<FragilityCurve>) fs.getFragilities();
					// Having more than one curve is logged but not rejected; the first curve is
					// used regardless.
					if (fList.size() > 1) {
						logger.error("the fragility should only have one curve!"); //$NON-NLS-1$
					}
					damage = fList.get(0).getValueAtPoint(fragHazLevel);
					// For example, damage 0.2, DamageFactor 0.4 and dvalue 50000 give a loss of
					// 0.2 × 0.4 × 50000 = 4000. An unparsable value throws NumberFormatException,
					// which execute catches.
					loss = damage * Double.parseDouble(fs.getPropertyValue(ATTRIB_DMG_FACTOR).toString()) * Double.parseDouble(inputFeature.getAttribute(ATTRIB_DOLLAR_VALUE).toString());
				} else {
					logger.error("FragilitySet was null"); //$NON-NLS-1$
				}

				// construct output FC
				// write all input features to new schema and write out
				Object[] inputFeatureAttributes = inputFeature.getAttributes(null);
				// Input attributes first, then damage and loss, matching nft's attribute order.
				List<Object> aList = new LinkedList<Object>();
				for (Object o : inputFeatureAttributes) {
					aList.add(o);
				}
				aList.add(Double.valueOf(damage));
				aList.add(Double.valueOf(loss));

				Feature ff = nft.create(aList.toArray());
				fc2.add(ff);
				pm.worked(1);
			}
		} finally {
			// Closes the iterator whether the loop finishes or throws.
			fc.close(fi);
		}
		// Exposes the in-memory collection through a data store so that the result can hold a
		// feature source.
		CollectionDataStore mds = new CollectionDataStore(fc2);
		FeatureSource fs2 = mds.getFeatureSource("lifelineElecInventoryLoss"); //$NON-NLS-1$
		result = new FeatureDataset();
		result.setFeatureSource(fs2);
		
		// The geometry type and metadata carry over from the inventory.
		result.setFeatureGeometryType(inventory.getFeatureGeometryType());
		String finalResultName = null;
		if(resultName != null) {
			finalResultName = resultName;
		} else {
			finalResultName = Messages.getString("ComputePipelineLoss.defaultResultName");
		}
		result.setFriendlyName(finalResultName);
		result.setTypeId("ncsa.maeviz.lifeline.schemas.lifelineElecInventoryLoss.v1.0");
		result.applyMetadata(inventory.getMetadata());
		result.setStyle(StyleProvider.createStyle(result));

	}

	public FeatureDataset getInventory() {
		return inventory;
	}

	public void setInventory(FeatureDataset inventory) {
		this.inventory = inventory;
	}

	public FragilityDataset getFragilities() {
		return fragilities;
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public RasterDataset getHazard() {
		return hazard;
	}

	public void setHazard(RasterDataset hazard) {
		this.hazard = hazard;
	}

	public void setFragilityMap(Map m) {
		// The cast accepts only a HashMap or null; any other Map implementation throws
		// ClassCastException.
		this.fragilityMap = (HashMap<String, String>)m;
	}

	public Map getFragilityMap() {
		return this.fragilityMap;
	}
	
	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		// The value is null until a run succeeds, and again after a run fails.
		results.put("PipelineLoss", result);
		return results;
	}


}

/*
 * Computes damage estimates for a set of building features. For each building it samples a hazard
 * raster at the building's point and evaluates the building's fragility curves there. It then
 * turns the curve values into four damage-state probabilities, plus a mean damage and its
 * deviation taken from a damage-ratio table. Callers supply the inputs through the setters before
 * execute runs. computeBuildingDamage writes one result feature per building, holding all original
 * attributes followed by ten new ones, and stores the dataset that getResults returns. When a
 * liquefaction raster carries an lpi attribute of at least 15, it raises each curve value before
 * the damage states are derived.
 */
package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Point;

import java.awt.geom.Point2D;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Task;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.PeriodFragilityCurve;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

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
import org.geotools.geometry.DirectPosition2D;
import org.opengis.coverage.PointOutsideCoverageException;

public class ComputeBuildingDamage implements Task {
    /**
     * Key under which getResults returns the computed dataset.
     */
    public static final String RESULT = "buildingDamagev4"; //$NON-NLS-1$

    /**
     * Name of the added attribute that receives the third fragility curve's value.
     */
    public static final String COLLAPSE_PREVENTION = "CollPrev"; //$NON-NLS-1$

    /**
     * Name of the added attribute that receives the second fragility curve's value.
     */
    public static final String LIFE_SAFETY = "LifeSfty"; //$NON-NLS-1$

    /**
     * Name of the added attribute that receives the first fragility curve's value.
     */
    public static final String IMMEDIATE_OCCUPANCY = "ImmOcc"; //$NON-NLS-1$

    private final Logger logger = Logger.getLogger(this.getClass());

    public static final String KEY_BUILDINGS = "buildings"; //$NON-NLS-1$

    public static final String KEY_FRAGILITIES = "fragilities"; //$NON-NLS-1$

    public static final String KEY_HAZARD = "hazard"; //$NON-NLS-1$

    public static final String KEY_FRAGILITY_MAPPING = "fragility-mapping"; //$NON-NLS-1$

    public static final String KEY_BUILDINGDAMAGERATIO = "damageratio"; //$NON-NLS-1$

    public static final String KEY_LIQUEFACTION = "liquefaction";

    public static final String KEY_RESULT_NAME = "resultName"; //$NON-NLS-1$

    public static final String KEY_FRAGILITYKEY = "fragilitykey"; //$NON-NLS-1$

    private FeatureDataset buildings;

    private FragilityDataset fragilities;

    private MappingDataset mapping;

    private Dataset[] hazard;

    private RasterDataset liquefaction;

    /**
     * Maps a structure type to a fragility id; only oldFragilityMethod reads it.
     */
    private Map<String, String> buildingFragilityMap;

    /**
     * Rows 0 to 3 hold one damage state each, with the mean ratio in column 1 and the standard
     * deviation in column 2, stored as strings that are parsed on every use.
     */
    private TableDataset damageRatios;

    private String resultName;

    private String fragilityKey;

    /**
     * Stays null until a run gets past the building loop.
     */
    private FeatureDataset result;

    /**
     * Empty until a failure; execute overwrites it with the exception text.
     */
    private String errorMessage = ""; //$NON-NLS-1$

    /**
     * Recreated empty at the start of each run and logged by printWarnings only when it is
     * non-empty.
     */
    private List<String> conversionWarnings;

    /**
     * Every failure is caught, logged as an error and kept as the error message, so after a
     * failure getResults() may map RESULT to null.
     */
    public void execute(IProgressMonitor monitor) {
        try {
            computeBuildingDamage(monitor);
        } catch (Exception e) {
            logger.error("ComputeBuildingDamage failed", e); //$NON-NLS-1$
            this.errorMessage = e.toString();
        }
    }

    public void computeBuildingDamage(IProgressMonitor monitor)
            throws Exception {
        logger.debug("Computing Building Damage"); //$NON-NLS-1$

        logger.debug(buildings == null);
        logger.debug(fragilities == null);
        logger.debug(hazard == null);
        logger.debug(buildingFragilityMap == null);

        logger.debug("FRAGILITYKEY: " + fragilityKey); //$NON-NLS-1$

        // The progress total is the number of buildings, and the loop reports one unit per
        // building.
        FeatureSource inputFeatures = buildings.getFeatureSource();
        FeatureCollection bldgCollection = inputFeatures.getFeatures();
        monitor.beginTask(Messages.getString("ComputeBuildingDamage.taskLabel"), bldgCollection.size()); //$NON-NLS-1$
        FeatureType origType = bldgCollection.getSchema();

        // Copying the original attribute types first makes each result row start with the
        // building's own values in the same order.
        List<AttributeType> resultTypes = new LinkedList<AttributeType>();

        for (AttributeType type : origType.getAttributeTypes()) {
            resultTypes.add(type);
        }

        AttributeType immOcc = AttributeTypeFactory.newAttributeType(
                IMMEDIATE_OCCUPANCY, Double.class);

        AttributeType lifeSfty = AttributeTypeFactory.newAttributeType(
                LIFE_SAFETY, Double.class);

        AttributeType collPrev = AttributeTypeFactory.newAttributeType(
                COLLAPSE_PREVENTION, Double.class);

        AttributeType insignificant = AttributeTypeFactory.newAttributeType(
                 "Insignific", Double.class); //$NON-NLS-1$

        AttributeType moderate = AttributeTypeFactory.newAttributeType(
                 "Moderate", Double.class); //$NON-NLS-1$

        AttributeType heavy = AttributeTypeFactory.newAttributeType(
                 "Heavy", Double.class); //$NON-NLS-1$

        AttributeType complete = AttributeTypeFactory.newAttributeType(
                 "Complete", Double.class); //$NON-NLS-1$

        AttributeType uD = AttributeTypeFactory.newAttributeType("MeanDamage", //$NON-NLS-1$
                Double.class);

        AttributeType uDStdDev = AttributeTypeFactory.newAttributeType(
                "MDamageDev", Double.class); //$NON-NLS-1$

        AttributeType featureId = AttributeTypeFactory.newAttributeType(
                "FeatureId", String.class); //$NON-NLS-1$

        // This order must match the append order in the loop: three curve values, four damage
        // states, mean, deviation, then the feature id.
        resultTypes.add(immOcc);
        resultTypes.add(lifeSfty);
        resultTypes.add(collPrev);
        resultTypes.add(insignificant);
        resultTypes.add(moderate);
        resultTypes.add(heavy);
        resultTypes.add(complete);
        resultTypes.add(uD);
        resultTypes.add(uDStdDev);
        resultTypes.add(featureId);

        // The type name BuildingDmg is also the name used to fetch the feature source from the
        // data store after the loop.
        DefaultFeatureType resultFeatureType = (DefaultFeatureType) FeatureTypeBuilder
                .newFeatureType(resultTypes
                        .toArray(new AttributeType[resultTypes.size()]),
                        "BuildingDmg"); //$NON-NLS-1$

        FeatureIterator inputIterator = bldgCollection.features();
        FeatureCollection resultCollection = FeatureCollections.newCollection();

        // Liquefaction is applied only when the raster has an lpi attribute that parses as an
        // integer of 15 or more; non-integer text throws NumberFormatException, which execute
        // records.
        boolean checkLiquefaction = false;
        if (liquefaction != null) {
            String lpi = liquefaction.getAttrib("lpi"); //$NON-NLS-1$

            if (lpi != null && (Integer.parseInt(lpi) >= 15)) {
                checkLiquefaction = true;
            }
        }
        // Reset on each run so warnings do not carry over between executions.
        this.conversionWarnings = new LinkedList<String>();

        int ind_bldg = 0;

        try {
            while (inputIterator.hasNext()) {
                // Logs before the counter is incremented, so it fires on the 1st, 101st, 201st
                // building and so on.
                if (ind_bldg % 100 == 0) {
                    logger.debug("Iteration = " + ind_bldg); //$NON-NLS-1$
                    logger.debug("TIME = " //$NON-NLS-1$
                            + new Date(Calendar.getInstance().getTimeInMillis()));
                }
                ind_bldg++;
                double deviation = 0.0;
                double mean = 0.0;
                Feature currentBuilding = inputIterator.next();

                // Attribute 0 must be a Point geometry; any other type fails this cast.
                Point geometry = (Point) currentBuilding.getAttribute(0);
                double x = geometry.getX();
                double y = geometry.getY();
                FragilitySet fset = FragilityMappingUtils.selectFragilitySet(
                        fragilities, currentBuilding, mapping, fragilityKey);

                // A missing No_Stories value leaves 0 stories, and that value is passed to the
                // period lookup.
                double noStories = 0.0;
                Object no_stories_value = currentBuilding.getAttribute(
                        "No_Stories"); //$NON-NLS-1$
                String no_stories_string = no_stories_value != null ? no_stories_value.toString() : null;
                if (no_stories_string != null) {
                    noStories = Double.parseDouble(no_stories_string);
                }

                // Defaults for a building with no fragility set: all curve values are 0, the first
                // damage state is certain, and mean and deviation stay 0.
                double[] prob = { 0.0, 0.0, 0.0 };
                double[] pDmgState = { 1.0, 0.0, 0.0, 0.0 };

                if (fset != null) {
                    String dmg_type = fset.getPropertyValue("DemandType"); //$NON-NLS-1$
                    String dmg_units = fset.getPropertyValue("DemandUnits"); //$NON-NLS-1$
                    // Any demand type ending in Sa is looked up as plain Sa. The period from the
                    // first curve is passed along with it to choose the hazard raster.
                    if (dmg_type.endsWith("Sa")) { //$NON-NLS-1$
                        dmg_type = "Sa"; //$NON-NLS-1$
                    }
                    double fragPeriod = findPeriod(noStories, fset
                            .getFragilities().get(0));
                    RasterDataset hazard_dataset = HazardUtil.findHazard(
                            hazard, dmg_type, fragPeriod);
                    // Returns 0 when no raster was found or the point lies outside it, which sends
                    // the building to the zero-hazard branch.
                    double dmg_value = findRasterPoint(x, y, hazard_dataset);
                    String structureType = (String) currentBuilding
                            .getAttribute("Struct_Typ"); //$NON-NLS-1$
                    if ((dmg_value != 0)) {
                        try {
                            String hazard_units = hazard_dataset.getAttrib("units");
                            String hazardName = hazard_dataset.getAttrib("hazard");
                            
                            // Converts the sampled value from the raster's units and period into
                            // the demand units the fragility set expects.
                            dmg_value = HazardUtil.convertHazard(dmg_value,
                                    hazard_units, Double.parseDouble(hazard_dataset
                                            .getAttrib("period")), //$NON-NLS-1$
                                    hazardName,
                                    dmg_units, dmg_type);

                            // A NaN result is treated as zero hazard, so every curve is then
                            // evaluated at 0.
                            if(Double.isNaN(dmg_value)) {
                                dmg_value = 0.0;
                            }
                            List<FragilityCurve> fragilities = fset
                            .getFragilities();

                            // go through the fragility curves
                            // grab probability values, the values for the three damage states 
                            for (int i = 0; i < fragilities.size(); i++) {

                                // prob has three slots, filled in curve order, so the set's curves
                                // map in turn to ImmOcc, LifeSfty and CollPrev.
                                FragilityCurve fragility = fragilities.get(i);
                                prob[i] = fragility.getValueAtPoint(dmg_value);
                                if (i==0) {
                                    findPeriod(noStories, fragility);
                                }

                            }

                            // The liquefaction raster is sampled at the same building point as the
                            // hazard.
                            if (checkLiquefaction) {
                                prob = adjustForLiquefaction(prob,
                                        findRasterPoint(x, y, this.liquefaction));
                            }

                            // Each state is the gap between neighbouring curve values. Example:
                            // prob {0.6, 0.3, 0.1} gives {0.4, 0.3, 0.2} here and 0.1 for the last
                            // state, so the four sum to 1.
                            for (int i = 0; i < prob.length; i++) {
                                if (i == 0) {
                                    pDmgState[i] = 1.0 - prob[i];
                                } else {
                                    pDmgState[i] = prob[i - 1] - prob[i];
                                }
                            }
                            // The last damage state is the probability of exceeding the last
                            // curve.
                            pDmgState[prob.length] = prob[prob.length - 1];

                            // Example with column-1 ratios {0, 0.1, 0.5, 1.0} and states {0.4,
                            // 0.3, 0.2, 0.1}: 0.03 + 0.1 + 0.1 = 0.23.
                            mean = getMeanDamage(pDmgState, 0);
                            deviation = getDeviationOfMeanDamage(pDmgState, 0, mean);

                        } catch (NullPointerException e) {
                            // The localized message is stored and rethrown; execute then replaces
                            // errorMessage with the wrapper's toString, which contains this
                            // message.
                            this.errorMessage = Messages.getString("ComputeBuildingDamage.nullErrorMsg"); //$NON-NLS-1$
                            logger.error(e);
                            throw new IllegalStateException(this.errorMessage, e);
                        }
                    
                    } else {  if (structureType.equalsIgnoreCase("Unknown")) { //$NON-NLS-1$
                        }
                        // With zero hazard the states stay {1, 0, 0, 0}, so the mean equals the
                        // row-0 ratio and the deviation equals the row-0 standard deviation.
                        mean = getMeanDamage(pDmgState, 0);
                        deviation = getDeviationOfMeanDamage(pDmgState, 0, mean);
                    }
                }

                // The building's current attribute values, in schema order; they come first in the
                // result row.
                Object[] current_values_array = currentBuilding
                        .getAttributes(null);

                List<Object> current_values = new LinkedList<Object>();

                for (Object currentValue : current_values_array) {
                    current_values.add(currentValue);
                }

                // Negative values are only logged and still written. They arise when a later curve
                // exceeds an earlier one: prob {0.3, 0.4, 0.1} gives a second state of -0.1.
                for (double iProb : prob) {
                    // report negative errors
                    if(iProb<0.0) {
                        logger.debug("value less than 0");
                    }
                    current_values.add(iProb);
                }

                for (double iDmg : pDmgState) {
                    // report negative errors
                    if(iDmg<0.0) {
                        logger.debug("value less than 0");
                    }
                    current_values.add(iDmg);
                }
                // A negative mean or deviation is clamped to 0 before it is stored.
                if(mean<0.0) {
                    logger.debug("******************** u_d value less than 0");
                    mean = 0.0;
                }
                if(deviation<0.0) {
                        deviation = 0.0;
                }

                current_values.add(mean);
                current_values.add(deviation);
                // The source feature's id is kept as a string so result rows can be traced back to
                // their buildings.
                current_values.add(currentBuilding.getID());

                // The number of values here must equal the number of attribute types in
                // resultFeatureType.
                Feature resultFeature = resultFeatureType
                        .create(current_values.toArray());

                resultCollection.add(resultFeature);
                monitor.worked(1);
            }
        } catch (FailedComparisonException ex) {
            // A fragility mapping failure is reported as a localized message wrapped in
            // IllegalStateException.
            this.errorMessage = Messages.getString("ComputeBuildingDamage.couldNotMapError"); //$NON-NLS-1$
            throw new IllegalStateException(this.errorMessage, ex);
        } finally {
            // Runs on success and on failure, so the iterator is always closed and the progress
            // monitor always finished.
            bldgCollection.close(inputIterator);
            monitor.done();
        }

        // Wraps the in-memory collection so the result can be served through a FeatureSource like
        // the input was.
        FeatureSource source = new CollectionDataStore(resultCollection)
                .getFeatureSource("BuildingDmg"); //$NON-NLS-1$

        this.result = new FeatureDataset();

        result.setFeatureSource(source);
        result
                .setFeatureGeometryType(this.buildings
                        .getFeatureGeometryType());

        result
                .setFriendlyName(this.resultName != null ? resultName
                        : Messages.getString("ComputeBuildingDamage.defaultResultName")); //$NON-NLS-1$

        logger.debug("building type id: " + this.buildings.getTypeId()); //$NON-NLS-1$

        // Only the two listed inventory schemas get a damage type id; any other type id is only
        // logged and the result's type id is left unset.
        if (buildings.getTypeId().equalsIgnoreCase(
                "ncsa.maeviz.schemas.MAEBuildingInventory.v1.0")) { //$NON-NLS-1$
            result.setTypeId("ncsa.maeviz.schemas.maeBuildingDamage.v1.0"); //$NON-NLS-1$
        } else if (buildings.getTypeId().equalsIgnoreCase(
                "ncsa.maeviz.schemas.buildingInventoryVer4.v1.0")) { //$NON-NLS-1$
            result.setTypeId("ncsa.maeviz.schemas.buildingDamageVer4.v1.0"); //$NON-NLS-1$
        } else {
            logger.debug("Unknown datatype: " + buildings.getTypeId());
        }

        // set the metadata of the result dataset to match the buildings dataset
        result.applyMetadata(this.buildings.getMetadata());

        // The style is created from the finished result, after its source, type id and metadata
        // are set.
        result.setStyle(StyleProvider.createStyle(result));
        // Lists the missing hazard types and the hazards available, but only when some were
        // recorded.
        if (this.conversionWarnings.size() > 0) {
            this.printWarnings();
        }
    }

    /**
     * Returns the curve's period for the given story count when the curve is a
     * PeriodFragilityCurve, and 0 for any other curve type.
     */
    private double findPeriod(double noStories, FragilityCurve fragility) {
        if (fragility instanceof PeriodFragilityCurve) {
            PeriodFragilityCurve currentCurve=(PeriodFragilityCurve) fragility;
            return currentCurve.getPeriod(noStories);
        } else {
            return 0.0;
        }
    }

    /**
     * Looks up the building's Struct_Typ value, maps it to a fragility id through
     * buildingFragilityMap and returns that set. A missing Struct_Typ value throws
     * NullPointerException at toString. The flag only controls whether the id is logged.
     */
    private FragilitySet oldFragilityMethod(boolean checkLiquifaction,
            Feature currentBuilding) {
        Object o = currentBuilding.getAttribute(currentBuilding
                .getFeatureType().find("Struct_Typ")); //$NON-NLS-1$
        // convert Object to String explicitly
        String structureType = o.toString();
        String fragilityId = this.buildingFragilityMap.get(structureType);
        if (!checkLiquifaction) {
            logger.debug("fragility ID: " + fragilityId); //$NON-NLS-1$
        }
        return fragilities.getFragilitySet(fragilityId);
    }

    /**
     * Evaluates the raster coverage at (x, y) and returns the first band's value. A null dataset
     * or a point outside the coverage both return 0, so callers cannot tell missing data from a
     * real zero.
     */
    private double findRasterPoint(double x, double y, RasterDataset rasterds) {
        double dmg_value = 0.0;
        double[] result = null;

        // create a point based on double input
        Point2D.Double p = new Point2D.Double();

        p.x = x;
        p.y = y;

        DirectPosition2D srcPt = new DirectPosition2D(x, y);

        if (rasterds != null) {
            GridCoverage2D gcov = rasterds.getGridCoverage();

            try {
                result = gcov.evaluate(srcPt, result);
            } catch (PointOutsideCoverageException e) {
                // keep dmg_value = 0.0;
                result = new double[1];
                result[0] = 0.0;
            }
            dmg_value = result[0];
        }
        return dmg_value;
    }

    /**
     * Logs each recorded missing hazard type, then the hazard attribute of every hazard dataset.
     * Each entry of hazard must be a RasterDataset or the cast throws.
     */
    private void printWarnings() {
        logger
                .debug("The following hazard types were needed, but we did not find them."); //$NON-NLS-1$
        for (String failedType : this.conversionWarnings) {
            logger.debug("hazard type not found: " + failedType); //$NON-NLS-1$
        }

        logger.debug("Here are the hazard types we have: "); //$NON-NLS-1$
        for (Dataset ds : this.hazard) {
            RasterDataset rds = (RasterDataset) ds;
            logger.debug(rds.getAttrib("hazard")); //$NON-NLS-1$
        }
    }

    /**
     * Combines each probability with the liquefaction value as for independent events. Example: p
     * 0.5 and lpi 0.2 give 0.5 + 0.2 - 0.1 = 0.6. The debug lines read three entries, so the input
     * needs at least three.
     */
    public double[] adjustForLiquefaction(double[] initialProb, double lpi) {
        double[] results = new double[initialProb.length];

        // calculate new probabilities: if the point would have collapsed
        // anyway, leave it at that. Otherwise, leave it as the liquefaction
        // value. This is in keeping with this arcane formula: p(D | L) =
        // p(C | L) + p(S | L) - p(C | L) * p(S | L)
        for (int i = 0; i < initialProb.length; i++) {
            results[i] = initialProb[i] + lpi - initialProb[i] * lpi;
        }
        logger.debug("liqeufaction prob: " + lpi); //$NON-NLS-1$
        logger.debug("old dmg: " + initialProb[0] + ", " + initialProb[1] + "," + initialProb[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        logger.debug("adjusted dmg: " + results[0] + ", " + results[1] + "," + results[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        return results;
    }

    /**
     * Weights the four damage states starting at index i by the column-1 ratios of rows 0 to 3.
     * The caller must leave four entries from i onward, and every cell must be a numeric String or
     * the cast or parse throws.
     */
    public double getMeanDamage(double[] pDmgState, int i) {

        double u_d = 0.0;

        double Cd = Double.parseDouble((String) this.damageRatios.getTableModel().getValueAt(0,1));
        double Si = Double.parseDouble((String) this.damageRatios.getTableModel().getValueAt(1, 1));
        double Mi = Double.parseDouble((String) this.damageRatios.getTableModel().getValueAt(2, 1));
        double Ii = Double.parseDouble((String) this.damageRatios.getTableModel().getValueAt(3, 1));

        u_d = Cd * pDmgState[i] + Si * pDmgState[i + 1]
                + Mi * pDmgState[i + 2] + Ii * pDmgState[i + 3];

        return u_d;
    }

    /**
     * Standard deviation of a mixture: the square root of the sum over states of p times (sigma
     * squared plus mu squared), minus uD squared. The means and standard deviations come from
     * columns 1 and 2 of rows 0 to 3. The loop runs over the whole pDmgState, which must not be
     * longer than four. Example: states {1, 0, 0, 0} reduce it to the row-0 standard deviation.
     */
    public double getDeviationOfMeanDamage(double[] pDmgState, int i,
            double uD) {
        double[] uniformArray = null;
        double[] individualMeans = null;
        double[] individualSTDs = null;

        individualMeans = getMeanDamageRatios(this.damageRatios.getTableModel());
        individualSTDs = getSTDDamageRatios(this.damageRatios.getTableModel());

        double sumArgument = 0.0;

        for (int j = 0; j < pDmgState.length; j++) {
            sumArgument += pDmgState[j]
                    * (Math.pow(individualSTDs[j], 2.0) + Math.pow(
                            individualMeans[j], 2.0));
        }
        return Math.sqrt(sumArgument - Math.pow(uD, 2.0));
    }

    /**
     * Parses the mean damage ratio of each state from column 1 of rows 0 to 3.
     */
    private double[] getMeanDamageRatios(DefaultTableModel damageratios) {
        double[] mdr = new double[4];

        mdr[0] = Double.parseDouble((String) damageratios.getValueAt(0, 1));
        mdr[1] = Double.parseDouble((String) damageratios.getValueAt(1, 1));
        mdr[2] = Double.parseDouble((String) damageratios.getValueAt(2, 1));
        mdr[3] = Double.parseDouble((String) damageratios.getValueAt(3, 1));
        return mdr;

    }

    /**
     * Parses the standard deviation of each state's damage ratio from column 2 of rows 0 to 3.
     */
    private double[] getSTDDamageRatios(DefaultTableModel damageratios) {
        double[] stdRatios = new double[4];

        stdRatios[0] = Double.parseDouble((String) damageratios.getValueAt(0, 2));
        stdRatios[1] = Double.parseDouble((String) damageratios.getValueAt(1, 2));
        stdRatios[2] = Double.parseDouble((String) damageratios.getValueAt(2, 2));
        stdRatios[3] = Double.parseDouble((String) damageratios.getValueAt(3, 2));

        return stdRatios;

    }

    public void setBuildings(FeatureDataset buildings) {
        this.buildings = buildings;
    }

    public FeatureDataset getBuildings() {
        return buildings;
    }

    public void setHazard(Dataset[] hazard) {
        this.hazard = hazard;
    }

    public Dataset[] getHazard() {
        return hazard;
    }

    public void setFragilities(FragilityDataset fragilities) {
        this.fragilities = fragilities;
    }

    public FragilityDataset getFragilities() {
        return fragilities;
    }

    public void setMapping(MappingDataset mapping) {
        this.mapping = mapping;
    }

    public void setDamageRatios(TableDataset damageRatios) {
        this.damageRatios = damageRatios;
    }

    public TableDataset getDamageRatios() {
        return damageRatios;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public void setLiquefaction(RasterDataset liquefaction) {
        this.liquefaction = liquefaction;
    }

    public RasterDataset getLiquefaction() {
        return liquefaction;
    }

    public void setFragilityKey(String fragilityKey) {
        this.fragilityKey = fragilityKey;
    }

    /**
     * Builds a new map on each call, holding RESULT mapped to the last computed dataset, or to
     * null if no run has finished the building loop.
     */
    public Map<String, Dataset> getResults() {
        Map<String, Dataset> results = new HashMap<String, Dataset>();
        results.put(RESULT, result);
        return results;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}

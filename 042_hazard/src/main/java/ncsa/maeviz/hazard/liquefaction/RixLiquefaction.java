package ncsa.maeviz.hazard.liquefaction;

import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.table.TableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.types.Liquefaction;
import ncsa.maeviz.hazard.types.LiquefactionPotential;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.coverage.PointOutsideCoverageException;

/**
 * Liquefaction 
 * RixLiquefaction has a Map of Surface Geology which is a FeatureCollection.  A geology is looked up based on a given Point
 * that point is used to look up the liquefaction potential.
 * 
 * The scenario earthquake determines which raster is used for the PGA (the parameter for computing liquefaction potential).
 * 
 * The liquefaction potential is the output of this class.
 */
public class RixLiquefaction implements Liquefaction {

	/**
	 * Single source for the liquefaction type id, also returned by getLiquefactionTypeId().
	 */
	private final Logger logger=Logger.getLogger(this.getClass()) ;
	public static final String ID="rix-liquefaction";
	
	private static final String LPI_COEFFICIENTS = "lpi-coefficients";
	private static final String LPI_MAGNITUDE_SCALING = "lpi-magnitude-scaling";
	
	private FeatureDataset surfaceGeology;
	
	private static final String SURFACE_GEOLOGY = "surface-geology";
	
	public static final String MAGNITUDE_ATTRIBUTE = "magnitude";
	
	private TableDataset lpiMagnitudeScaling;
	
	private TableDataset lpiCoefficients;
	
	private transient LiquefactionPotential liqPotential;
	
	private transient RasterDataset pgaHazard;

	public static final String GEOLOGY_FIELD = "geology";
	
    private static final String LPI_MAJOR_LIQ = "15";
	
	private Map<String, Feature> geologyMap;
	
	public RixLiquefaction()
	{
	    
		// Keys are the GUID strings from populateMap(). Keys held only by this map can be dropped
		// by the garbage collector, so the map can shrink between lookups; findGeology() refills
		// it only when it is completely empty.
		geologyMap = new WeakHashMap<String, Feature>();
	}
	
	/**
	 * find the MagnitudeScaling factor for the TableDataset.
	 * @param mag
	 */
	private double findMagnitudeScalingFactor(double mag)
    {
	    TableModel tm = lpiMagnitudeScaling.getTableModel();
	    String magTrim = Double.toString(mag);
	    
	    int row = -1;
	    for(int x=0;x<tm.getRowCount();x++)
	    {
	        Object m = tm.getValueAt(x, 0);
	        if ( m.equals(magTrim))
	        {
	            row = x;
	            // Stops the loop at the first matching row.
	            x=tm.getRowCount();
	        }
	    }
	    if ( row == -1 )
	        return interpolateMagnitudeScalingFactor(mag);
	    else
	    {
	        String f = (String)tm.getValueAt(row, 1);
	        return Double.parseDouble(f);
	    }
    }
	/**
	 * interpolate the magnitudeScaling factor, this is done when the magnitude
	 * does not match an exact row in the table.  
	 * 
	 * find the bounding values for the magnitude and do a linear interpolation
	 * of the value given the rows in the table.
	 * 
	 * @param magnitude
	 */
	private double interpolateMagnitudeScalingFactor(double magnitude)
    {
	    TableModel tm = lpiMagnitudeScaling.getTableModel();
	    int lowerBound=-1;
	    int upperBound=-1;
	    
	    for(int row = 0; row < tm.getRowCount(); ++ row)
	    {
	        if(!(magnitude > Double.parseDouble((String) tm.getValueAt(row, 0))))
	        {
	            upperBound = row;
	            lowerBound = upperBound -1;
	            row = tm.getRowCount();
	        }
	    }
	    if(upperBound == -1)
	        return Double.parseDouble((String)tm.getValueAt(tm.getRowCount()-1, 1));
	    if(lowerBound == -1)
	        return Double.parseDouble((String)tm.getValueAt(upperBound, 1));
	    double lowMag = Double.parseDouble((String)tm.getValueAt(lowerBound, 0) );
	    Double lowerBoundScalingFactor = Double.parseDouble((String)tm.getValueAt(lowerBound, 1));
	    
	    double highMag = Double.parseDouble((String)tm.getValueAt(upperBound, 0) );
	    Double upperBoundScalingFactor = Double.parseDouble((String)tm.getValueAt(upperBound, 1));
	    
	    double val1 = magnitude - lowMag;
	    double val2 = highMag - lowMag;
	    
	    double ratio = val1/val2;
	    
	    double scalingFactor = (1-ratio) * lowerBoundScalingFactor + ratio * upperBoundScalingFactor;

        return scalingFactor;
    }
	
	/**
	 * find the geology for the given Location.
	 * @param location
	 */
	private String findGeology(Point location) {
		
		if(geologyMap.size() == 0){
			populateMap();
		}
	    //check the geology map, then do a linear search thru the feature collection
		boolean found=false;
		Feature ft=null;
		String geo=null;
		Iterator pit=geologyMap.keySet().iterator();
		while(pit.hasNext() && found==false)
		{
			String guid=(String)pit.next();
			ft=geologyMap.get(guid);
			if(ft.getDefaultGeometry().contains(location))
			{
				found=true;
			}
		}
		if(found)
		{
			geo=(String)ft.getAttribute(GEOLOGY_FIELD);
		}
		else
		{
		    // Fallback scan of the whole dataset, used when no cached feature contains the point.
		    FeatureCollection fc =null;
            FeatureIterator it =null;
            try {
            
	            
        	    fc = surfaceGeology.getFeatures();
	    		it = fc.features();
	    		while(it.hasNext() && found==false)
	    		{
	    			Feature feat = it.next();
	    			if(feat.getDefaultGeometry().contains(location))
		    		{
		    			found=true;
		    			geo=(String)feat.getAttribute(GEOLOGY_FIELD);
		    		}
	    		}
	            
            }catch(IOException ioException)
            {
                return null; //not much to do here, we've failed to lookup the geology.
            }finally
            {
                if(fc != null) fc.close(it);   
            }
		}
		return geo;
    }
	
	/**
	 * populate the geologyMap, with the Feature in the surfaceGeology
	 */
	private void populateMap(){
	    FeatureCollection fColl = null;
        FeatureIterator iter = null;
        try 
        {
            fColl = surfaceGeology.getFeatures();
            iter = fColl.features();

            while (iter.hasNext()) {
                Feature f = iter.next();
                String guid=FeatureUtils.getGUID(f);
                geologyMap.put(guid, f);
            }
        }catch(IOException e)
        {
            logger.error(e);
            return ;
        } 
        finally {
            if(fColl != null) fColl.close(iter);
        }
	}

	/**
	 * Rebuilds the coefficient lookup from lpiCoefficients on every call, so table changes made
	 * through the setters take effect.
	 */
	public double getLPIValue(double pga,double mag,Site site)
	{
		liqPotential = new LiquefactionPotential(lpiCoefficients);
		
		double mScale = findMagnitudeScalingFactor(mag);
    	String geology = findGeology(site.getLocation());
		return getLPIValue(pga,geology,mScale);
	}

	/**
	 * get the liquefactionValue given the PGA, Geology, and MagnitudeScale.
	 * the scaled PGA is capped at 0.55.
	 * @param pga
	 * @param geology
	 * @param mScale
	 */
	public double getLPIValue(double pga,String geology,double mScale){
		// Precondition: liqPotential has already been built, either by the overload above or by
		// computeProbabilityOfGroundFailure(). Example: pga 0.5 with mScale 0.8 gives 0.625, which
		// is capped to 0.55.
		double pgaStress = pga/mScale;
		if(pgaStress > 0.55) pgaStress = 0.55;
		return liqPotential.getValue(LPI_MAJOR_LIQ, geology, pgaStress);
	}

	/**
	 * set the SurfaceGeology, the surface geology is a geotools 
	 * FeatureDataset.  This method allows you to set the FeatureDataset.
	 * @param geology - the dataset for the geology.
	 */
	public void setSurfaceGeology(FeatureDataset geology)
	{
	    surfaceGeology = geology;
	}
	
	public FeatureDataset getSurfaceGeology()
	{
		return surfaceGeology;
	}
	
	/**
	 * set the LPI's MagnitudeScaling, this is the look uptable
	 * for finding the respective scaling factor.
	 * 
	 * @param magScale
	 */
	public void setLPIMagnitudeScaling(TableDataset magScale)
	{
	    lpiMagnitudeScaling = magScale;    
	}
	
	public TableDataset getLPIMagnitudeScaling() { return lpiMagnitudeScaling;}
	
	/**
	 * set the LPI coefficients, this set the TableDataset that has the coefficients.
	 * @param lpiCoeff
	 */
	public void setLPICoefficients(TableDataset lpiCoeff)
	{
	    lpiCoefficients = lpiCoeff;
	}
	
	public TableDataset getLPICoefficients() {return lpiCoefficients;}

	/**
	 * get a hazard raster to perform the computations on, this is set based on the
	 * ScenarioEarthquake requested.
	 * 
	 * if the given scenario doesn't match the current one in the hazard dataset and the 
	 * scenario earthquake, then a new hazard is created using the scenario.
	 * NOTE-this doesn't check if the hazard has been calculated already!!
	 * @param scene
	 */
	private void setHazard(ScenarioEarthquake scene)
	{
		boolean newHazard = true;
		
		if(pgaHazard instanceof HazardDataset ){
			if(((HazardDataset)pgaHazard).getScenarioEarthquake() != null && ((HazardDataset)pgaHazard).getScenarioEarthquake().equals(scene))
			{
				newHazard = false;
			}
		}
		
		if(newHazard){
			HazardDataset hd = new HazardDataset();
	        hd.setScenarioEarthquake(scene);
	        pgaHazard = hd;
		}
	}
	
	
	/**
	 * compute the Probability of ground failure, set the hazard dataset to the scene and 
	 * then compute.
	 * 
	 * @param site
	 * @param scene
	 */
	public double[] getProbabilityOfGroundFailure(Point site,ScenarioEarthquake scene)
	{
		setHazard(scene);
		return computeProbabilityOfGroundFailure(site);
	}
	
	/**
	 * compute the PGF for the site using the given hazard raster
	 * @param site
	 * @param hazard
	 */
	public double[] computeProbabilityOfGroundFailure(Point site,RasterDataset hazard)
	{
	    pgaHazard = hazard;
	    return computeProbabilityOfGroundFailure(site);
	}
	
	/**
	 * The magnitude is read from the raster's "magnitude" attribute, which
	 * CreateHazardDatasetResult writes as text. The three result slots always hold the same LPI
	 * value.
	 */
	private double [] computeProbabilityOfGroundFailure(Point site)
	{
	    liqPotential = new LiquefactionPotential(lpiCoefficients);
	    
	    double mScale = findMagnitudeScalingFactor(
	            Double.parseDouble(
	                    pgaHazard.getAttrib(MAGNITUDE_ATTRIBUTE)) );
		double pga = 0;
		try {
		    if(pgaHazard instanceof HazardDataset)
		    {
		        pga = ((HazardDataset)pgaHazard).getValueAt(site, "PGA");
		    } else
		    {
		        //have to do a lookup by values
		        pga= RasterUtils.findRasterPoint(site, pgaHazard);
		    }   
		} catch(PointOutsideCoverageException e)
		{
		    //not in study area, pga = 0, set lpi=0
		    pga = 0;
		    
		} catch (UnsupportedHazardException uhe)
		{
		    logger.error("the hazard doesn't support pga -- user should be notified?");
		}
		double lpi = 0d;
		String geo = findGeology(site);
		double [] pf = {0,0,0};
	    // The result stays all zeros when pga is not positive or no geology covers the site.
	    if(pga > 0 && geo != null)
	    {
	        lpi = getLPIValue(pga, geo, mScale);
	        pf[0] = lpi; pf[1] = lpi; pf[2] = lpi;
	    }
	    return pf;
	}
	
	public Element asElement()
	{
	    // The property names here must match the ones read back in initializeFromElement().
	    DefaultElement e = new DefaultElement("rix-liquefaction");
	   DatasetUtils.addDatasetProperty(e,SURFACE_GEOLOGY ,surfaceGeology);
	   DatasetUtils.addDatasetProperty(e,LPI_MAGNITUDE_SCALING ,lpiMagnitudeScaling);
	   DatasetUtils.addDatasetProperty(e,LPI_COEFFICIENTS ,lpiCoefficients);
	   return e;
	}
	/***
	 * Deserialize the liquefaction datasets from the XML element. 
	 */
	public void initializeFromElement(Element element) {
	    
	    
	    try {
	   	    surfaceGeology = (FeatureDataset) DatasetUtils.readDatasetProperty(
	   	        element, SURFACE_GEOLOGY);
	   	    lpiMagnitudeScaling = (TableDataset) DatasetUtils.readDatasetProperty(
	   	        element, LPI_MAGNITUDE_SCALING);
	   	    lpiCoefficients = (TableDataset) DatasetUtils.readDatasetProperty(
	   	        element, LPI_COEFFICIENTS);
	    }catch(ClassCastException cce)
	    {
	        logger.error("GeologyMap and GroundWaterMap could not be loaded, they could not be casted to FeatureDataset",
	                cce);
	    }
	}
	
	public void initializeFromParameterMap(Map<String,Object> parameters)
	{
	    // These keys differ from the XML property names used by asElement().
	    this.surfaceGeology = (FeatureDataset) parameters.get("rix-liquefaction.surfaceGeology") ;
	    this.lpiMagnitudeScaling = (TableDataset) parameters.get("rix-liquefaction.LPIMagnitudeScaling");
	    this.lpiCoefficients = (TableDataset) parameters.get("rix-liquefaction.LPICoefficients");
	}
	/***
	 * The id uniquely identifies this liquefaction capability type.
	 */
	public String getLiquefactionTypeId() {
		return ID;
	}
	
	public void setScenarioEarthquake(ScenarioEarthquake value)
	{
	   setHazard(value);
	}
}

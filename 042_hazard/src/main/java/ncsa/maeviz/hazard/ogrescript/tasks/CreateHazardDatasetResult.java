/*
 * Builds a colour-ramped grid coverage from the supplied raster over a WGS84 box given by the
 * min/max bounds, wraps it in a HazardDataset with a style, a generated key and attributes from
 * the scenario earthquake, then adds that dataset to the script environment under resultKey. The
 * setters must be called before execution; hazard must be non-null even when rasterOnly is set,
 * because its magnitude and source location are always read.
 */
package ncsa.maeviz.hazard.ogrescript.tasks;

import java.awt.Color;
import java.awt.image.WritableRaster;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.StyleProvider;
import ncsa.gis.types.DatasetId;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.feature.FeatureType;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;

/**
 * Creates a hazard dataset from the given raster and adds it to the environment
 * under the result key.
 */
public class CreateHazardDatasetResult extends AnalysisBaseTask {
    private String resultKey;
    private String typeName;
    private String typeId;
    private ScenarioEarthquake hazard;
    private String resultName;
    private FeatureType type;
    private WritableRaster raster;
	private double minx;
	private double maxx;
	private double miny;
	private double maxy;
	/**
	 * Either a single hazard type such as "PGA" or a period followed by a type, separated by one
	 * space, such as "0.3 SA"; it also names the coverage.
	 */
	private String displayRaster="Hazard";
	private HazardDataset outputDataset;
	/**
	 * When true, the scenario earthquake is not attached to the dataset, but its magnitude and
	 * location are still written as attributes.
	 */
	private boolean rasterOnly=false;
	
	@SuppressWarnings("deprecation")
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		
		DefaultGeographicCRS crs = DefaultGeographicCRS.WGS84;
		// Envelope2D takes an origin plus width and height, so the spans are max minus min; for
		// example minx -90 and maxx -88 give a width of 2.
		Envelope2D e = new Envelope2D(crs,minx,miny,maxx-minx,maxy-miny);
        try {
        	// These five colours form the ramp for the coverage's single band, from blue at the
        	// low end to red at the high end.
        	Color[] COLORS={Color.BLUE,Color.CYAN,Color.WHITE,Color.YELLOW,Color.RED};
            GridCoverage2D gc2d=FactoryFinder.getGridCoverageFactory(null).create(displayRaster,raster,e,null,null,null,new Color[][]{COLORS},null);
            
			outputDataset = new HazardDataset();
			
			// Setup the grid coverage
			outputDataset.setGridCoverage(gc2d);
			outputDataset.setFriendlyName(this.resultName);
			outputDataset.setTypeId("ncsa.maeviz.hazard.schemas.hazard.v1.0");
			outputDataset.setFeatureGeometryType("Raster");
			
	        DatasetId id=new DatasetId();
	        outputDataset.setDataId(id);
	        // The key is derived from the friendly name set above, which is resultName as given,
	        // even when it is null.
	        id.setKey(DatasetId.generateSemiUniqueKey(outputDataset.getFriendlyName()));
	        outputDataset.setStyle(StyleProvider.createStyle(outputDataset));
	        if(!rasterOnly){
	        	outputDataset.setScenarioEarthquake(hazard);
	        }
	        
	        // Hazard specific details
	        outputDataset.setAttrib("magnitude",Double.toString(hazard.getRuptureParameters().getMagnitude()));
	        outputDataset.setAttrib("longitude",Double.toString(hazard.getSourceSite().getLocation().getX()));
	        outputDataset.setAttrib("latitude",Double.toString(hazard.getSourceSite().getLocation().getY()));
	        outputDataset.setAttrib("hazard",displayRaster);
	        
			// For "1.0 SA" the split gives period "1.0" and type "SA" with units "g"; for "PGA"
			// the period stays "0.0". Any other token count, such as "a b c", takes only the first
			// token as the type, with period "0.0".
			String s[] = displayRaster.split(" ");
			String p = null;
			String period="0.0";
			if(s.length==2){
				p=s[1];
				period=s[0];
			}else{
				p=s[0];
			}
			// This overwrites the full display string written above with just the hazard type
			// token.
			outputDataset.setAttrib("hazard",p);
			outputDataset.setAttrib("units",getUnits(p));
			outputDataset.setAttrib("period",period);
	        
	        // The name is set again here so that a null resultName falls back to "Hazard Result".
	        outputDataset.setFriendlyName((resultName!=null)?resultName:"Hazard Result");
	        
            environment.addEntry(resultKey, outputDataset, true, false);
        } catch (EnvironmentAccessException e1) {
            throw new ScriptExecutionException("Failed to create result dataset", e1);
        }
	}

	/**
	 * Matching ignores case, so "pga" and "PGA" both give "g"; any type not listed yields
	 * "Unknown".
	 */
	private String getUnits(String p) {
		if(p.equalsIgnoreCase("PGA")) {
			return "g";
		}else if(p.equalsIgnoreCase("PGD")) {
			return "m";
		}else if(p.equalsIgnoreCase("PGV")) {
			return "cm/s";
		}else if(p.equalsIgnoreCase("SA")) {
			return "g";
		}else if(p.equalsIgnoreCase("SD")) {
			return "cm";
		}else if(p.equalsIgnoreCase("SV")) {
			return "cm/s";
		}
		return "Unknown";
	}
    
    public String getResultKey() {
		return resultKey;
	}

	public void setResultKey(String resultKey) {
		this.resultKey = resultKey;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public FeatureType getType() {
		return type;
	}

	public void setType(FeatureType type) {
		this.type = type;
	}

	public WritableRaster getRaster() {
		return raster;
	}

	public void setRaster(WritableRaster raster) {
		this.raster = raster;
	}

	public HazardDataset getOutputDataset() {
		return outputDataset;
	}

	public void setOutputDataset(HazardDataset outputDataset) {
		this.outputDataset = outputDataset;
	}


	public double getMinx() {
		return minx;
	}

	public void setMinx(double minx) {
		this.minx = minx;
	}

	public double getMaxx() {
		return maxx;
	}

	public void setMaxx(double maxx) {
		this.maxx = maxx;
	}

	public double getMiny() {
		return miny;
	}

	public void setMiny(double miny) {
		this.miny = miny;
	}

	public double getMaxy() {
		return maxy;
	}

	public void setMaxy(double maxy) {
		this.maxy = maxy;
	}

	public String getDisplayRaster() {
		return displayRaster;
	}

	public void setDisplayRaster(String displayRaster) {
		this.displayRaster = displayRaster;
	}

	public ScenarioEarthquake getHazard() {
		return hazard;
	}

	public void setHazard(ScenarioEarthquake hazard) {
		this.hazard = hazard;
	}

	public void setRasteronly(boolean value) {
		this.rasterOnly=value;
	}
   
}

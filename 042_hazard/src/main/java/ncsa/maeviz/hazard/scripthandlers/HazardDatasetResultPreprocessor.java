package ncsa.maeviz.hazard.scripthandlers;

import ncsa.analysis.extensionpoints.ResultPreprocessingHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.utils.AnalysisUtils;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Emits the script that defines the scenario earthquake from the analysis parameters and datasets,
 * then creates a writable raster only when one is to be displayed.
 */
public class HazardDatasetResultPreprocessor extends ResultPreprocessingHandler 
{

	
	/* (non-Javadoc)
	 * @see ncsa.analysis.extensionpoints.ResultPreprocessingHandler#createResultPreprocessingElements(org.dom4j.Element, ncsa.analysis.types.OutputDescription)
	 */
	@Override
	public void createResultPreprocessingElements(Element parent, OutputDescription outputDesc) 
	{
		//create the hazard script element here - this sets up all of the required parameters for the hazard task
		DefaultElement hazardElement = new DefaultElement("define-scenario-earthquake");
		
		addParam( hazardElement, "attenuation");
		addParam( hazardElement, "latitude");
		addParam( hazardElement, "longitude");
		addParam( hazardElement, "magnitude");
		addParam( hazardElement, "focaldepth");
		addParam( hazardElement, "dipangle");
		addParam( hazardElement, "azimuthangle");
		addParam( hazardElement, "rakeangle");
		addParam( hazardElement, "coseismicdepth");
		addParam( hazardElement, "seismogenicdepth");
		addParam( hazardElement, "shearwavedepth");
		addParam( hazardElement, "defaultSiteClass");
		
		addParam( hazardElement, "displayRaster");
		addParam( hazardElement, "gridspacing");
		addParam( hazardElement, "miny");
		addParam( hazardElement, "minx");
		addParam( hazardElement, "maxy");
		addParam( hazardElement, "maxx");
		
	
		addParam( hazardElement, "faulttype");
		addParam( hazardElement, "faulttypemap");
		addParam( hazardElement, "standarddeviation");
		addParam( hazardElement, "embaymentattenuation");
		addParam( hazardElement, "spectrummethod");
		addParam( hazardElement, "soilFactorMethod");
		// Datasets go through addDataset, which passes no prefix to variableize, unlike the
		// "param" prefix used for the plain parameters above.
		addDataset( hazardElement, "soilgeology");
		addDataset( hazardElement, "siteClassMap");
		addDataset( hazardElement, "elevationslopemap");
		addDataset( hazardElement, "shortPeriodSiteFactors");
		addDataset( hazardElement, "longPeriodSiteFactors");
		addDataset( hazardElement, "soilDepthRaster");
		
			
		// This attribute uses the "map" prefix, unlike the parameter attributes, which use
		// "param".
		hazardElement.addAttribute("parameterInputMap", AnalysisUtils.variableize("map", "parameterInputMap"));
		// The scenario element is added before the raster block, so the earthquake is defined
		// before any raster is created.
		parent.add(hazardElement);
		
		
		// Create raster if needed
		Element ifCreateRaster = new DefaultElement("if");
		parent.add(ifCreateRaster);
		Element notNoneNode = new DefaultElement("not");
		ifCreateRaster.add(notNoneNode);
		
		// The raster is created only when displayRaster is not "(None)", compared ignoring case.
		Element noneCheck = new DefaultElement("equals-ignore-case");
		noneCheck.addAttribute("first", "${displayRaster}");
		noneCheck.addAttribute("second", "(None)");
		notNoneNode.add(noneCheck);
		
		Element createRastElement = new DefaultElement("create-writable-raster");
		// HazardIterationHandler and HazardResultCreationHandler read the raster from
		// "hazard.raster" and the coverage from "hazard.coverage", so these keys must stay in step
		// with them.
		createRastElement.addAttribute("raster-key", "hazard.raster");
		createRastElement.addAttribute("coverage-key", "hazard.coverage");
		addParam(createRastElement, "minx");
		addParam(createRastElement, "miny");
		addParam(createRastElement, "maxx");
		addParam(createRastElement, "maxy");
		addParam(createRastElement, "gridspacing");
		ifCreateRaster.add(createRastElement);	
		
		
	}

	/**
	 * adds a parameter variable based on name value
	 * 
	 * @param task the task to add the variable to
	 * @param name the variable name
	 */
	private void addParam(Element task, String name) {
		
		task.addAttribute(name, AnalysisUtils.variableize("param", name));
	}
	
	/**
	 * adds a dataset variable based on name value
	 * 
	 * @param task the task to add the variable to
	 * @param name the variable name
	 */
	private void addDataset(Element task, String name) 
	{
		task.addAttribute(name, AnalysisUtils.variableize(null, name));
	}

}

package ncsa.maeviz.hazard.scripthandlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.gis.handlers.SimpleRasterIterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.utils.AnalysisUtils;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Loops over every cell of the hazard raster and emits one hazard-task per cell.
 */
public class HazardIterationHandler extends SimpleRasterIterationHandler 
{

	public void wrappedCreateIterationElements(Element parent, AnalysisNode node) throws HandlerException {
	
		//get the feature list
		parent.add( createFeatureList( node ) );
		
		// Both extent values are lowered by one (stride -1) before the loops below read them as
		// their "to" bounds. These increments must come after get-raster-extent and before the
		// loop.
		Element xIncrementElement = new DefaultElement("increment");
		xIncrementElement.addAttribute("var", "raster.extent.width");
		xIncrementElement.addAttribute("stride", "-1");
		parent.add(xIncrementElement);
		
		Element yIncrementElement = new DefaultElement("increment");
		yIncrementElement.addAttribute("var", "raster.extent.height");
		yIncrementElement.addAttribute("stride", "-1");
		parent.add(yIncrementElement);
		
		
		//iterate over rasters
		parent.add(createIterator(node));
	}

	/**
	 * Creates the feature list extraction statement
	 * 
	 * @param node the current node
	 * @return the feature list statement
	 */
	private Element createFeatureList(AnalysisNode node) {
		// Reads the extent of the raster stored under "hazard.raster", the key the preprocessor's
		// create-writable-raster step writes to.
		Element element = new DefaultElement("get-raster-extent");
		element.addAttribute("writable-raster", AnalysisUtils.variableize(null, "hazard.raster"));
		return element;
	}

	
	/**
	 * Creates an iterator that loops over all raster points and runs the hazard task on each point.
	 * 
	 * @param node the current node
	 * @return the iterator element
	 * @throws HandlerException 
	 */
	private Element createIterator(AnalysisNode node) throws HandlerException 
	{

		
		// Do the iterator
		Element forX = new DefaultElement("for");
		forX.addAttribute("var", "x");
		forX.addAttribute("from", "0");
		forX.addAttribute("to", "${raster.extent.width}");
		
		// y is nested inside x, so every column visits every row.
		Element forY = forX.addElement("for");
		forY.addAttribute("var", "y");
		forY.addAttribute("from", "0");
		forY.addAttribute("to", "${raster.extent.height}");
		
		// The point is declared inside the inner loop, so each hazard-task sees the current x,y
		// cell.
		Element declareElement = forY.addElement("declare");
		declareElement.addAttribute("name", "point");
		Element pointElement = declareElement.addElement("raster-point");
		pointElement.addAttribute("x", "${x}");
		pointElement.addAttribute("y", "${y}");
		
		//create the hazard task inside the inner loop
		createAnalysisElements(forY, node);
	
		
		return forX;
	}
	
	/**
	 * Each task writes into the shared hazard.raster and coverage. The analysis-id ties the task
	 * to this node.
	 */
	private void createAnalysisElements(Element parent, AnalysisNode node) 
	{
		DefaultElement hazardTaskElement = new DefaultElement("hazard-task");
		hazardTaskElement.addAttribute("point", "${point}");
		hazardTaskElement.addAttribute("outputRaster", AnalysisUtils.variableize(null, "hazard.raster"));
		hazardTaskElement.addAttribute("hazard", AnalysisUtils.variableize(null, "hazard.hazardObj"));
		hazardTaskElement.addAttribute("grid-coverage", AnalysisUtils.variableize(null, "hazard.coverage"));
		AnalysisUtils.addParam(hazardTaskElement, "minx");
		AnalysisUtils.addParam(hazardTaskElement, "maxy");
		AnalysisUtils.addParam(hazardTaskElement, "gridspacing");
		AnalysisUtils.addParam(hazardTaskElement, "displayRaster");
		hazardTaskElement.addAttribute("analysis-id", node.getUniqueId());
		
		parent.add(hazardTaskElement);

	}
}

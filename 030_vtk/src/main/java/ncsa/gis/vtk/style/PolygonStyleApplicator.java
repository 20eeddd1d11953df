package ncsa.gis.vtk.style;

import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.exceptions.StyleApplicationException;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.vtk.VTKStyleApplicator;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.filter.AttributeExpression;
import org.geotools.filter.CompareFilter;
import org.geotools.filter.CompareFilterImpl;
import org.geotools.filter.FilterFactoryFinder;
import org.geotools.filter.IllegalFilterException;
import org.geotools.filter.LogicFilter;
import org.geotools.filter.LogicFilterImpl;
import org.geotools.filter.function.Collection_MaxFunction;
import org.geotools.filter.function.Collection_MinFunction;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.geotools.styling.Symbolizer;
import org.opengis.filter.Filter;

import vtk.vtkActor;
import vtk.vtkCleanPolyData;
import vtk.vtkGeometryFilter;
import vtk.vtkIntArray;
import vtk.vtkLODActor;
import vtk.vtkLookupTable;
import vtk.vtkPolyDataMapper;
import vtk.vtkPropAssembly;
import vtk.vtkPropCollection;
import vtk.vtkTriangleFilter;
import vtk.vtkUnstructuredGrid;

/**
 * Styles a polygon layer's prop assembly from an SLD style. The first part of the assembly is
 * taken as the fill actor and the second as the stroke actor.
 */
public class PolygonStyleApplicator extends VTKStyleApplicator{
	
	private final Logger logger = Logger.getLogger(this.getClass());

	public void applyStyle(Style style, FeatureCollection collection) throws StyleApplicationException {
		FeatureTypeStyle[] featTypeStyles = style.getFeatureTypeStyles();
		logger.debug("How many FetureTypeStyles: "+featTypeStyles.length);
		
		
		// Only the first FeatureTypeStyle is read.
		Rule[] rules = featTypeStyles[0].getRules(); //TODO need to add logic to handle multiple featureTypeStyles
		logger.debug("rules.length: "+rules.length);
		
		//TODO catalog these rules based on the applied symbolizers
		List<Rule> polygonRules = new LinkedList<Rule>();
						
		for (int i = 0; i < rules.length; i++) {
			boolean found = false;
			Symbolizer[] symbolizers = rules[i].getSymbolizers();
			//Create separate rules for each symbolizer
			for(Symbolizer symb : symbolizers){
				if(symb instanceof PolygonSymbolizer){
					// Replaces this rule's symbolizer array in place, so the caller's Style is
					// changed. If a rule has several polygon symbolizers, the last one is kept.
					rules[i].setSymbolizers(new Symbolizer[]{symb});
					found = true;					
				}					
			}			
			if(found){
				polygonRules.add(rules[i]);				
			}
			found = false;
		}
		
		// One polygon rule gives flat colors with no filter evaluation. Several give per-cell
		// colors through a lookup table. With none, only a log entry is written.
		if(polygonRules.size() == 1){ //only a single symobolizer
			PolygonSymbolizer psymb = (PolygonSymbolizer)polygonRules.get(0).getSymbolizers()[0];
			this.handlePolygonSymbolizer(psymb);
		}else if(polygonRules.size() > 1){
			Rule[] ruleArr = polygonRules.toArray(new Rule[polygonRules.size()]);
			this.applyComplexRules(collection, ruleArr);
			
		}else{
			logger.error(rules);
		}
		
		
	}
	
	/**
	 * Applies one symbolizer's fill and stroke directly to the actors. Unparseable opacities stay
	 * at 1.
	 */
	private void handlePolygonSymbolizer(PolygonSymbolizer symb){
		double fillOpacity = 1;
		double strokeOpacity = 1;
		double strokeWidth = 0;
		double[] fillColor = new double[0], strokeColor = new double[0];
		

		//Fill symbolizer
		fillColor = UIUtils.hex2RGB(symb.getFill().getColor().toString());
		String fillOpStr = symb.getFill().getOpacity().toString();
		try{
			fillOpacity = Double.parseDouble(fillOpStr);
		}catch(NumberFormatException ex){
			logger.debug(ex);
		}
		
		

		//Fill Symbolizer
		vtkPropCollection props = ((vtkPropAssembly)this.actor).GetParts();
		// Restarts traversal so GetNextProp returns the fill part first and the stroke part
		// second.
		props.InitTraversal();
		vtkLODActor fillActor = (vtkLODActor)props.GetNextProp();
		
		fillActor.GetProperty().SetColor(fillColor);
		fillActor.GetProperty().SetOpacity(fillOpacity); 
		// Scalar coloring is turned off so the property color shows instead of any cell scalars
		// set by the multi-rule path.
		fillActor.GetMapper().ScalarVisibilityOff();

		
		//Stroke Symbolizer
		fillColor = new double[0]; //cleared the fillColor from the last assignment
		strokeColor = UIUtils.hex2RGB(symb.getStroke().getColor().toString());
		String strokeOpStr = symb.getStroke().getOpacity().toString();
		try{
			strokeOpacity = Double.parseDouble(strokeOpStr);
			// This parse shares a try with the opacity parse, so a bad opacity leaves the width at
			// 0.
			strokeWidth = Double.parseDouble(symb.getStroke().getWidth().toString());
		}catch(NumberFormatException ex){
			logger.debug(ex);
		}
		

				
		vtkActor strokeActor = (vtkActor)props.GetNextProp();

		strokeActor.GetProperty().SetColor(strokeColor);
		strokeActor.GetProperty().SetOpacity(strokeOpacity);
		strokeActor.GetProperty().SetLineWidth(strokeWidth);

		
	}
	
	/**
	 * Walks back from the mapper through triangle, clean and geometry filters to the unstructured
	 * grid. The casts require exactly this pipeline. Returns false when the filtered attribute is
	 * not in the schema or a rule gives no range.
	 */
	protected boolean applyComplexRules(FeatureCollection collection, Rule[] rules) throws StyleApplicationException{
		vtkPropCollection props = ((vtkPropAssembly)this.actor).GetParts();
		props.InitTraversal();
		vtkLODActor fillActor = (vtkLODActor)props.GetNextProp();
		vtkPolyDataMapper mapper = (vtkPolyDataMapper)fillActor.GetMapper();
		vtkTriangleFilter trianglefilter = (vtkTriangleFilter)mapper.GetInputConnection(0, 0).GetProducer();
		vtkCleanPolyData cleandata = (vtkCleanPolyData)trianglefilter.GetInputConnection(0, 0).GetProducer();
		vtkGeometryFilter geoFilter = (vtkGeometryFilter)cleandata.GetInputConnection(0, 0).GetProducer();
		vtkUnstructuredGrid input = (vtkUnstructuredGrid)geoFilter.GetInput();
		
		List ruleNums = new LinkedList();
		int propTargetIndex = -1;
		String attribute_label = "";
		Iterator it = collection.iterator();
		try{
			// Only the first feature and the first rule's comparison are used to find the target
			// attribute.
			Feature f = (Feature)it.next(); //getting a feature
			Filter filter = rules[0].getFilter();
			CompareFilter cmpFilter = null;
			//TODO most likely will need to handle AND logic as well.
			if(filter instanceof LogicFilterImpl){
				LogicFilter logFilter = (LogicFilter)filter;
				Iterator filterIt = logFilter.getFilterIterator();
				// For a logic filter, only its first child names the attribute.
				cmpFilter = (CompareFilter)filterIt.next();			
								
			}else if(filter instanceof CompareFilterImpl){
				cmpFilter = (CompareFilter)filter;
			}
			
			if(cmpFilter == null){
				logger.warn("First rule has no comparison filter to identify the target attribute.");
				return false;
			}
			attribute_label = cmpFilter.getLeftValue().toString();													
			for(int j = 0; j < f.getNumberOfAttributes(); j++){
				String featname = f.getFeatureType().getAttributeType(j).getName();
				// Case-insensitive match. The label is replaced by the schema's exact name so the
				// min/max expression resolves. The last match wins.
				if(attribute_label.equalsIgnoreCase(featname)){
					propTargetIndex = j;
					attribute_label = featname;
				}		
			}
			//all the hoops to to identify the target attribute for styling should done.
			
			
		}finally{
			// Closes the iterator so the collection can release the resources held for it.
			collection.close(it);
		}
		
		String min = "", max = "";
		if(propTargetIndex != -1){		
				
			AttributeExpression attExpr = FilterFactoryFinder.createFilterFactory().createAttributeExpression(attribute_label);
			try{
				// Min and max become the open ends of single-comparison rules.
				min = Collection_MinFunction.calculateMin(collection, attExpr).toString();
				max = Collection_MaxFunction.calculateMax(collection, attExpr).toString();				
				
			}catch(IllegalFilterException ex){
				ex.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			
			String atributeName = null;
			List attributeValues = new LinkedList();
			
			//iterate to the attribtues threashhold ranges
			Iterator colIt = collection.iterator();
			int featCount = 0;
			try{
				while(colIt.hasNext()){
					Feature f = (Feature)colIt.next(); //getting a feature
					if(atributeName == null){
						atributeName = f.getFeatureType().getAttributeType(propTargetIndex).getName();
					}
					Object[] attributes = new Object[f.getNumberOfAttributes()];
					attributes = f.getAttributes(attributes); //peel out the attributes
					//retrieve each geometry andto check for "validness"
					MultiPolygon multiPolygon = (MultiPolygon)attributes[0];
					// One value is added per valid polygon part, not per feature. A feature with
					// three valid parts contributes its attribute three times, and invalid parts
					// contribute nothing.
					for(int h = 0; h < multiPolygon.getNumGeometries(); h++){
						Polygon part = (Polygon)multiPolygon.getGeometryN(h);
						boolean valid = part.isValid();
						if(valid){
							attributeValues.add(attributes[propTargetIndex]);	
							featCount++;
						}	
					}								
				}
			}finally{
				collection.close(colIt);
			}
			
			vtkLookupTable lut = new vtkLookupTable();
			// One table entry per rule. Entry i holds rule i's fill color and opacity.
			lut.SetNumberOfTableValues(rules.length);
			double[] color = new double[0];
			//set the color and transparency levels per style rule		
			List intervals = new LinkedList();
			for(int i = 0; i < rules.length; i++){			
				Symbolizer[] symbolizers = rules[i].getSymbolizers();
				
				//can be one of four compare types "<",">", "<=",">=
				//TODO could deal with AND here as well
				Filter filter = rules[i].getFilter();				
				double[] range = null;
				String rangeLowerLimit = null;
				String rangeHigherLimit = null;
				// Both children are read, and each is classed as an upper (< or <=) or lower (> or
				// >=) limit. So x >= 10 AND x < 20 gives [10,20].
				if(filter instanceof LogicFilterImpl){
					LogicFilter logFilter = (LogicFilter)filter;
					Iterator filterIt = logFilter.getFilterIterator();
					CompareFilter cfilter = (CompareFilter)filterIt.next();
					//check for high level limit
					if(cfilter.getFilterType() == CompareFilter.COMPARE_LESS_THAN
							|| cfilter.getFilterType() == CompareFilter.COMPARE_LESS_THAN_EQUAL){
						rangeHigherLimit = cfilter.getRightValue().toString();				
					}
					//check for low level limit
					if(cfilter.getFilterType() == CompareFilter.COMPARE_GREATER_THAN
							|| cfilter.getFilterType() == CompareFilter.COMPARE_GREATER_THAN_EQUAL){
						rangeLowerLimit = cfilter.getRightValue().toString();				
					}
					cfilter = (CompareFilter)filterIt.next();
					//check for high level limit
					if(cfilter.getFilterType() == CompareFilter.COMPARE_LESS_THAN
							|| cfilter.getFilterType() == CompareFilter.COMPARE_LESS_THAN_EQUAL){
						rangeHigherLimit = cfilter.getRightValue().toString();				
					}
					//check for low level limit
					if(cfilter.getFilterType() == CompareFilter.COMPARE_GREATER_THAN
							|| cfilter.getFilterType() == CompareFilter.COMPARE_GREATER_THAN_EQUAL){
						rangeLowerLimit = cfilter.getRightValue().toString();				
					}
					
				}else if(filter instanceof CompareFilterImpl){
					CompareFilter cfilter = (CompareFilter)filter;

					if(cfilter.getFilterType() == CompareFilter.COMPARE_LESS_THAN
							|| cfilter.getFilterType() == CompareFilter.COMPARE_LESS_THAN_EQUAL){
						rangeLowerLimit = min;
						rangeHigherLimit =cfilter.getRightValue().toString();				
					}
					if(cfilter.getFilterType() == CompareFilter.COMPARE_GREATER_THAN
							|| cfilter.getFilterType() == CompareFilter.COMPARE_GREATER_THAN_EQUAL){						
						rangeLowerLimit =cfilter.getRightValue().toString();				
						rangeHigherLimit = max;
					}	
					
								
				}
				
				if(rangeLowerLimit == null || rangeHigherLimit == null){
					logger.warn("Unsupported comparison in rule " + i + "; cannot determine its range.");
					return false;
				}
				range = new double[2];
				range[0] = Double.parseDouble(rangeLowerLimit);
				range[1] = Double.parseDouble(rangeHigherLimit);
				intervals.add(range);
				//TODO verify that range is legit and present for each rule

																							
				for(int j = 0; j < symbolizers.length; j++){
					PolygonSymbolizer sym = (PolygonSymbolizer)symbolizers[j];
					color = UIUtils.hex2RGB(sym.getFill().getColor().toString());
					String colorOpacityStr = sym.getFill().getOpacity().toString();
					double colorOpacity = 1;
					try{
						colorOpacity = Double.parseDouble(colorOpacityStr);
					}catch(NumberFormatException ex){
						logger.debug(ex);
					}
					lut.SetRampToLinear();
					lut.SetTableValue(i, color[0], color[1], 
							color[2], colorOpacity);
				}						
				
			}
			
 
			//assing the range values per row in the Featurecollection
			vtkIntArray range = new vtkIntArray();
			range.SetName(atributeName);
			
			
			int[] values = new int[attributeValues.size()];		
			int target = 0;

			// The first value's type decides the conversion for all values. For any other type the
			// array gets no data, but it is still set as the cell scalars.
			if(attributeValues.get(0) instanceof Integer){
				logger.debug("created integer array");
				for(int i = 0; i < values.length; i++){
					// Maps each value to its rule index through the double version of
					// checkInterval.
					target = this.checkInterval((double)((Integer)attributeValues.get(i)).intValue(), intervals);
					values[i] = target;
				}
				range.SetJavaArray(values);
			}else if(attributeValues.get(0) instanceof Long){
				logger.debug("created long array");
				for(int i = 0; i < values.length; i++){
					target = this.checkInterval((double)((Long)attributeValues.get(i)).longValue(), intervals);
					values[i] = target;
				}
				range.SetJavaArray(values);
			}else if(attributeValues.get(0) instanceof Double){
				logger.debug("created double array");
				for(int i = 0; i < values.length; i++){
					target = this.checkInterval(((Double)attributeValues.get(i)).doubleValue(), intervals);
					values[i] = target;
				}
				range.SetJavaArray(values);
			}else if(attributeValues.get(0) instanceof Float){
				logger.debug("created float array");
				for(int i = 0; i < values.length; i++){
					target = this.checkInterval((double)((Float)attributeValues.get(i)).floatValue(), intervals);
					values[i] = target;
				}
				range.SetJavaArray(values);
			}else{
				logger.debug("could not figure out data type");
				logger.debug("data type: " + attributeValues.get(0).getClass().toString());
			}

			input.GetCellData().SetScalars(range);
			int[] rangeValue = new int[2];
			rangeValue[0] = 0;
			// Scalar range 0..rules-1 lines up with the table size, so index i picks entry i. With
			// 4 rules the range is [0,3], and scalar 2 picks entry 2.
			rangeValue[1] = rules.length - 1;
			logger.debug("*******************" + "scalar range: " + rangeValue[0]);
			logger.debug("*********************" + "scalar range: " + rangeValue[1]);
			

			lut.Build();
			//applying to the maper thhe color ranges
			mapper.ScalarVisibilityOn();
			mapper.SetColorModeToMapScalars();
			// Cell data is used so that each polygon cell takes its own rule index.
			mapper.SetScalarModeToUseCellData();
			mapper.SetScalarRange(rangeValue[0], rangeValue[1]);
			mapper.SetLookupTable(lut);
			

			
			
			//repeat the steps for the stroked symbolizer
			PolygonSymbolizer sym = (PolygonSymbolizer)rules[0].getSymbolizers()[0];
			
		
					
			//setting the Fill symbolizer
			double opacity = Double.parseDouble(sym.getFill().getOpacity().toString());
			// Actor-wide opacity and the whole stroke style come from the first rule's symbolizer
			// only.
			fillActor.GetProperty().SetOpacity(opacity);
			
			double strokeOpacity = 1;
			double strokeWidth = 0;
			double[] strokeColor = new double[0];
			

			//Stroke Symbolizer
			strokeColor = UIUtils.hex2RGB(sym.getStroke().getColor().toString());
			
			try{
				strokeOpacity = Double.parseDouble(sym.getStroke().getOpacity().toString());
				strokeWidth = Double.parseDouble(sym.getStroke().getWidth().toString());
			}catch(NumberFormatException ex){
				logger.debug(ex);
			}

					
			// Continues the same traversal: the second part is the stroke actor.
			vtkActor strokeActor = (vtkActor)props.GetNextProp();

			strokeActor.GetProperty().SetColor(strokeColor);
			strokeActor.GetProperty().SetOpacity(strokeOpacity);
			strokeActor.GetProperty().SetLineWidth(strokeWidth);
			return true;
		}else{
			logger.warn("Attribute not found to apply style too.");
			return false;
		}
		
		
	}
		
	/**
	 * Returns the index of the first interval holding val. Intervals are low-inclusive and
	 * high-exclusive, except the last, which is closed so the collection max still matches. With
	 * [0,10],[10,20]: 10 gives 1, 20 gives 1, and 25 matches nothing, which returns the default 0.
	 */
	public int checkInterval(double val, List<double[]> intervals){
		int target = 0;
		
		for(int i = 0; i < intervals.size(); i++){
			double[] interval = intervals.get(i);
			// destinguish between the last interval to fix the "gap effect" for set values intervals
			boolean isLast = false;
			if((intervals.size()-1) == i){ 
				isLast = true;
			}
			
			if(isLast){
				//low inclusive
				if(val >= interval[0] && val <= interval[1]){
					target = i;
					break;
				}					
			}else{
				//low inclusive				
				if(val >= interval[0] && val < interval[1]){
					target = i;
					break;
				}
			}
		}
		//TODO handle when target dies not get set due to bad data/range values
		return target;
	}
	
	/**
	 * Same interval rule as the double version.
	 */
	public int checkInterval(int val, List<int[]> intervals){
		int target = 0;
		
		for(int i = 0; i < intervals.size(); i++){
			int[] interval = intervals.get(i);
			// destinguish between the last interval to fix the "gap effect" for set values intervals
			boolean isLast = false;
			if((intervals.size()-1) == i){ 
				isLast = true;
			}
			
			if(isLast){
				//low inclusive
				if(val >= interval[0] && val <= interval[1]){
					target = i;
					break;
				}					
			}else{
				//low inclusive				
				if(val >= interval[0] && val < interval[1]){
					target = i;
					break;
				}
			}
		}
		//TODO handle when target dies not get set due to bad data/range values
		return target;
	}
	
	/**
	 * Same interval rule as the double version.
	 */
	public int checkInterval(long val, List<long[]> intervals){
		int target = 0;
		
		for(int i = 0; i < intervals.size(); i++){
			long[] interval = intervals.get(i);
			// destinguish between the last interval to fix the "gap effect" for set values intervals
			boolean isLast = false;
			if((intervals.size()-1) == i){ 
				isLast = true;
			}
			
			if(isLast){
				//low inclusive
				if(val >= interval[0] && val <= interval[1]){
					target = i;
					break;
				}					
			}else{
				//low inclusive				
				if(val >= interval[0] && val < interval[1]){
					target = i;
					break;
				}
			}
		}
		//TODO handle when target dies not get set due to bad data/range values
		return target;
	}
	
	
	
	/**
	 * Same interval rule as the double version.
	 */
	public int checkInterval(float val, List<float[]> intervals){
		int target = 0;
		
		for(int i = 0; i < intervals.size(); i++){
			float[] interval = intervals.get(i);
			// destinguish between the last interval to fix the "gap effect" for set values intervals
			boolean isLast = false;
			if((intervals.size() - 1) == i){ 
				isLast = true;
			}
			
			if(isLast){
				//low inclusive
				if(val >= interval[0] && val <= interval[1]){
					target = i;
					break;
				}					
			}else{
				//low inclusive				
				if(val >= interval[0] && val < interval[1]){
					target = i;
					break;
				}
			}
		}
		//TODO handle when target dies not get set due to bad data/range values
		return target;
	}
}

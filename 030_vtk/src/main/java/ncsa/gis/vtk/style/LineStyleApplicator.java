package ncsa.gis.vtk.style;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;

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
import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryFinder;
import org.geotools.filter.IllegalFilterException;
import org.geotools.filter.LogicFilter;
import org.geotools.filter.LogicFilterImpl;
import org.geotools.filter.function.Collection_MaxFunction;
import org.geotools.filter.function.Collection_MinFunction;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.geotools.styling.Symbolizer;
import org.opengis.filter.Filter;

import vtk.vtkCleanPolyData;
import vtk.vtkGeometryFilter;
import vtk.vtkIntArray;
import vtk.vtkLODActor;
import vtk.vtkLookupTable;
import vtk.vtkPolyDataMapper;
import vtk.vtkTubeFilter;
import vtk.vtkUnstructuredGrid;

/**
 * Applies the line rules of a Style to a VTK line actor, either as one uniform color or as a
 * lookup table keyed by rule intervals. The 3D setting and tube radius carry over between calls on
 * the same instance.
 */
public class LineStyleApplicator extends VTKStyleApplicator {

	private final Logger logger = Logger.getLogger(this.getClass());

	private boolean _3d = false;
	private double scalingFactor = 0.0005;

	@Override
	public void applyStyle(Style style, FeatureCollection fc) throws StyleApplicationException {
		
		FeatureTypeStyle[] ftsArray = style.getFeatureTypeStyles();
		logger.debug("How many FetureTypeStyles: " + ftsArray.length);
		// Only the first FeatureTypeStyle is used. An empty array throws here.
		FeatureTypeStyle fts = ftsArray[0];
		Rule rule[] = fts.getRules();

		//check to see if we are 3d
		String semantics[] = fts.getSemanticTypeIdentifiers();
		for(String s : semantics) {
			// Identifiers of the form "maeviz-3DTube:<radius>" switch on tube rendering, and the
			// text after the first colon becomes the tube radius. An identifier without a colon
			// throws ArrayIndexOutOfBoundsException here.
			if(s.startsWith("maeviz-3DTube")) {
				this._3d = true;
				scalingFactor = Double.parseDouble(s.split(":")[1]);
			}
		}
		
		
		// check for complex rules
		List<Rule> lineRules = new LinkedList<Rule>();
		boolean isLine = false;

		// loop through the rules
		for (int i = 0; i < rule.length; i++) {
			// look for lines
			for (Symbolizer s : rule[i].getSymbolizers()) {
				if (s instanceof LineSymbolizer) {
					Symbolizer[] lineSymbolizer = { s };
					// Each matching rule's symbolizers are replaced by a single LineSymbolizer,
					// which changes the Style passed in. If a rule has several, the last one wins.
					// Later code relies on getSymbolizers()[0] being a LineSymbolizer.
					rule[i].setSymbolizers(lineSymbolizer);
					isLine = true;
				}
			}
			if (isLine) {
				lineRules.add(rule[i]);
			}
			// Reset so each rule is judged on its own symbolizers.
			isLine = false;
		}// end rules loop

		// A single line rule gives one uniform color and needs no attribute lookup.
		if (lineRules.size() == 1) { //only one rule left
			handleLineSymbolizer((LineSymbolizer)(lineRules.get(0).getSymbolizers()[0])); 
		} else if (lineRules.size() > 1) { //several rules that need complex code
			Rule[] cleanLineRules = lineRules.toArray(new Rule[lineRules.size()]);
			applyComplexRules(fc, cleanLineRules);
		} else {
			// No rule had a LineSymbolizer, so nothing is styled.
			logger.error(rule);
		}
		
	}
	

private void handleLineSymbolizer(LineSymbolizer lineSymbolizer) {
	
	double[] pointsColorOpacity = {}; 
	double lineWidth = 0;
	double lineOpacity = 1;
	
	//get the color and opacity
	String mae_hex_color = lineSymbolizer.getStroke().getColor().toString();
	double mae_color[] = UIUtils.hex2RGB(mae_hex_color);
	String width = lineSymbolizer.getStroke().getWidth().toString();
	lineWidth = Double.parseDouble(width);
	String lineOpac = lineSymbolizer.getStroke().getOpacity().toString();
	
	try {
		// A non-numeric opacity keeps the default of 1.
		lineOpacity = Double.parseDouble(lineOpac);
	} catch(NumberFormatException nfe) {
		logger.debug(nfe);
	}
	
	// Switches the mapper input between the tube and the cleaned lines before the actor properties
	// are set.
	if(_3d) {
		draw3DLine();
	} else {
		draw2DLine();
	}

	// The actor must be a vtkLODActor or the cast throws.
	vtkLODActor lines = (vtkLODActor)(this.actor);
	
	lines.GetProperty().SetColor(mae_color);
	lines.GetProperty().SetLineWidth(lineWidth);
	lines.GetProperty().SetOpacity(lineOpacity);
	
}	



	/**
	 * Colors each line by the rule interval its attribute value falls in. Returns false when the
	 * filter attribute is not a feature attribute or a rule gives no range.
	 */
	protected boolean applyComplexRules(FeatureCollection fc, Rule[] rule) {

		vtkLODActor linesActor = (vtkLODActor)(this.actor);
		vtkPolyDataMapper linesMapper = (vtkPolyDataMapper)(linesActor.GetMapper());

		// grab the polydata
		vtkCleanPolyData linesCleaner = null;
		// The casts assume the chain grid, vtkGeometryFilter, vtkCleanPolyData, optional
		// vtkTubeFilter, mapper. In 2D mode the tube is bypassed so the mapper reads the cleaned
		// lines directly.
		if(linesMapper.GetInputConnection(0,0).GetProducer() instanceof vtkTubeFilter) {
			vtkTubeFilter tube = (vtkTubeFilter)(linesMapper.GetInputConnection(0,0).GetProducer());
			linesCleaner = (vtkCleanPolyData)(tube.GetInputConnection(0,0).GetProducer()); 
			if(!this._3d) {
				linesMapper.RemoveAllInputs();
				linesMapper.SetInputConnection(linesCleaner.GetOutputPort());
			}
		} else {
			linesCleaner = (vtkCleanPolyData)(linesMapper.GetInputConnection(0,0).GetProducer());
		}
		vtkGeometryFilter linesConverter = (vtkGeometryFilter)(linesCleaner.GetInputConnection(0,0).GetProducer());
		vtkUnstructuredGrid lineGrid = (vtkUnstructuredGrid)(linesConverter.GetInput());

		// one attribute value per line cell
		Object[] featuresAttArray = new Object[(int) lineGrid.GetNumberOfCells()];
		
		/*
		 * pointCounts holds the point counts of the original line cells.
		 * This is needed when setting colors in 3D. 
		 */
		Integer[] pointCounts = new Integer[(int) lineGrid.GetNumberOfCells()];

		Iterator<?> contitr = fc.iterator();

		int attNum = -1;
		String attName = "";

		try {
			// Only the first feature is used to find the attribute index. An empty collection
			// throws NoSuchElementException here.
			Feature feat = (Feature) contitr.next();
			Filter f = rule[0].getFilter();
			CompareFilter ccf = null;

			if (f instanceof LogicFilterImpl) {
				ccf = (CompareFilter) ((LogicFilter) f).getFilterIterator().next();
			} else if (f instanceof CompareFilterImpl) {
				ccf = (CompareFilter) f;
			}

			if (ccf == null) {
				logger.warn("First rule has no comparison filter to identify the target attribute.");
				return false;
			}
			// The attribute name comes from the left side of the first rule's filter, or of its
			// first child when the filter is a logic filter. Names match case-insensitively, and
			// the last match wins.
			String attribute = ccf.getLeftValue().toString();
			
			for (int j = 0; j < feat.getNumberOfAttributes(); j++) {
				String attName2 = feat.getFeatureType().getAttributeType(j)
						.getName();
				if (attribute.equalsIgnoreCase(attName2)) {
					attNum = j;
					attName = attName2;
				}
			}

		} finally {
			// The iterator is closed even when the attribute lookup throws.
			fc.close(contitr);
		}

		if (attNum != -1) {
			
			String minString = "";
			String maxString = "";
			
			FilterFactory factory = FilterFactoryFinder.createFilterFactory();
		    AttributeExpression attExp = factory
		        .createAttributeExpression(attName);
		    
		    try {
				// The collection min and max close the open end of rules that have a single
				// comparison.
				minString = Collection_MinFunction
				.calculateMin(fc, attExp).toString();
				maxString = Collection_MaxFunction
				.calculateMax(fc, attExp).toString();
			} catch (IllegalFilterException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		    Iterator<?> iterator = fc.iterator();
		    int count = 0;
			String geometryName = null;
			int total = 0;
			
		    try {
		      while (iterator.hasNext()) {
		        // make a feature and set the geometry
		        Feature feature = (Feature) iterator.next();

		        if (geometryName == null) {
		          // The scalar array is named after the type name of attribute 1, taken from the
		          // first feature only.
		          geometryName = feature.getFeatureType().getAttributeType(1)
		              .getName();
		        }

		        // set the geometry and atts
		        Object[] feat = feature.getAttributes(new Object[feature.getNumberOfAttributes()]);
		        // Attribute 0 must be a MultiLineString; otherwise the cast throws.
		        MultiLineString mls = (MultiLineString)feat[0];
		        
		        for (int ii = 0; ii < mls.getNumGeometries(); ii++) {
		        	LineString ls = (LineString) mls.getGeometryN(ii);
		        	
		        	//pointCounts holds the X,Y,Z point set sizes
		        	pointCounts[count] = new Integer(ls.getNumPoints());
		        	
			        featuresAttArray[count] = feat[attNum];
			        
		  			count++;
		        } //end iter mls
		        
		      } //end iter feature collection
		      
		    } finally {
		      fc.close(iterator);
		    }
		    
			//optional code to verify correct size
			logger.debug("TOTAL: " + total);
			logger.debug("grid: " + lineGrid.GetNumberOfPoints());
			
			// We need to re-create the look up table, this time, based on the
			// number of rules
			vtkLookupTable lookup = new vtkLookupTable();
			// One table entry per rule, so rule i is drawn with entry i.
			lookup.SetNumberOfTableValues(rule.length);
			double[] mae_pointsColorOpacity = {};
			// intervals to check the data values against
			List<double[]> intervals = new LinkedList<double[]>();
			for (int i = 0; i < rule.length; i++) {
				Symbolizer[] symbolizers = rule[i].getSymbolizers();
				logger.debug("rule name: " + rule[i].getName());
				logger.debug("rule title: " + rule[i].getTitle());
				logger.debug("filter: " + rule[i].getFilter().toString());
		
				Filter pdf = rule[i].getFilter();
	
				// the rule's filter gives the lower (values[0]) and upper
				// (values[1]) bound of its interval; greater-than filters
				// set the lower bound, less-than filters the upper bound
		        CompareFilter pdifc = null;
		        LogicFilter pdlf = null;
		        String[] values = new String[2];
		                        	
		        if (pdf instanceof LogicFilterImpl) {
		          pdlf = (LogicFilter) pdf;
		          Iterator<Filter> filterIterator = pdlf.getFilterIterator();
		          pdifc = (CompareFilter) filterIterator.next();
		
		          if (pdifc.getFilterType() == CompareFilter.COMPARE_GREATER_THAN
		              || pdifc.getFilterType() == CompareFilter.COMPARE_GREATER_THAN_EQUAL) {
		            values[0] = pdifc.getRightValue().toString();
		          } else if (pdifc.getFilterType() == CompareFilter.COMPARE_LESS_THAN
		              || pdifc.getFilterType() == CompareFilter.COMPARE_LESS_THAN_EQUAL) {
		            values[1] = pdifc.getRightValue().toString();
		          }
		
		          pdifc = (CompareFilter) filterIterator.next();
		          if (pdifc.getFilterType() == CompareFilter.COMPARE_GREATER_THAN
		              || pdifc.getFilterType() == CompareFilter.COMPARE_GREATER_THAN_EQUAL) {
		            values[0] = pdifc.getRightValue().toString();
		          } else if (pdifc.getFilterType() == CompareFilter.COMPARE_LESS_THAN
		              || pdifc.getFilterType() == CompareFilter.COMPARE_LESS_THAN_EQUAL) {
		            values[1] = pdifc.getRightValue().toString();
		          }
		        } else if (pdf instanceof CompareFilterImpl) {
		          pdifc = (CompareFilter) pdf;
		          if (pdifc.getFilterType() == CompareFilter.COMPARE_LESS_THAN
		              || pdifc.getFilterType() == CompareFilter.COMPARE_LESS_THAN_EQUAL) {
		            values[0] = minString;
		            values[1] = pdifc.getRightValue().toString();
		          } else if (pdifc.getFilterType() == CompareFilter.COMPARE_GREATER_THAN
		              || pdifc.getFilterType() == CompareFilter.COMPARE_GREATER_THAN_EQUAL) {
		            values[0] = pdifc.getRightValue().toString();
		            values[1] = maxString;
		          }
		
		        }
		        
				if (values[0] == null || values[1] == null) {
					logger.warn("Unsupported comparison in rule " + i + "; cannot determine its range.");
					return false;
				}
				double[] vals = new double[2];
				vals[0] = Double.parseDouble(values[0]);
				vals[1] = Double.parseDouble(values[1]);
				intervals.add(vals);

				for (Symbolizer s : symbolizers) {
					LineSymbolizer lineSymbolizer = (LineSymbolizer) s;
					
					double mae_opacity = 1;
					double mae_color[] = {};
							
					String hex = lineSymbolizer.getStroke().getColor().toString();
					logger.debug("Hex: " + hex);
					String opacity = lineSymbolizer.getStroke().getOpacity().toString();
					try {
						mae_opacity = Double.parseDouble(opacity);
					} catch (NumberFormatException nfe) {
						logger.debug(nfe);
					}
					mae_opacity = 1;
					mae_color = UIUtils.hex2RGB(hex);
					
					lookup.SetRampToLinear();
					lookup.SetTableValue(i, mae_color[0], mae_color[1],
							mae_color[2], mae_opacity);
					
				}// end for 2
			}// end for 1
			
		    //CREATE A REAL VTK SCALAR LIST!!  Not just a double[]
		    vtkIntArray vtkScalars = new vtkIntArray();
		    
		    //set the VTK scalars to the geometryName
		    vtkScalars.SetName(geometryName);

		    //point scalars carry the interval index of each line point,
		    //they drive the tube radius for 3d lines
		    vtkIntArray vtkPointScalars = new vtkIntArray();
		    vtkPointScalars.SetName("Radius");

		    // The type of the first value decides the branch for every feature. A mixed-type
		    // attribute throws ClassCastException in the loop.
		    Object o = featuresAttArray[0];
		    
		    int[] a = new int[featuresAttArray.length];
		    // Sized by grid point count. The per-line point counts written below must sum to at
		    // most this size.
		    int[] b = new int[(int)lineGrid.GetNumberOfPoints()];
		    int bb = 0;
		    
			if (o instanceof Integer) {
			      logger.debug("created integer array");
			      
			      for (int i = 0; i < a.length; i++) {
			    	  int index = checkInterval(((Integer)featuresAttArray[i]).doubleValue(), intervals);
			    	  a[i] = index;
			    	  //optional code for 3D setColor
			    	  Integer pointNum = pointCounts[i];
			    	  // Every point of a line gets that line's interval index, so the per-point
			    	  // data lines up with the grid points.
			    	  for(int ii = 0; ii < pointNum.intValue(); ii++) {
			    		  b[bb++] = index;
			    	  }
			      }
			      
			      vtkScalars.SetJavaArray(a);
			      //optional code for 3D setColor
			      if(_3d) {
			    	  vtkPointScalars.SetJavaArray(b);
			      }
			      
		    } else if (o instanceof Long) {
		      logger.debug("created long array");
		      for (int i = 0; i < a.length; i++) {
		    	  int index = checkInterval(((Long) featuresAttArray[i]).doubleValue(), intervals);
		    	  //optional code for 3D setColor
			      Integer pointNum = pointCounts[i];
			      for(int ii = 0; ii < pointNum.intValue(); ii++) {
			    	  b[bb++] = index;
			      }
		    	  a[i] = index;		    	  
		      }
		      
		      vtkScalars.SetJavaArray(a);
		      
		      //optional code for 3D setColor
		      if(_3d) {
		    	  vtkPointScalars.SetJavaArray(b);
		      }
		      
		    } else if (o instanceof Double) {
		      logger.debug("created double array");
		      for (int i = 0; i < a.length; i++) {
		    	  int index = checkInterval(((Double) featuresAttArray[i]), intervals);
		    	  a[i] = index;
		    	  //optional code for 3D setColor
			      Integer pointNum = pointCounts[i];
			      for(int ii = 0; ii < pointNum.intValue(); ii++) {
			    	  b[bb++] = index;
			      }
		      }
		      
		      vtkScalars.SetJavaArray(a);
		      
		      //optional code for 3D setColor
		      if(_3d) {
		    	  vtkPointScalars.SetJavaArray(b);
		      }
		      
		    } else if (o instanceof Float) {
		      logger.debug("created float array");
		      for (int i = 0; i < a.length; i++) {
		    	  int index = checkInterval(((Float) featuresAttArray[i]), intervals);
		    	  //optional code for 3D setColor
			      Integer pointNum = pointCounts[i];
			      for(int ii = 0; ii < pointNum.intValue(); ii++) {
			    	  b[bb++] = index;
			      }
		    	  a[i] = index;		    	  
		      }
		      vtkScalars.SetJavaArray(a);
		      //optional code for 3D setColor
		      if(_3d) {
		    	  vtkPointScalars.SetJavaArray(b);
		      }
		    } else {
			      logger.debug("could not figure out data type");
			      logger.debug("data type: " + o.getClass().toString());
			    }
		    
			lineGrid.GetCellData().SetScalars(vtkScalars);
			//optional code for 3D setColor()
			if(_3d) {
				lineGrid.GetPointData().SetScalars(vtkPointScalars);
			}

			// The range matches the table indices. For example, 3 rules give a range of 0 to 2, so
			// index 2 maps to the last table entry.
			int[] scalarRange = { 0, rule.length - 1 };
			logger.debug("*******************scalar range: " + scalarRange[0]);
			logger.debug("*********************scalar range: " + scalarRange[1]);
			lookup.Build();

			linesMapper.ScalarVisibilityOn();
			linesMapper.SetColorModeToMapScalars();
			// Colors come from the per-line cell scalars, not from the point scalars.
			linesMapper.SetScalarModeToUseCellData();
			linesMapper.SetScalarRange(scalarRange[0], scalarRange[1]);
			linesMapper.SetLookupTable(lookup);
			

			/* opacity and width of the first rule are used for all complex rules */
			LineSymbolizer symbolizer = (LineSymbolizer) rule[0].getSymbolizers()[0];
			//opacity
			double opacity = Double.parseDouble(symbolizer.getStroke().getOpacity().toString());
			//width
			double width = Double.parseDouble(symbolizer.getStroke().getWidth().toString());
			                    
			linesActor.GetProperty().SetLineWidth(width);
			linesActor.GetProperty().SetOpacity(opacity);
			
			// The tube is added after the scalars are set. draw3DLine reuses the existing cleaner
			// and replaces any earlier tube.
			if(_3d) {
				//expand to 3D
				draw3DLine();
			}
			
			linesMapper.Update();
			
			return true;
		} else { // attribute not found
			logger.warn("Attribute not found to apply style too.");
			return false;
		}

	}

	public void draw2DLine() {
		vtkPolyDataMapper lineMapper = (vtkPolyDataMapper)((vtkLODActor)(this.actor)).GetMapper();
		// Only acts when a tube is present. The mapper then reads the cleaned lines and scalar
		// coloring is switched off.
		if(lineMapper.GetInputConnection(0,0).GetProducer() instanceof vtkTubeFilter) {
			vtkTubeFilter tube = (vtkTubeFilter)(lineMapper.GetInputConnection(0,0).GetProducer());
			vtkCleanPolyData linesCleaner = (vtkCleanPolyData)(tube.GetInputConnection(0,0).GetProducer());
			lineMapper.SetInputConnection(linesCleaner.GetOutputPort());
			lineMapper.SetScalarVisibility(0);
		}
	}
	
	
	public void draw3DLine() {
		vtkPolyDataMapper lineMapper = (vtkPolyDataMapper)((vtkLODActor)(this.actor)).GetMapper();
		vtkCleanPolyData linesCleaner = null;
		if(lineMapper.GetInputConnection(0,0).GetProducer() instanceof vtkTubeFilter) {
			vtkTubeFilter tube = (vtkTubeFilter)(lineMapper.GetInputConnection(0,0).GetProducer());
			linesCleaner = (vtkCleanPolyData)(tube.GetInputConnection(0,0).GetProducer());
		} else {
			linesCleaner = (vtkCleanPolyData)(lineMapper.GetInputConnection(0,0).GetProducer());
		}
		
		vtkTubeFilter tube = new vtkTubeFilter();
		// Eight sides with shared vertices and capped ends. Radius varies with the active point
		// scalars, based on the scaling factor.
		tube.SetNumberOfSides(8);
		tube.SidesShareVerticesOn();
		tube.CappingOn();
		tube.SetVaryRadiusToVaryRadiusByScalar();
		tube.SetRadius(this.scalingFactor);
		tube.SetInputConnection(linesCleaner.GetOutputPort());
			
		lineMapper.SetInputConnection(tube.GetOutputPort());
		
	}
	
	
	/**
	 * Returns the integer index for which interval a particular data value falls within.
	 * 
	 * @param mae_data_val
	 *            the data value to check
	 * @param intervals
	 *            the list of intervals to check against
	 * @return the int index matching a particular interval
	 */
	public int checkInterval(double mae_data_val, List<double[]> intervals) {
		for (int i = 0; i < intervals.size(); i++) {
			double[] interval = intervals.get(i);
			// check and see if its the last rule
			if (intervals.size() - 1 == i) {
				if (mae_data_val >= interval[0]
						&& mae_data_val <= interval[1]) {
					return i;
				}
			} else if (mae_data_val >= interval[0]
					&& mae_data_val < interval[1]) {
				return i;
			}

		}
		return 0;
	}
	
	/**
	 * Returns the integer index for which interval a particular data value falls within.
	 * 
	 * @param mae_data_val
	 *            the data value to check
	 * @param intervals
	 *            the list of intervals to check against
	 * @return the int index matching a particular interval
	 */
	public int checkInterval(int mae_data_val, List<int[]> intervals) {
		for (int i = 0; i < intervals.size(); i++) {
			int[] interval = intervals.get(i);
			// check and see if its the last rule
			if (intervals.size()-1 == i) {
				if (mae_data_val >= interval[0]
						&& mae_data_val <= interval[1]) {
					return i;
				}
			} else if (mae_data_val >= interval[0]
					&& mae_data_val < interval[1]) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Returns the integer index for which interval a particular data value falls within.
	 * 
	 * @param mae_data_val
	 *            the data value to check
	 * @param intervals
	 *            the list of intervals to check against
	 * @return the int index matching a particular interval
	 */
	public int checkInterval(long mae_data_val, List<long[]> intervals) {
		for (int i = 0; i < intervals.size(); i++) {
			long[] interval = intervals.get(i);
			// check and see if its the last rule
			if (intervals.size()-1 == i) {
				if (mae_data_val >= interval[0]
						&& mae_data_val <= interval[1]) {
					return i;
				}
			} else if (mae_data_val >= interval[0]
					&& mae_data_val < interval[1]) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Returns the integer index for which interval a particular data value falls within.
	 * 
	 * @param mae_data_val
	 *            the data value to check
	 * @param intervals
	 *            the list of intervals to check against
	 * @return the int index matching a particular interval
	 */
	public int checkInterval(float mae_data_val, List<float[]> intervals) {
		for (int i = 0; i < intervals.size(); i++) {
			float[] interval = intervals.get(i);
			// check and see if its the last rule
			if (intervals.size()-1 == i) {
				if (mae_data_val >= interval[0]
						&& mae_data_val <= interval[1]) {
					return i;
				}
			} else if (mae_data_val >= interval[0]
					&& mae_data_val < interval[1]) {
				return i;
			}
		}
		return 0;
	}


}

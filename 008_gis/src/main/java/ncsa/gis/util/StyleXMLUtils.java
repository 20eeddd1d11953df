package ncsa.gis.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.MaxVisitor;
import org.geotools.feature.visitor.MinVisitor;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.SLDParser;
import org.geotools.styling.SLDTransformer;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactoryImpl;
import org.geotools.styling.Symbolizer;
import org.geotools.util.NullProgressListener;
import org.opengis.filter.BinaryComparisonOperator;
import org.opengis.filter.BinaryLogicOperator;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.PropertyIsGreaterThanOrEqualTo;
import org.opengis.filter.PropertyIsLessThan;
import org.opengis.filter.PropertyIsLessThanOrEqualTo;
import org.opengis.filter.expression.Expression;

public class StyleXMLUtils {
	
	private static final Logger logger = Logger.getLogger(StyleXMLUtils.class);
	
	public static Style xmlToStyle( String xml ){
		
		// Blank or single-character input gives null without attempting a parse.
		if( xml == null || xml.trim().length() <= 1 ){
			return null;
		}
		
		// getBytes uses the platform default charset.
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		Style style = xmlStreamToStyle(is);
		
		// Update the style to pick up the raster opacity expression
		// read directly from the xml.
		style = updateStyleForSchema( xml, style );
		
		return style;
	}
	
	public static Style xmlToStyle( URL styleURL ){
		
		if( styleURL == null ){
			return null;
		} 
		
		try {
			InputStream is = styleURL.openStream();
			Style style;
			try {
				style = xmlStreamToStyle(is);
			} finally {
				is.close();
			}
			
			// Update the style to pick up the raster opacity expression
			// read directly from the xml.
			is = styleURL.openStream();
			try {
				style = updateStyleForSchema( is, style );
			} finally {
				is.close();
			}
			
			return style;
			
		} catch( IOException e ){
			
			logger.debug( "could not read style from "+styleURL.toString() );
			
			return null;
		}
	}
	
	public static Style xmlStreamToStyle( InputStream styleStream ){
		
		Style style = null;
		
		if( styleStream != null ){
			// Convert the xml string to a style object
			SLDParser styleReader = new SLDParser(new StyleFactoryImpl(), styleStream);
			// Only the first style in the document is kept.
			style = styleReader.readXML()[0];
		
		}
		
		return style;
	}
	
	
	/**
	 * The parsed opacity is replaced by a literal double read straight from the xml. A style
	 * without a RasterSymbolizer in its first rule comes back unchanged.
	 */
	public static Style updateStyleForSchema(String xml, Style style){
		try {
		Element root = XmlUtils.dom4jElementFromString(xml);
		Element featureType = root.element("FeatureTypeStyle");
		Element rule = featureType.element("Rule");
		Element raster = rule.element("RasterSymbolizer");
		if( raster == null ){
			return style;
		}
		Element opacity = raster.element("Opacity");
		Element literalElement = opacity.element("Literal");
		
		String opacityStr = literalElement.getText();
		double opacityFactor = Double.parseDouble(opacityStr);
		Expression newOpacityExp = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints()).literal( opacityFactor );
		
		// Assumes the first symbolizer of the first rule of the parsed style is the raster
		// symbolizer, matching the first RasterSymbolizer found in the xml. Only DocumentException
		// is caught. A missing Opacity or Literal element, or text that is not a number,
		// propagates to the caller.
		FeatureTypeStyle fts = style.getFeatureTypeStyles()[0];
		Rule r = fts.getRules()[0];
		Symbolizer sym = r.getSymbolizers()[0];
		RasterSymbolizer rs = (RasterSymbolizer) sym;
		
		// Update the opacity expression in the RasterSymbolizer
		rs.setOpacity(newOpacityExp);
		 
		} catch(DocumentException e){
			logger.error("could not update style for schema");
		}
		
		return style;
	}
	
	public static Style updateStyleForSchema(InputStream styleIS, Style style){
		try {
		Element root = XmlUtils.dom4jElementFromStream(styleIS);
		Element featureType = root.element("FeatureTypeStyle");
		Element rule = featureType.element("Rule");
		Element raster = rule.element("RasterSymbolizer");
		if( raster == null ){
			return style;
		}
		Element opacity = raster.element("Opacity");
		Element literalElement = opacity.element("Literal");
		
		String opacityStr = literalElement.getText();
		double opacityFactor = Double.parseDouble(opacityStr);
		Expression newOpacityExp = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints()).literal( opacityFactor );
		
		FeatureTypeStyle fts = style.getFeatureTypeStyles()[0];
		Rule r = fts.getRules()[0];
		Symbolizer sym = r.getSymbolizers()[0];
		RasterSymbolizer rs = (RasterSymbolizer) sym;
		
		// Update the opacity expression in the RasterSymbolizer
		rs.setOpacity(newOpacityExp);
		 
		} catch(DocumentException e){
			logger.error("could not update style for schema");
		}
		
		return style;
	}
	
	public static String styleToXml( Style style ) throws TransformerException{
		SLDTransformer styleTransformer = new SLDTransformer();
		styleTransformer.setIndentation(3);
		return styleTransformer.transform(style);
	}
	
	
	/**
	 * Update a ranged style so that its ranges fit the current data. New
	 * ranges are computed from the min and max values of the style's field.
	 * @param style the ranged style to update
	 * @param sigFigs fraction digits for the rule titles, or -1 for the preference
	 * @param features the features to compute the ranges from
	 * @return the updated style
	 */
	public static Style updateRangedStyle(Style style, int sigFigs, FeatureCollection features) {
		String fieldName = getRangedStyleFieldName(style);

		if (fieldName == null) {
			// This means this style isn't a ranged style.
			return style;
		}

		FeatureTypeStyle fts = style.getFeatureTypeStyles()[0];
		Rule[] rules = fts.getRules();
		int numLevels = rules.length;
		double min = 0;
		double max = 0;
		
		double range = 0;
		double binSize = 0;
		String filtMin = null;
		String filtMax = null;

		// Get the max and min values for the field
		try {
			MinVisitor minVisitor = new MinVisitor(fieldName);
			features.accepts(minVisitor, new NullProgressListener());
			min = minVisitor.getResult().toDouble();

			MaxVisitor maxVisitor = new MaxVisitor(fieldName);
			features.accepts(maxVisitor, new NullProgressListener());
			max = maxVisitor.getResult().toDouble();

			// Figure out what the bin sizes are
			range = max - min;
			// Worked example: min 0, max 100 and 4 rules give a binSize of 25. The filters are
			// [-10,25], [25,50], [50,75] and [75,110], with titles "0 to 25" through "75 to 100".
			// The outer filters are padded by 10 past the data, and the last rule ends at max
			// rather than rangePrev+binSize, so accumulated rounding in rangePrev cannot leave the
			// top value outside every rule.
			binSize = range / numLevels;
			
			filtMin = min+"";
			filtMax = min+""; 
			
		} catch (IOException e) {
			logger.error("could not update ranged style: error in min/max calculation",e);
			return style;
		} catch (IllegalStateException e) {
			logger.error("could not update ranged style: error in min/max calculation",e);
			return style;
		}
		
		// Loop through all the rules and update the range filter
		String rangePrevString = "";
		String rangeNextString = "";
		double rangePrev = min;
		double rangeNext = 0;
		for( int i = 0; i < numLevels; i++ ){
			boolean isLastRule = false;
			// With a single rule this branch runs and the last-rule branch never does, so the
			// filter spans min-10 to max.
			if( i == 0 ){
				filtMin = (rangePrev-10)+"";
				filtMax = (rangePrev+binSize)+"";
				rangePrevString = formatDouble(min,sigFigs);
				rangeNextString = formatDouble(rangePrev+binSize,sigFigs);
			} else if( i == numLevels - 1){
				isLastRule = true;
				filtMin = rangePrev+"";
				filtMax = (max+10)+"";
				rangePrevString = formatDouble(rangePrev,sigFigs);
				rangeNextString = formatDouble(max,sigFigs);
			} else {
				filtMin = rangePrev+"";
				filtMax = (rangePrev+binSize)+"";
				rangePrevString = formatDouble(rangePrev,sigFigs);
				rangeNextString = formatDouble(rangePrev+binSize,sigFigs);
			}
			Rule r = rules[i];
			String title = rangePrevString+" "+"to"+" "+rangeNextString;
			r.setTitle(title);
			
			// Bounds go through a string and back. Double's toString round-trips exactly, so the
			// values are unchanged.
			Filter filter = DatasetUtils.createRangeFilter(Double.parseDouble(filtMin), Double.parseDouble(filtMax), fieldName);
			r.setFilter(filter);
			
			
			if( !isLastRule ){
				rangePrev += binSize;
			}
		}
		
		return style;
	}

	public static String getRangedStyleFieldName(Style style) {
		// Check to see if the style is a ranged style
		boolean isRanged = false;
		FeatureTypeStyle fts = style.getFeatureTypeStyles()[0];
		String[] siTypes = fts.getSemanticTypeIdentifiers();
		for (String siType : siTypes) {
			// Any semantic type identifier with this prefix marks the style as ranged.
			if (siType.startsWith("maeviz-type:ranged")) {
				isRanged = true;
			}
		}

		if (!isRanged) {
			// This means this style isn't a ranged style.
			return null;
		}

		// Get the field name from the style
		// what we need to do is get the name of the data field that we want to compute
		// max and min values from. So, we need to grab the PropertyName out of the filter
		// for one of the rules.
		Filter filter = fts.getRules()[0].getFilter();
		BinaryComparisonOperator comparison = null;
		if( filter instanceof BinaryLogicOperator ){
			BinaryLogicOperator bl = (BinaryLogicOperator) filter;
			// Children are treated as comparisons, and only the first one supplies the field name.
			List<BinaryComparisonOperator> operators = (List<BinaryComparisonOperator>) (List) bl.getChildren();
			comparison = operators.get(0);
		} else if( filter instanceof BinaryComparisonOperator ){
			comparison = (BinaryComparisonOperator) filter;
		} else {
			return null;
		}
		String fieldName = comparison.getExpression1().toString();
		
		return fieldName;
	}
	
	public static String getRangedStyleFieldName( Rule rule ){
	
		// Get the field name from the rule
		// what we need to do is get the name of the data field that we want to compute
		// max and min values from. So, we need to grab the PropertyName out of the filter
		// of the rule.
		Filter filter = rule.getFilter();
		BinaryComparisonOperator comparison = null;
		if( filter instanceof BinaryLogicOperator ){
			BinaryLogicOperator bl = (BinaryLogicOperator) filter;
			List<BinaryComparisonOperator> operators = (List<BinaryComparisonOperator>) (List) bl.getChildren();
			comparison = operators.get(0);
		} else if( filter instanceof BinaryComparisonOperator ){
			comparison = (BinaryComparisonOperator) filter;
		} else {
			return null;
		}
		String fieldName = comparison.getExpression1().toString();
		
		return fieldName;
		
	}

	public static RangeEntry getRangeEntry(Rule rule){
		double min = Double.NaN;
		double max = Double.NaN;
		String value = null;
		String fieldName = null;
		Filter filter = rule.getFilter();
		BinaryComparisonOperator comparison = null;
		if( filter instanceof BinaryLogicOperator ){
			BinaryLogicOperator bl = (BinaryLogicOperator) filter;
			List<BinaryComparisonOperator> operators = (List<BinaryComparisonOperator>) (List) bl.getChildren();
			// Each lower-bound operator overwrites min and each upper-bound one overwrites max, so
			// the last of each wins. A bound that is absent stays NaN, and any other operator
			// returns null.
			for( BinaryComparisonOperator op: operators ){
				if( op instanceof PropertyIsGreaterThanOrEqualTo){
					fieldName = op.getExpression1().toString();
					min = Double.parseDouble(op.getExpression2().toString());
				} else if( op instanceof PropertyIsGreaterThan ){
					fieldName = op.getExpression1().toString();
					min = Double.parseDouble(op.getExpression2().toString());
				} else if( op instanceof PropertyIsLessThan ){
					fieldName = op.getExpression1().toString();
					max = Double.parseDouble(op.getExpression2().toString());
				} else if( op instanceof PropertyIsLessThanOrEqualTo ){
					fieldName = op.getExpression1().toString();
					max = Double.parseDouble(op.getExpression2().toString());
				} else { 
					return null;
				}
			}
		} else if( filter instanceof BinaryComparisonOperator ){
			comparison = (BinaryComparisonOperator) filter;
			if( comparison instanceof PropertyIsGreaterThanOrEqualTo ){
				fieldName = comparison.getExpression1().toString();
				min = Double.parseDouble(comparison.getExpression2().toString());
			} else if( comparison instanceof PropertyIsGreaterThan ){
				fieldName = comparison.getExpression1().toString();
				min = Double.parseDouble(comparison.getExpression2().toString());
			} else if( comparison instanceof PropertyIsLessThanOrEqualTo ){
				fieldName = comparison.getExpression1().toString();
				max = Double.parseDouble(comparison.getExpression2().toString());
			} else if( comparison instanceof PropertyIsLessThan ){
				fieldName = comparison.getExpression1().toString();
				max = Double.parseDouble(comparison.getExpression2().toString());
			} else {
				return null;
			}
		} else {
			return null;
		}
		
		// NOTE: value is always null
		return new RangeEntry( fieldName, value, min, max );
		
	}
	
	public static Filter replaceValueInRange(Filter filter, double min, double max){
		Filter out = null;
		BinaryComparisonOperator comparison = null;
		FilterFactory2 fact = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
		// Any logic operator is rebuilt as an And of the new comparisons, keeping each property
		// expression and replacing only the literals. A strict greater-than child, or a single
		// comparison other than >= or <, gives null.
		if( filter instanceof BinaryLogicOperator ){
			BinaryLogicOperator bl = (BinaryLogicOperator) filter;
			List<BinaryComparisonOperator> operators = (List<BinaryComparisonOperator>) (List) bl.getChildren();
			List<Filter> newOperators = new LinkedList<Filter>();
			for( BinaryComparisonOperator op: operators ){
				if( op instanceof PropertyIsGreaterThanOrEqualTo){
					Filter fil = fact.greaterOrEqual(op.getExpression1(), fact.literal(min));
					newOperators.add(fil);
				} else if( op instanceof PropertyIsLessThan ){
					Filter fil = fact.less(op.getExpression1(), fact.literal(max));
					newOperators.add(fil);
				} else if( op instanceof PropertyIsLessThanOrEqualTo ){
					Filter fil = fact.lessOrEqual(op.getExpression1(), fact.literal(max));
					newOperators.add(fil);
				} else { 
					return null;
				}
			}
			out = fact.and(newOperators);
		} else if( filter instanceof BinaryComparisonOperator ){
			comparison = (BinaryComparisonOperator) filter;
			if( comparison instanceof PropertyIsGreaterThanOrEqualTo ){
				out = fact.greaterOrEqual(comparison.getExpression1(), fact.literal(min));
			} else if( comparison instanceof PropertyIsLessThan ){
				out = fact.less(comparison.getExpression1(), fact.literal(max));
			} else {
				return null;
			}
		} else {
			return null;
		}
		
		return out;
	}

	public static Map<String,String> getValuePairFromUniqueStyle( Rule rule ){
		
		// Grab the PropertyName and the value out of the filter of the rule.
		Filter filter = rule.getFilter();
		BinaryComparisonOperator comparison = null;
		if( filter instanceof BinaryLogicOperator ){
			BinaryLogicOperator bl = (BinaryLogicOperator) filter;
			List<BinaryComparisonOperator> operators = (List<BinaryComparisonOperator>) (List) bl.getChildren();
			// For a logic filter only its first comparison is read, and the result uses the keys
			// "fieldname" and "value".
			comparison = operators.get(0);
		} else if( filter instanceof BinaryComparisonOperator ){
			comparison = (BinaryComparisonOperator) filter;
		} else {
			return null;
		}
		
		Map<String,String> out = new HashMap<String,String>();
		
		out.put("fieldname", comparison.getExpression1().toString());
		out.put("value", comparison.getExpression2().toString());

		return out;
	}

	public static String formatDouble(Double d, int sigFigs){
		int fd = MiscUtils.getSigFigsPreferences();
		if( sigFigs != -1 ){
			fd = sigFigs;
		}
		// -1 selects the preference. Fraction digits are fixed at fd, so with fd 2, 3.14159 gives
		// "3.14" and 5 gives "5.00". DecimalFormat uses the default locale's separators and
		// half-even rounding.
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(fd);
		df.setMaximumFractionDigits(fd);
		return df.format(d);
	}
	
	/**
	 * Pass in a style object and return a clone
	 * @param in the style to clone
	 * @return the clone, or null if the style could not be written as xml
	 */
	public static Style getStyleClone(Style in){
		String xml = null;
		try {
			// The clone is made by a round trip through SLD xml, which also reapplies the raster
			// opacity literal.
			xml = styleToXml(in);
		} catch (TransformerException e) {
			logger.error("Failed to clone style",e);
		}
		if( xml == null ){
			return null;
		} else {
			return xmlToStyle(xml);
		}
	}
	
}

/*
 * Translates a GeoTools Style into VTK rendering settings for a point layer whose inherited actor
 * is a vtkLODActor drawn by a vtkPolyDataMapper that reads from a vtkGlyph3D. applyStyle reads the
 * semantic type identifiers of the first FeatureTypeStyle and keeps only the rules that carry a
 * PointSymbolizer. It then hands off to the simple, ranged or unique path. The simple path sets
 * one color, opacity, glyph shape and scale on the actor. The ranged and unique paths build a
 * vtkLookupTable with one entry per rule and store a per-point rule index as the glyph input's
 * scalars, so the mapper colors each point by its rule; checkInterval and checkUniqueValue compute
 * those indices. The code reads the inherited actor and featureToGeom fields and expects the
 * actor's glyph pipeline to already be connected.
 */
package ncsa.gis.vtk.style;

import java.awt.Toolkit;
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
import org.geotools.filter.FilterType;
import org.geotools.filter.IllegalFilterException;
import org.geotools.filter.LogicFilter;
import org.geotools.filter.LogicFilterImpl;
import org.geotools.filter.function.Collection_MaxFunction;
import org.geotools.filter.function.Collection_MinFunction;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.geotools.styling.Symbolizer;
import org.opengis.filter.Filter;

import vtk.vtkGlyph3D;
import vtk.vtkGlyphSource2D;
import vtk.vtkIntArray;
import vtk.vtkLODActor;
import vtk.vtkLookupTable;
import vtk.vtkPolyData;
import vtk.vtkPolyDataMapper;

public class PointStyleApplicator extends VTKStyleApplicator
{
    /**
     * Logger is keyed to the runtime class, so subclasses log under their own name.
     */
    private final Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Divides 500 by the screen area in pixels, computed once per instance, so glyph size shrinks
     * on larger screens; e.g. 1920x1080 = 2,073,600 pixels gives about 0.000241, and a mark size
     * of 10 then yields a glyph scale factor of about 0.00241.
     */
    private final double BASE_SCALE_FACTOR = 500/ (
            Toolkit.getDefaultToolkit().getScreenSize().getHeight() *
            Toolkit.getDefaultToolkit().getScreenSize().getWidth());
    
    /**
     * Applies style changes to given actor.
     */
    public void applyStyle(Style style, FeatureCollection fc) throws StyleApplicationException
    {
        // Only the first FeatureTypeStyle is consulted; any further ones are ignored.
        FeatureTypeStyle[] ftStyles = style.getFeatureTypeStyles();
        // These rules are later filtered and, in place, stripped down to their point symbolizer.
        Rule[] rules = ftStyles[0].getRules();
        
        // The semantic type identifiers are what choose the simple, ranged or unique path.
        String[] style_types = ftStyles[0].getSemanticTypeIdentifiers();
        
        // More than one flag can end up true; the dispatch below then prefers simple, then ranged,
        // then unique.
        boolean is_ranged_style = false;
        boolean is_simple_style = false;
        boolean is_unique_style = false;
        
        // extract the parameter
        for (String s_type : style_types) {
            
            // Identifiers without this prefix, or with an unrecognized suffix, leave every flag
            // unchanged.
            if (s_type.startsWith("maeviz-type:")) {
                // ranged style
                if (s_type.equals("maeviz-type:ranged")) {
                    is_ranged_style = true;
                }
                // unique style
                else if(s_type.equals("maeviz-type:unique")){
                	is_unique_style = true;
                }
                // simple style
                else if (s_type.equals("maeviz-type:simple")) {
                    is_simple_style = true;
                }
            }
        }
        
        // even if there are no style type, still we have to care dynamic style...
        if (is_ranged_style == false && is_simple_style == false && is_unique_style == false)
        {
            // check if the given style is for simple or dynamic style
            Symbolizer[] sym = style.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers();
            // Fallback when no identifier matched: a raster first symbolizer leaves all flags
            // false, so applyStyle ends in the error branch; anything else is treated as simple.
            if (sym[0] instanceof RasterSymbolizer) {
                is_simple_style = false;
            } else {
                is_simple_style = true;
            }
        }
        
        // Holds, in original order, only the rules that had at least one PointSymbolizer; their
        // positions become lookup table indices.
        List<Rule> r_list = new LinkedList<Rule>();
        Symbolizer[] sym;
        boolean point_sym_exist = false;
        
        for (int i=0; i<rules.length; i++) {
            // pre-process to prevent unknown symbolizers
            sym = rules[i].getSymbolizers();
            for (Symbolizer s : sym) {
                if (s instanceof PointSymbolizer) {
                    // Replaces the rule's symbolizers with just this one; the loop keeps walking
                    // the array captured before the call, so if a rule has several point
                    // symbolizers the last one is what remains.
                    rules[i].setSymbolizers(new Symbolizer[] { s });
                    point_sym_exist = true;
                }
            }
            
            // Rules without a point symbolizer are dropped here, so later indices count only point
            // rules.
            if (point_sym_exist) {
                r_list.add(rules[i]);
            }
            // Reset per rule so one rule's match does not carry over to the next.
            point_sym_exist = false;
        }

        
        if(is_simple_style)
        {
            // Uses the first retained rule's single symbolizer; with no retained rules get(0)
            // throws IndexOutOfBoundsException.
            applySimpleStyle((PointSymbolizer)r_list.get(0).getSymbolizers()[0]);
        }
        else if(is_ranged_style)
        {
            // The boolean returned by applyRangedStyle is not checked here.
            applyRangedStyle(fc, r_list.toArray(new Rule[r_list.size()]));
        }
        else if(is_unique_style)
        {
        	applyUniqueStyle(fc, r_list.toArray(new Rule[r_list.size()]));
        }
        else
        {
        	// Logs the rules array itself when no path was chosen.
        	logger.error(rules);
        }
    }
    
    /**
     * Applies one fixed appearance to every point: color, opacity and size come from the first
     * mark of the given symbolizer, and scalar coloring is switched off.
     */
    private void applySimpleStyle(PointSymbolizer pointSym)
    {
    	logger.debug("*** Apply simple style ***");
        
        Mark mark; 
        
    	double[] color = new double[0];	// just for initialization
    	double opacity = 1;
    	double size_f;
    	
        // Only the first mark of the graphic is read.
        mark = pointSym.getGraphic().getMarks()[0];
        
        // color
    	color = UIUtils.hex2RGB(mark.getFill().getColor().toString());
        // Logs the parsed red, green and blue components.
        logger.debug(color[0] + " " + color[1] + " " + color[2]);
        
        // opacity
        String opacity_s = mark.getFill().getOpacity().toString();
        try {
            // If the opacity text does not parse as a number, opacity stays at its default of 1.
            opacity = Double.parseDouble(opacity_s);
        } catch (NumberFormatException e) {
            logger.debug(e);
        }
        
        // size
        size_f = Double.parseDouble(mark.getSize().toString());
    	
    	
    	// The inherited actor must be a vtkLODActor; the ranged and unique paths make the same
    	// cast.
    	vtkLODActor vtk_actor = (vtkLODActor)actor;
        
        // doesn't have to create another mapper or polydata
        //      as the mapper desc in SLD has only one rule  
        vtkPolyDataMapper pMapper = (vtkPolyDataMapper)vtk_actor.GetMapper();
        // The glyph filter is found as the producer feeding the mapper's first input connection,
        // so the pipeline must already be wired.
        vtkGlyph3D glyph = (vtkGlyph3D)pMapper.GetInputConnection(0, 0).GetProducer();
        // Turning scalar coloring off makes the actor property color apply, overriding any scalars
        // left by an earlier ranged or unique application.
        pMapper.SetScalarVisibility(0);
        // A new glyph source is built from the mark's well-known name on every call.
        glyph.SetSource(getGlyphType(mark).GetOutput());
        ((vtkLODActor)actor).GetProperty().SetColor(color);
        ((vtkLODActor)actor).GetProperty().SetOpacity(opacity);
        // Mark size times the screen factor; e.g. size 6 with factor 0.0002 gives 0.0012.
        glyph.SetScaleFactor(size_f * BASE_SCALE_FACTOR);
    }
    
    /**
     * Colors points by numeric interval: each rule's filter gives a [lower, upper] pair, each
     * point gets the index of the interval holding its attribute value, and the lookup table maps
     * that index to the rule's mark color. Returns false only when the attribute is missing from
     * the schema.
     */
    protected boolean applyRangedStyle(FeatureCollection fc, Rule[] range)
        throws StyleApplicationException
    {
    	logger.debug("*** Apply range style ***");
    	
        String styleLabel = "";
        
        vtkLODActor vtk_actor = (vtkLODActor)actor;
        
        /// extract attributes from points
        vtkPolyDataMapper pMapper =
            (vtkPolyDataMapper)vtk_actor.GetMapper();
        // The glyph's input poly data holds the points whose scalars are replaced below.
        vtkGlyph3D glyph = (vtkGlyph3D)pMapper.GetInputConnection(0, 0).GetProducer();
        vtkPolyData pData = (vtkPolyData)glyph.GetInput();
        
        // Sized by point count; a slot is filled only for features found in featureToGeom, and
        // slots past the last filled one stay null.
        Object[] vals = new Object[pData.GetNumberOfPoints()];
        String filterCName = "";
        
        /// get filter name from 'range'
        Filter filter = range[0].getFilter();

        CompareFilter lowerFilter = null;
        // The attribute name comes from the first rule only; for a logic filter its first
        // comparison is used, and all rules are assumed to test the same attribute.
        if (filter instanceof LogicFilterImpl)
        {
            Iterator filterIterator = ((LogicFilter)filter).getFilterIterator();
            lowerFilter = (CompareFilter)filterIterator.next();
        }
        else if (filter instanceof CompareFilterImpl)
        {
            lowerFilter = (CompareFilterImpl)filter;	// it is CompareFilterImpl
        }
        
        // The comparison's left value is the attribute expression; its string form is used as the
        // attribute name.
        Object leftValue = lowerFilter.getLeftValue();
        filterCName = leftValue.toString();
        
        // Stops before any VTK state is changed when the schema lacks the attribute.
        if(fc.getSchema().getAttributeType(filterCName) == null)
        {
        	logger.warn("Attribute not found to apply style too.");
        	return false;
        }

        // Collection min and max close open-ended single comparisons later; if either calculation
        // throws, the strings stay empty.
        String maxV = "";
        String minV = "";
        AttributeExpression attr_expr = FilterFactoryFinder.createFilterFactory().createAttributeExpression(filterCName);
        try
        {
        	minV = Collection_MinFunction.calculateMin(fc, attr_expr).toString();
        	maxV = Collection_MaxFunction.calculateMax(fc, attr_expr).toString();
        } catch (IllegalFilterException e)
        {
        	e.printStackTrace();
        } catch (IOException e)
        {
        	e.printStackTrace();
        }
        
        /// get values in that attribute
        Iterator featIter = fc.iterator();
        
        int count = 0;
        Feature feature;
        String label = null;
        
        try {
            while(featIter.hasNext())
            {
                feature = (Feature)featIter.next();
                
                // The label is taken once, from the first feature's attribute type, and later
                // names the scalar array.
                if (label == null) {
                    label = feature.getFeatureType().getAttributeType(filterCName).getName();
                }
                
                // Only features with an entry in featureToGeom are recorded, and count advances
                // only for them.
                if(featureToGeom.containsKey(feature.getID()))
                {
                    vals[count++] = feature.getAttribute(filterCName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The iterator is closed in finally so it is released even when reading a feature
            // fails.
            fc.close(featIter);
        }
        
        logger.debug("label: " + label);
        
        // create lookup table

        vtkLookupTable lookupTable = new vtkLookupTable();
        // One table entry per retained rule, so rule i owns entry i.
        lookupTable.SetNumberOfTableValues(range.length);
        lookupTable.SetRampToLinear();
       
        double[] color = new double[0];	// just for initialization
        double opacity = 1;

        
        // get the mark properties and store "range" of the properties
        List<double[]> rList = new LinkedList<double[]>();
        // Builds, for every rule, its [lower, upper] pair in rule order and writes the rule's
        // color into table entry i.
        for (int i=0; i<range.length; i++) {

            Symbolizer[] sym = range[i].getSymbolizers();
            logger.debug("Rule [" + range[i].getTitle() + "]: " + range[i].getFilter().toString());
            
            Filter f = range[i].getFilter();
            CompareFilter cf = null;
            double store_range_val[] = new double[2];
            String range_v[] = new String[2]; 
            
            // A logic filter is read as two comparisons in either order: greater-than forms set
            // the lower bound and less-than forms the upper; e.g. value >= 10 AND value < 20 gives
            // [10, 20].
            if (f instanceof LogicFilterImpl)
            {
                Iterator filterIterator = ((LogicFilter)f).getFilterIterator();
                
                cf = (CompareFilter)filterIterator.next();
                if (cf.getFilterType() == FilterType.COMPARE_GREATER_THAN ||
                    cf.getFilterType() == FilterType.COMPARE_GREATER_THAN_EQUAL)
                {
                    range_v[0] = cf.getRightValue().toString(); 
                }
                else if (cf.getFilterType() == FilterType.COMPARE_LESS_THAN ||
                         cf.getFilterType() == FilterType.COMPARE_LESS_THAN_EQUAL)
                {
                    range_v[1] = cf.getRightValue().toString();
                }
                
                cf = (CompareFilter)filterIterator.next();
                if (cf.getFilterType() == FilterType.COMPARE_GREATER_THAN ||
                    cf.getFilterType() == FilterType.COMPARE_GREATER_THAN_EQUAL)
                {
                    range_v[0] = cf.getRightValue().toString(); 
                }
                else if (cf.getFilterType() == FilterType.COMPARE_LESS_THAN ||
                         cf.getFilterType() == FilterType.COMPARE_LESS_THAN_EQUAL)
                {
                    range_v[1] = cf.getRightValue().toString();
                }
                
            }
            else if (f instanceof CompareFilterImpl)
            {
                cf = (CompareFilter)f;
                if (cf.getFilterType() == FilterType.COMPARE_LESS_THAN ||
                    cf.getFilterType() == FilterType.COMPARE_LESS_THAN_EQUAL)
                {
                    range_v[0] = minV; 
                    range_v[1] = cf.getRightValue().toString();
                }
                else if (cf.getFilterType() == FilterType.COMPARE_GREATER_THAN ||
                         cf.getFilterType() == FilterType.COMPARE_GREATER_THAN_EQUAL)
                {
                    range_v[0] = cf.getRightValue().toString();
                    range_v[1] = maxV; 
                }
            }

            /// store lowerbound and upperbound
            store_range_val[0] = Double.parseDouble(range_v[0]);
            // Bounds are parsed as doubles, so rList holds double pairs.
            store_range_val[1] = Double.parseDouble(range_v[1]);
            
            rList.add(store_range_val);
            
            // Every symbolizer writes into entry i, so the last one's color and opacity win;
            // applyStyle normally leaves exactly one.
            for (int j=0; j<sym.length; j++)
            {
                PointSymbolizer pointSym = (PointSymbolizer)sym[j];
                Mark[] marks = pointSym.getGraphic().getMarks();
                
                // need to set geometry's name because we have to get geometry data
                pointSym.setGeometryPropertyName("the_geom");
                
                // color (using first mark property)
                color = UIUtils.hex2RGB(marks[0].getFill().getColor().toString());
                
                // opacity (using first mark property)
                String opacity_s = marks[0].getFill().getOpacity().toString();
                // Reset per symbolizer so a parse failure falls back to 1 rather than the previous
                // rule's opacity.
                opacity = 1;
                try {
                    opacity = Double.parseDouble(opacity_s);
                } catch (NumberFormatException e) {
                    logger.debug(e);
                }
                // Color components come from hex2RGB and go straight into the table entry with the
                // opacity as alpha.
                lookupTable.SetTableValue(i, color[0], color[1], color[2], opacity);
            }
        }
        
        /// set lookup table and default range for all points (same color...)
        
        vtkIntArray iArray = new vtkIntArray();
        // The scalar array carries the attribute label as its name.
        iArray.SetName(label);
        
        /// the range of the color (done while we set color ramp)
        int[] colorRange = new int[2];
        
        // fill the array
        int[] ruleIndices = new int[vals.length];
        
        logger.debug("Creating a range array...");
        // The type of the first value decides how all values are read. Because rList is a
        // List<double[]>, the int, long and float values widen to double and every branch calls
        // the double overload of checkInterval.
        if (vals[0] instanceof Integer)
        {
            for(int i = 0;
                    i < ruleIndices.length;
                    i++)
            {
                // A value outside every interval gets index 0 and so takes the first rule's color.
                ruleIndices[i] = checkInterval(((Integer) vals[i]).intValue(), rList);
            }
            iArray.SetJavaArray(ruleIndices);
        }
        else if (vals[0] instanceof Long)
        {
            for(int i = 0;
                    i < ruleIndices.length;
                    i++)
            {
                ruleIndices[i] = checkInterval(((Long) vals[i]).longValue(), rList);
            }
            iArray.SetJavaArray(ruleIndices);
        }
        else if (vals[0] instanceof Double)
        {
            for(int i = 0;
                    i < ruleIndices.length;
                    i++)
            {
                ruleIndices[i] = checkInterval(((Double) vals[i]).doubleValue(), rList);
            }
            iArray.SetJavaArray(ruleIndices);
        }
        else if (vals[0] instanceof Float)
        {
            for(int i = 0;
                    i < ruleIndices.length;
                    i++)
            {
                ruleIndices[i] = checkInterval(((Float) vals[i]).floatValue(), rList);
            }
            iArray.SetJavaArray(ruleIndices);
        }
        else
        {
            logger.debug("could not figure out data type");
            logger.debug("data type: " + vals[0].getClass().toString());
        }

        // The rule indices replace the point scalars, one per point, in vals order.
        pData.GetPointData().SetScalars(iArray);
        
        // set color range minimum and maximum
        colorRange[0] = 0;
        // Scalar range 0 to n-1 makes each integer index land on its own table entry; e.g. 4 rules
        // give range [0, 3], and index 2 uses the third rule's color.
        colorRange[1] = range.length - 1;
        
        lookupTable.Build();
        
        // These mapper settings make the color come from point scalars passed through the lookup
        // table rather than from the actor property.
        pMapper.ScalarVisibilityOn();
        pMapper.SetColorModeToMapScalars();
        pMapper.SetScalarModeToUsePointData();
        pMapper.SetScalarRange(colorRange[0], colorRange[1]);
        pMapper.SetLookupTable(lookupTable);
        
        Symbolizer[] sym = range[0].getSymbolizers();
        // Glyph shape and size come from the first rule's first mark, so every point shares one
        // shape and size regardless of its rule.
        glyph.SetSource(getGlyphType(((PointSymbolizer)sym[0]).getGraphic().getMarks()[0]).GetOutput());
        
        // set scale factor (first mark's size)
        glyph.SetScaleFactor(Double.parseDouble(((PointSymbolizer)sym[0]).getGraphic().getMarks()[0].getSize().toString()) * BASE_SCALE_FACTOR);
        
        return true;
    }
    
    /**
     * Colors points by exact attribute value: each rule's equality filter supplies a value, each
     * point gets the index of the rule whose value matches its own, and the lookup table maps that
     * index to the rule's mark color. Returns false only when the attribute is missing from the
     * schema.
     */
    private boolean applyUniqueStyle(FeatureCollection fc, Rule[] range)
    {
    	logger.debug("apply unique style");
    	
    	vtkLODActor vtk_actor = (vtkLODActor)actor;
        
        /// extract attributes from points
        vtkPolyDataMapper pMapper =
            (vtkPolyDataMapper)vtk_actor.GetMapper();
        vtkGlyph3D glyph = (vtkGlyph3D)pMapper.GetInputConnection(0, 0).GetProducer();
        vtkPolyData pData = (vtkPolyData)glyph.GetInput();
        
        // Sized by point count and filled only for features present in featureToGeom, as in the
        // ranged path.
        Object[] vals = new Object[pData.GetNumberOfPoints()];
        String filterCName = "";
        
        // The attribute name is resolved from the first rule's filter, the same way as in
        // applyRangedStyle.
        Filter filter = range[0].getFilter();

        CompareFilter cFilter = null;
        if (filter instanceof LogicFilterImpl)
        {
            Iterator filterIterator = ((LogicFilter)filter).getFilterIterator();
            cFilter = (CompareFilter)filterIterator.next();
        }
        else if (filter instanceof CompareFilterImpl)
        {
            cFilter = (CompareFilterImpl)filter;
        }
        
        Object leftValue = cFilter.getLeftValue();
        filterCName = leftValue.toString();
        
        if(fc.getSchema().getAttributeType(filterCName) == null)
        {
        	logger.warn("Attribute not found to apply style too.");
        	return false;
        }

        // Entry i holds rule i's value as text, or null when the rule has no equality filter, so
        // indices stay aligned with table entries.
        List<String> uniqueValue = new LinkedList<String>();
        
        /// get values in that attribute
        Iterator featIter = fc.iterator();
        
        int count = 0;
        Feature feature;
        String label = null;
        
        try {
            while(featIter.hasNext())
            {
                feature = (Feature)featIter.next();
                
                if (label == null) {
                    label = feature.getFeatureType().getAttributeType(filterCName).getName();
                }
                
                if(featureToGeom.containsKey(feature.getID()))
                {
                    vals[count++] = feature.getAttribute(filterCName);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            fc.close(featIter);
        }
        
        logger.debug("label: " + label);
        
        // create lookup table

        vtkLookupTable lookupTable = new vtkLookupTable();
        lookupTable.SetNumberOfTableValues(range.length);
        lookupTable.SetRampToLinear();
       
        double[] color = new double[0];	// just for initialization
        double opacity = 1;

        
        // get the mark properties and store the unique values of the rules
        for (int i=0; i<range.length; i++) {
        	logger.debug("Rule [" + range[i].getTitle() + "]: " + range[i].getFilter().toString());
            
            Filter f = range[i].getFilter();
            CompareFilter cf = null;
            
            // Only a single equality comparison yields a value; logic filters and other comparison
            // types add a null placeholder.
            if(f instanceof CompareFilterImpl)
            {
            	cf = (CompareFilter)f;
            	
            	if(cf.getFilterType() == FilterType.COMPARE_EQUALS)
            	{
            		uniqueValue.add(cf.getRightValue().toString());
            	}
            	else
            	{
            		logger.error("It's not equal filter!");
            		uniqueValue.add(null);
            	}
            }
            else
            {
            	logger.error("It's not for unique fileter! (not CompareFilter)");
            	uniqueValue.add(null);
            }

            // Only the first symbolizer of each rule supplies the color here.
            PointSymbolizer pointSym = (PointSymbolizer)range[i].getSymbolizers()[0];
            Mark[] marks = pointSym.getGraphic().getMarks();
            
            // need to set geometry's name because we have to get geometry data
            pointSym.setGeometryPropertyName("the_geom");
            
            // color (using first mark property)
            color = UIUtils.hex2RGB(marks[0].getFill().getColor().toString());
            
            // opacity (using first mark property)
            String opacity_s = marks[0].getFill().getOpacity().toString();
            // Reset per rule so a parse failure falls back to 1 rather than the previous rule's
            // opacity.
            opacity = 1;
            try {
                opacity = Double.parseDouble(opacity_s);
            } catch (NumberFormatException e) {
                logger.debug(e);
            }
            // Rule i's color and opacity go into lookup table entry i.
            lookupTable.SetTableValue(i, color[0], color[1], color[2], opacity);
            
        }

        /// set lookup table and default range for all points (same color...)
        
        vtkIntArray iArray = new vtkIntArray();
        iArray.SetName(label);
        
        /// the range of the color (done while we set color ramp)
        int[] colorRange = new int[2];
        
        // fill the array
        int[] ruleIndices = new int[vals.length];
        
        logger.debug("Creating a range array...");
        // The type of the first value decides how all values are matched; here each numeric type
        // has its own checkUniqueValue overload, and strings are matched directly.
        if (vals[0] instanceof Integer)
        {
            for(int i = 0;
                    i < ruleIndices.length;
                    i++)
            {
                // Matching compares text, so Integer 7 matches a rule value of "7", while a Double
                // 7.0 compares as "7.0" and would not match "7".
                ruleIndices[i] = checkUniqueValue(((Integer) vals[i]).intValue(), uniqueValue);
            }
            iArray.SetJavaArray(ruleIndices);
        }
        else if (vals[0] instanceof Long)
        {
            for(int i = 0;
                    i < ruleIndices.length;
                    i++)
            {
                ruleIndices[i] = checkUniqueValue(((Long) vals[i]).longValue(), uniqueValue);
            }
            iArray.SetJavaArray(ruleIndices);
        }
        else if (vals[0] instanceof Double)
        {
            for(int i = 0;
                    i < ruleIndices.length;
                    i++)
            {
                ruleIndices[i] = checkUniqueValue(((Double) vals[i]).doubleValue(), uniqueValue);
            }
            iArray.SetJavaArray(ruleIndices);
        }
        else if (vals[0] instanceof Float)
        {
            for(int i = 0;
                    i < ruleIndices.length;
                    i++)
            {
                ruleIndices[i] = checkUniqueValue(((Float) vals[i]).floatValue(), uniqueValue);
            }
            iArray.SetJavaArray(ruleIndices);
        }
        else if(vals[0] instanceof String)
        {
        	for(int i=0;
        			i < ruleIndices.length;
        			i++)
        	{
        		ruleIndices[i] = checkUniqueValue((String) vals[i], uniqueValue);
        	}
        	iArray.SetJavaArray(ruleIndices);
        }
        else
        {
            logger.debug("could not figure out data type");
            logger.debug("data type: " + vals[0].getClass().toString());
        }

        // The per-point rule indices become the point scalars, replacing any earlier ones.
        pData.GetPointData().SetScalars(iArray);
        
        // set color range minimum and maximum
        colorRange[0] = 0;
        // Scalar range 0 to n-1 gives each rule index its own table entry, as in the ranged path.
        colorRange[1] = range.length - 1;
        
        lookupTable.Build();
        
        pMapper.ScalarVisibilityOn();
        pMapper.SetColorModeToMapScalars();
        pMapper.SetScalarModeToUsePointData();
        pMapper.SetScalarRange(colorRange[0], colorRange[1]);
        pMapper.SetLookupTable(lookupTable);
        
        Symbolizer[] sym = range[0].getSymbolizers();
        // Shape and size come from the first rule's first mark for all points.
        glyph.SetSource(getGlyphType(((PointSymbolizer)sym[0]).getGraphic().getMarks()[0]).GetOutput());
        
        // set scale factor (first mark's size)
        glyph.SetScaleFactor(Double.parseDouble(((PointSymbolizer)sym[0]).getGraphic().getMarks()[0].getSize().toString()) * BASE_SCALE_FACTOR);
    	
    	return true;
    }
    
    /**
     * Returns the first index whose non-null entry equals the string; with no match it returns 0,
     * so unmatched values take the first rule's color.
     */
    private int checkUniqueValue(String str, List<String> list){
    	for(int i=0; i<list.size(); i++)
    	{
    		if(list.get(i) != null && list.get(i).equals(str))
    		{
    			return i;
    		}
    	}
    	
    	return 0;	//default
    }
    
    /**
     * Compares against the Double.toString form, e.g. 2.5 becomes "2.5" and 3 becomes "3.0"; null
     * entries are skipped and no match returns 0.
     */
    private int checkUniqueValue(double num, List<String> list){
    	for(int i=0; i<list.size(); i++)
    	{
    		if(list.get(i) != null && list.get(i).equals(Double.toString(num)))
    		{
    			return i;
    		}
    	}
    	
    	return 0;	//default
    }
    
    /**
     * Compares against the Float.toString form; null entries are skipped and no match returns 0.
     */
    private int checkUniqueValue(float num, List<String> list){
    	for(int i=0; i<list.size(); i++)
    	{
    		if(list.get(i) != null && list.get(i).equals(Float.toString(num)))
    		{
    			return i;
    		}
    	}
    	
    	return 0;	//default
    }
    
    /**
     * Compares against the decimal Integer.toString form; null entries are skipped and no match
     * returns 0.
     */
    private int checkUniqueValue(int num, List<String> list){
    	for(int i=0; i<list.size(); i++)
    	{
    		if(list.get(i) != null && list.get(i).equals(Integer.toString(num)))
    		{
    			return i;
    		}
    	}
    	
    	return 0;	//default
    }
    
    /**
     * Compares against the Long.toString form; null entries are skipped and no match returns 0.
     */
    private int checkUniqueValue(long num, List<String> list){
    	for(int i=0; i<list.size(); i++)
    	{
    		if(list.get(i) != null && list.get(i).equals(Long.toString(num)))
    		{
    			return i;
    		}
    	}
    	
    	return 0;	//default
    }
    
    /**
     * Finds the first interval containing the value. Intervals are half-open [lower, upper) except
     * the last, which also includes its upper bound. E.g. with [0,10] and [10,20], 10 gives 1, 20
     * gives 1, and 25 matches nothing and gives the default 0.
     */
    public int checkInterval(double check, List<double[]> list) {
        double[] list_val;

        for (int i=0; i<list.size(); i++) {
            list_val = list.get(i);

            // upper limit
            if (list.size()-1 == i) {
                // Closing the last interval at the top keeps the collection maximum, used as the
                // upper bound for greater-than rules, inside a rule.
                if(check >= list_val[0] && check <= list_val[1]) {
                    return i;
                }
            } else {
                if(check >= list_val[0] && check < list_val[1]) {
                    return i;
                }
            }
        }
        
        return 0;	// default
    }
    
    /**
     * Same half-open rule and default 0 as the double version, for int bounds.
     */
    public int checkInterval(int check, List<int[]> list) {
        int[] list_val;

        for (int i=0; i<list.size(); i++) {
            list_val = list.get(i);

            // upper limit
            if (list.size()-1 == i) {
                if(check >= list_val[0] && check <= list_val[1]) {
                    return i;
                }
            } else {
                if(check >= list_val[0] && check < list_val[1]) {
                    return i;
                }
            }
        }
        
        return 0;	// default
    }
    
    /**
     * Same half-open rule and default 0 as the double version, for long bounds.
     */
    public int checkInterval(long check, List<long[]> list) {
        long[] list_val;

        for (int i=0; i<list.size(); i++) {
            list_val = list.get(i);

            // upper limit
            if (list.size()-1 == i) {
                if(check >= list_val[0] && check <= list_val[1]) {
                    return i;
                }
            } else {
                if(check >= list_val[0] && check < list_val[1]) {
                    return i;
                }
            }
        }
        
        return 0;	// default
    }
    
    /**
     * Same half-open rule and default 0 as the double version, for float bounds.
     */
    public int checkInterval(float check, List<float[]> list) {
        float[] list_val;

        for (int i=0; i<list.size(); i++) {
            list_val = list.get(i);

            // upper limit
            if (list.size()-1 == i) {
                if(check >= list_val[0] && check <= list_val[1]) {
                    return i;
                }
            } else {
                if(check >= list_val[0] && check < list_val[1]) {
                    return i;
                }
            }
        }
        
        return 0;	// default
    }
    
    /**
     * Returns a new filled 2D glyph source whose shape matches the mark's well-known name;
     * matching is exact and case-sensitive, and any other name falls back to a circle.
     */
    public vtkGlyphSource2D getGlyphType(Mark mark) {
        vtkGlyphSource2D glyphSource = new vtkGlyphSource2D();
        // Filled so glyphs render as solid shapes that take the fill color, not as outlines.
        glyphSource.SetFilled(1);
        
        String mType = mark.getWellKnownName().toString();
        if (mType.equals("arrow")) {
            glyphSource.SetGlyphTypeToArrow();
        } else if (mType.equals("circle")) {
            glyphSource.SetGlyphTypeToCircle();
        } else if (mType.equals("cross")) {
            glyphSource.SetGlyphTypeToCross();
        } else if (mType.equals("square")) {
            glyphSource.SetGlyphTypeToSquare();
        } else if (mType.equals("triangle")) {
            glyphSource.SetGlyphTypeToTriangle();
        } else {
            // cannot display given mark type
            logger.debug("Unsupported glyph type, defaulting to circle");
            glyphSource.SetGlyphTypeToCircle();
        }
        
        return glyphSource;
    }
}

/*
 * Builds the fill, stroke and label editors for a polygon style and assembles the final GeoTools
 * Style for the "simple", "ranged" or "unique" style type. internalBuild calls setSymbolizers
 * first, which sets the polygonSymbolizer and textSymbolizer fields and writes them back into the
 * first inherited rule. generateFinalStyle then either wraps those two fields in one rule or
 * copies the shared stroke and fill settings onto each rule produced by the range or unique
 * editor.
 */
package ncsa.gis.ui.style.builders;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Stroke;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.Symbolizer;
import org.geotools.styling.TextSymbolizer;
import org.opengis.filter.expression.Expression;

/**
 * Symbolizer Editor for polygon symbolizers and their labels
 */
public class PolygonSymbolizerEditor extends SymbolizerEditor {
    private final Logger logger = Logger.getLogger(getClass());
	private PolygonSymbolizer polygonSymbolizer;
	private TextSymbolizer textSymbolizer;

	public Composite build(Composite parent, Layout layout) {
	    return null;
    }
	
	public void internalBuild(Composite parent) {
		if (styleType.equals("simple")) {
			setSymbolizers(rules[0].getSymbolizers());
			FillEditor editor0 = new FillEditor();
			editor0.setFill(polygonSymbolizer.getFill());
			addEditor(parent, FILL_EDITOR, editor0, "simple");
			StrokeEditor editor1 = new StrokeEditor();
			editor1.setStroke(polygonSymbolizer.getStroke());
			addEditor(parent, STROKE_EDITOR, editor1, "simple");
			LabelEditor editor2 = new LabelEditor();
			editor2.setSymbolizer(textSymbolizer);
			addEditor(parent, LABEL_EDITOR, editor2, "simple");
		}
		else if (styleType.equals("ranged")) {
			setSymbolizers(rules[0].getSymbolizers());
			RangeEditor editor0 = new RangeEditor();
			// In the ranged layout only the fill editor runs in "ranged" mode; the range, stroke
			// and label editors get "simple".
			addEditor(parent, RANGE_EDITOR, editor0, "simple");
			FillEditor editor1 = new FillEditor();
			editor1.setFill(polygonSymbolizer.getFill());
			addEditor(parent, FILL_EDITOR, editor1, "ranged");
			StrokeEditor editor2 = new StrokeEditor();
			editor2.setStroke(polygonSymbolizer.getStroke());
			addEditor(parent, STROKE_EDITOR, editor2, "simple");
			LabelEditor editor3 = new LabelEditor();
			editor3.setSymbolizer(textSymbolizer);
			addEditor(parent, LABEL_EDITOR, editor3, "simple");
		}
		else if (styleType.equals("unique")) {
			setSymbolizers(rules[0].getSymbolizers());
			UniqueEditor editor0 = new UniqueEditor();
			// The unique layout has no fill editor, because fill colour comes from the per-value
			// rules; only the stroke editor runs in "unique" mode.
			addEditor(parent, UNIQUE_EDITOR, editor0, "simple");
			StrokeEditor editor1 = new StrokeEditor();
			editor1.setStroke(polygonSymbolizer.getStroke());
			addEditor(parent, STROKE_EDITOR, editor1, "unique");
			LabelEditor editor2 = new LabelEditor();
			editor2.setSymbolizer(textSymbolizer);
			addEditor(parent, LABEL_EDITOR, editor2, "simple");
		}
		else {
			logger.error("unsupported style type");
		}
	}
	
	/**
	 * Accepts [polygon, text] in either order and looks only at the first two entries. Anything
	 * that is not a PolygonSymbolizer is cast to TextSymbolizer, so an unexpected type throws
	 * ClassCastException, and an empty array throws at index 0.
	 */
	protected void setSymbolizers(Symbolizer[] symbolizers){
		if(symbolizers[0] instanceof PolygonSymbolizer) 
			polygonSymbolizer = (PolygonSymbolizer) symbolizers[0];
		else 
			textSymbolizer = (TextSymbolizer) symbolizers[0];
		if (symbolizers.length == 2){
			if(symbolizers[1] instanceof PolygonSymbolizer)
				polygonSymbolizer = (PolygonSymbolizer) symbolizers[1];
			else
				textSymbolizer = (TextSymbolizer)symbolizers[1];
		}
		// Missing symbolizers get StyleBuilder defaults, and the default text symbolizer gets a
		// null label.
		StyleBuilder styleBuilder = new StyleBuilder();
		if (polygonSymbolizer == null)
			polygonSymbolizer = styleBuilder.createPolygonSymbolizer();
		if(textSymbolizer == null) {
			textSymbolizer = styleBuilder.createTextSymbolizer();
			textSymbolizer.setLabel(null);
		}
		// The first rule is rewritten as exactly [polygon, text], so any extra symbolizers it held
		// are dropped and the editors work on objects the rule really contains.
		rules[0].setSymbolizers(new Symbolizer[]{polygonSymbolizer, textSymbolizer});
	}

	@Override
    public void dispose() {
		
	}

	@SuppressWarnings("null")
    protected Style generateFinalStyle(Style style) {
		StyleBuilder styleBuilder = new StyleBuilder();
		Style nStyle = styleBuilder.createStyle();
		// The identifier filtering keeps identifiers without the "maeviz-type:" prefix and then
		// appends the tag for the current type.
		FeatureTypeStyle nFeatureTypeStyle = style.getFeatureTypeStyles()[0];
		String[] identifiers = nFeatureTypeStyle.getSemanticTypeIdentifiers();
		List<String> idList = new LinkedList<String>();
		for (String id : identifiers){
			if (!id.startsWith("maeviz-type:"))
				idList.add(id);
		}
		if (styleType.equals("simple")) {
			idList.add("maeviz-type:simple");
			Rule nRule = styleBuilder.createRule(new Symbolizer[]{polygonSymbolizer, textSymbolizer});
			nFeatureTypeStyle = styleBuilder.createFeatureTypeStyle(nFeatureTypeStyle.getFeatureTypeName(), nRule);
			nFeatureTypeStyle.setSemanticTypeIdentifiers(idList.toArray(new String[idList.size()]));
			nStyle.setFeatureTypeStyles(new FeatureTypeStyle[]{nFeatureTypeStyle});
		}
		else if (styleType.equals("ranged")) {
			idList.add("maeviz-type:ranged");
			RangeEditor tEditor = (RangeEditor)editors.get(RANGE_EDITOR);
			// The range editor's FeatureTypeStyle is changed in place. Each rule's first
			// symbolizer must be a PolygonSymbolizer that has a fill.
			nFeatureTypeStyle = tEditor.getRangedStyle().getFeatureTypeStyles()[0];
			nFeatureTypeStyle.setSemanticTypeIdentifiers(idList.toArray(new String[idList.size()]));
			Rule[] nRules = nFeatureTypeStyle.getRules();
			for (int i = 0; i < nRules.length; i++){
				// The whole stroke object is shared by reference across every range, along with
				// the fill opacity, while each range keeps its own fill colour.
				Stroke stroke = polygonSymbolizer.getStroke();
				Expression opacity = polygonSymbolizer.getFill().getOpacity();
				PolygonSymbolizer nPSymbolizer = (PolygonSymbolizer)nRules[i].getSymbolizers()[0];
				nPSymbolizer.setStroke(stroke);
				nPSymbolizer.getFill().setOpacity(opacity);
				nRules[i].setSymbolizers(new Symbolizer[]{nPSymbolizer, textSymbolizer});
			}
			nFeatureTypeStyle.setRules(nRules);
			nStyle.setFeatureTypeStyles(new FeatureTypeStyle[]{nFeatureTypeStyle});
			// The new style is handed back to the range editor so that it holds the updated
			// version.
			tEditor.setRangedStyle(nStyle);
			return nStyle;
		}
		else if(styleType.equals("unique")) {
			idList.add("maeviz-type:unique");
			UniqueEditor tEditor = (UniqueEditor) editors.get(UNIQUE_EDITOR);
			Rule[] nRules = tEditor.getValueRule();
			for (int i = 0; i < nRules.length; i++){
				// Only stroke width and fill opacity are copied here, so each unique value keeps
				// its own stroke colour and fill colour; the rule's existing stroke must not be
				// null.
				Expression width = polygonSymbolizer.getStroke().getWidth();
				Expression opacity = polygonSymbolizer.getFill().getOpacity();
				PolygonSymbolizer nPSymbolizer = (PolygonSymbolizer)nRules[i].getSymbolizers()[0];
				nPSymbolizer.getStroke().setWidth(width);
				nPSymbolizer.getFill().setOpacity(opacity);
				nRules[i].setSymbolizers(new Symbolizer[]{nPSymbolizer, textSymbolizer});
			}
			// The unique branch names its FeatureTypeStyle "Feature" instead of reusing the
			// original name.
			nFeatureTypeStyle = styleBuilder.createFeatureTypeStyle("Feature", nRules);
			nFeatureTypeStyle.setSemanticTypeIdentifiers(idList.toArray(new String[idList.size()]));
			nStyle.setFeatureTypeStyles(new FeatureTypeStyle[]{nFeatureTypeStyle});
			tEditor.setStyle(nStyle);
			return nStyle;
		}
		else {
			logger.error("unsupported style type");
		}
		// Reached for "simple" and for an unknown type; for an unknown type the result is the
		// empty style from createStyle.
		return nStyle;
	}
}

/*
 * Builds the editing panels for a point style and turns the edited result back into a GeoTools
 * Style, for one of three style types held in the inherited styleType: "simple", "ranged" or
 * "unique". internalBuild first calls setSymbolizers on the first inherited rule, so that the
 * pointSymbolizer and textSymbolizer fields are set before they are handed to the sub-editors. The
 * symbol, fill and stroke editors all work on the first mark of that point symbolizer's graphic.
 * generateFinalStyle later reads the same two fields and either wraps them in a single rule or
 * copies their shape settings onto each rule that the range or unique editor produced.
 */
package ncsa.gis.ui.style.builders;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Stroke;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.Symbolizer;
import org.geotools.styling.TextSymbolizer;
import org.opengis.filter.expression.Expression;

/**
 * Symbolizer Editor for point symbolizers and their labels
 */
public class PointSymbolizerEditor extends SymbolizerEditor {
    private final Logger logger = Logger.getLogger(getClass());
	private PointSymbolizer pointSymbolizer;
	private TextSymbolizer textSymbolizer;
	
    public Composite build(Composite parent, Layout layout) {
	    return null;
    }
	
	public void internalBuild(Composite parent) {
		// Each branch chooses which sub-editors appear and the mode string each one gets; a style
		// type other than the three known ones builds no editors and only logs an error.
		if (styleType.equals("simple")) {
			setSymbolizers(rules[0].getSymbolizers());
			SymbolEditor editor0 = new SymbolEditor(); 
			editor0.setGraphic(pointSymbolizer.getGraphic());
			// Only the first mark is edited, so a graphic with an empty mark array throws
			// ArrayIndexOutOfBoundsException here.
			editor0.setMark(pointSymbolizer.getGraphic().getMarks()[0]);
			addEditor(parent, SYMBOL_EDITOR, editor0, "simple");
			FillEditor editor1 = new FillEditor();
			editor1.setFill(pointSymbolizer.getGraphic().getMarks()[0].getFill());
			addEditor(parent, FILL_EDITOR, editor1, "simple");
			StrokeEditor editor2 = new StrokeEditor();
			editor2.setStroke(pointSymbolizer.getGraphic().getMarks()[0].getStroke());
			addEditor(parent, STROKE_EDITOR, editor2, "simple");
			LabelEditor editor3 = new LabelEditor();
			editor3.setSymbolizer(textSymbolizer);
			addEditor(parent, LABEL_EDITOR, editor3, "simple");
		}
		else if (styleType.equals("ranged")) {
			setSymbolizers(rules[0].getSymbolizers());
			RangeEditor editor0 = new RangeEditor();
			// The range editor is added first; fill runs in "ranged" mode while symbol, stroke and
			// label stay in "simple" mode.
			addEditor(parent, RANGE_EDITOR, editor0, "ranged");
			SymbolEditor editor1 = new SymbolEditor();
			editor1.setGraphic(pointSymbolizer.getGraphic());
			editor1.setMark(pointSymbolizer.getGraphic().getMarks()[0]);
			addEditor(parent, SYMBOL_EDITOR, editor1, "simple");
			FillEditor editor2 = new FillEditor();
			editor2.setFill(pointSymbolizer.getGraphic().getMarks()[0].getFill());
			addEditor(parent, FILL_EDITOR, editor2, "ranged");
			StrokeEditor editor3 = new StrokeEditor();
			editor3.setStroke(pointSymbolizer.getGraphic().getMarks()[0].getStroke());
			addEditor(parent, STROKE_EDITOR, editor3, "simple");
			LabelEditor editor4 = new LabelEditor();
			editor4.setSymbolizer(textSymbolizer);
			addEditor(parent, LABEL_EDITOR, editor4, "simple");
		}
		else if (styleType.equals("unique")) {
			setSymbolizers(rules[0].getSymbolizers());
			UniqueEditor editor0 = new UniqueEditor();
			// In the unique layout, fill, stroke and label use "unique" mode and only the symbol
			// editor stays "simple".
			addEditor(parent, UNIQUE_EDITOR, editor0, "unique");
			SymbolEditor editor1 = new SymbolEditor(); 
			editor1.setGraphic(pointSymbolizer.getGraphic());
			editor1.setMark(pointSymbolizer.getGraphic().getMarks()[0]);
			addEditor(parent, SYMBOL_EDITOR, editor1, "simple");
			FillEditor editor2 = new FillEditor();
			editor2.setFill(pointSymbolizer.getGraphic().getMarks()[0].getFill());
			addEditor(parent, FILL_EDITOR, editor2, "unique");
			StrokeEditor editor3 = new StrokeEditor();
			editor3.setStroke(pointSymbolizer.getGraphic().getMarks()[0].getStroke());
			addEditor(parent, STROKE_EDITOR, editor3, "unique");
			LabelEditor editor4 = new LabelEditor();
			editor4.setSymbolizer(textSymbolizer);
			addEditor(parent, LABEL_EDITOR, editor4, "unique");
		}
		else {
			logger.error("unsupported style type");
		}
	}
	
	protected void setSymbolizers(Style style) {
		setSymbolizers(rules[0].getSymbolizers());
	}
	
	/**
	 * Only the first two entries are looked at, in either order: [point, text] and [text, point]
	 * both fill the two fields. Any entry that is not a PointSymbolizer is cast to TextSymbolizer,
	 * so another symbolizer type throws ClassCastException, and an empty array throws at index 0.
	 * The fields are only ever overwritten, so a field missing from this array keeps whatever an
	 * earlier call left in it.
	 */
	protected void setSymbolizers(Symbolizer[] symbolizers){
		if(symbolizers[0] instanceof PointSymbolizer)
			pointSymbolizer = (PointSymbolizer) symbolizers[0];
		else
			textSymbolizer = (TextSymbolizer) symbolizers[0];
		if (symbolizers.length == 2){
			if(symbolizers[1] instanceof PointSymbolizer)
				pointSymbolizer = (PointSymbolizer) symbolizers[1];
			else
				textSymbolizer = (TextSymbolizer) symbolizers[1];
		}
		// A missing symbolizer is replaced by a StyleBuilder default, which keeps later calls that
		// read the fields from hitting null; the default text symbolizer gets a null label.
		StyleBuilder styleBuilder = new StyleBuilder();
		if (pointSymbolizer == null)
			pointSymbolizer = styleBuilder.createPointSymbolizer();
		if(textSymbolizer == null) {
			textSymbolizer = styleBuilder.createTextSymbolizer();
			textSymbolizer.setLabel(null);
		}
	}

	@Override
    public void dispose() {
		
	}

	@SuppressWarnings("null")
    protected Style generateFinalStyle(Style style) {
		StyleBuilder styleBuilder = new StyleBuilder();
		Style nStyle = styleBuilder.createStyle();
		FeatureTypeStyle nFeatureTypeStyle = style.getFeatureTypeStyles()[0];
		String[] identifiers = nFeatureTypeStyle.getSemanticTypeIdentifiers();
		List<String> idList = new LinkedList<String>();
		for (String id : identifiers){
			if (!id.startsWith("maeviz-type:"))
				idList.add(id);
		}
		if (styleType.equals("simple")) {
			idList.add("maeviz-type:simple");
			Rule nRule = styleBuilder.createRule(new Symbolizer[]{pointSymbolizer, textSymbolizer});
			// The simple branch builds a single rule holding both symbolizers and keeps the
			// original feature type name; it then falls through to the final return.
			nFeatureTypeStyle = styleBuilder.createFeatureTypeStyle(nFeatureTypeStyle.getFeatureTypeName(), nRule);
			nFeatureTypeStyle.setSemanticTypeIdentifiers(idList.toArray(new String[idList.size()]));
			nStyle.setFeatureTypeStyles(new FeatureTypeStyle[]{nFeatureTypeStyle});
		}
		else if (styleType.equals("ranged")) {
			idList.add("maeviz-type:ranged");
			RangeEditor tEditor = (RangeEditor) editors.get(RANGE_EDITOR);
			// The range editor's first FeatureTypeStyle is changed in place rather than copied,
			// and each of its rules must have a PointSymbolizer first whose graphic has a mark
			// with a fill.
			nFeatureTypeStyle = tEditor.getRangedStyle().getFeatureTypeStyles()[0];
			nFeatureTypeStyle.setSemanticTypeIdentifiers(idList.toArray(new String[idList.size()]));
			Rule[] nRules = nFeatureTypeStyle.getRules();
			for (int i = 0; i < nRules.length; i++){
				// These values come from the shared point symbolizer and are the same on every
				// pass. Size, mark shape, stroke and fill opacity are made uniform across ranges,
				// while each rule keeps its own fill colour.
				Stroke stroke = pointSymbolizer.getGraphic().getMarks()[0].getStroke();
				Expression opacity = pointSymbolizer.getGraphic().getMarks()[0].getFill().getOpacity();
				Expression wellKnownName = pointSymbolizer.getGraphic().getMarks()[0].getWellKnownName();
				Expression size = pointSymbolizer.getGraphic().getSize();
				PointSymbolizer nPSymbolizer = (PointSymbolizer) nRules[i].getSymbolizers()[0];
				nPSymbolizer.getGraphic().setSize(size);
				nPSymbolizer.getGraphic().getMarks()[0].setWellKnownName(wellKnownName);
				nPSymbolizer.getGraphic().getMarks()[0].setStroke(stroke);
				nPSymbolizer.getGraphic().getMarks()[0].getFill().setOpacity(opacity);
				// Any symbolizers after the first are dropped, and every rule gets the same
				// textSymbolizer instance, so all ranges show the same label.
				nRules[i].setSymbolizers(new Symbolizer[]{nPSymbolizer, textSymbolizer});
			}
			nFeatureTypeStyle.setRules(nRules);
			nStyle.setFeatureTypeStyles(new FeatureTypeStyle[]{nFeatureTypeStyle});
			// The new style is handed back to the range editor so that it holds the version
			// carrying the shared settings.
			tEditor.setRangedStyle(nStyle);
			return nStyle;
		}
		else if(styleType.equals("unique")) {
			idList.add("maeviz-type:unique");
			UniqueEditor tEditor = (UniqueEditor) editors.get(UNIQUE_EDITOR);
			Rule[] nRules = tEditor.getValueRule();
			for (int i = 0; i < nRules.length; i++){
				Stroke stroke = pointSymbolizer.getGraphic().getMarks()[0].getStroke();
				Expression opacity = pointSymbolizer.getGraphic().getMarks()[0].getFill().getOpacity();
				Expression wellKnownName = pointSymbolizer.getGraphic().getMarks()[0].getWellKnownName();
				Expression size = pointSymbolizer.getGraphic().getSize();
				PointSymbolizer nPSymbolizer = (PointSymbolizer) nRules[i].getSymbolizers()[0];
				nPSymbolizer.getGraphic().setSize(size);
				nPSymbolizer.getGraphic().getMarks()[0].setWellKnownName(wellKnownName);
				nPSymbolizer.getGraphic().getMarks()[0].setStroke(stroke);
				nPSymbolizer.getGraphic().getMarks()[0].getFill().setOpacity(opacity);
				nRules[i].setSymbolizers(new Symbolizer[]{nPSymbolizer, textSymbolizer});
			}
			// Unlike the simple branch, the unique branch names its FeatureTypeStyle "Feature"
			// instead of keeping the original feature type name.
			nFeatureTypeStyle = styleBuilder.createFeatureTypeStyle("Feature", nRules);
			nFeatureTypeStyle.setSemanticTypeIdentifiers(idList.toArray(new String[idList.size()]));
			nStyle.setFeatureTypeStyles(new FeatureTypeStyle[]{nFeatureTypeStyle});
			tEditor.setStyle(nStyle);
			return nStyle;
		}
		else {
			logger.error("unsupported style type");
		}
		// Reached for the simple type and for an unknown type; for an unknown type nStyle is still
		// the empty style from createStyle.
		return nStyle;
	}
}

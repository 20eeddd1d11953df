/*
 * Builds the editing panel for line layers and assembles their final Style. internalBuild first
 * normalizes rules[0] into one LineSymbolizer ls and one TextSymbolizer ts. It then adds editors
 * that depend on styleType: a range or unique editor where needed, plus stroke and label editors
 * that edit ls and ts in place. generateFinalStyle reads those two objects, so it depends on
 * internalBuild having run. Ranged and unique styles take their rules from the matching editor,
 * and each rule receives ls's width and opacity along with the shared ts.
 */
package ncsa.gis.ui.style.builders;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.Symbolizer;
import org.geotools.styling.TextSymbolizer;
import org.opengis.filter.expression.Expression;

public class LineSymbolizerEditor extends SymbolizerEditor {
	private final Logger logger = Logger.getLogger(this.getClass());

	private TextSymbolizer ts;

	private LineSymbolizer ls;

	public LineSymbolizerEditor() {
	}

	/**
	 * This build overload creates nothing and returns null; the panel is built by internalBuild.
	 */
	public Composite build(Composite parent, Layout l) {
		return null;
	}

	public void internalBuild(Composite parent) {
		if (styleType.equals("simple")) {
			// Only the first rule's symbolizers are read, for every style type.
			Symbolizer s[] = rules[0].getSymbolizers();
			setSymbolizers(s);

			StrokeEditor se = new StrokeEditor();
			se.setStroke(ls.getStroke());
			addEditor(parent, STROKE_EDITOR, se, "simple");

			LabelEditor le = new LabelEditor();
			le.setSymbolizer(ts);
			addEditor(parent, LABEL_EDITOR, le, "simple");

		} else if (styleType.equals("ranged")) {
			Symbolizer s[] = rules[0].getSymbolizers();
			setSymbolizers(s);

			// The range editor is added before the stroke and label editors.
			RangeEditor ed = new RangeEditor();
			addEditor(parent, RANGE_EDITOR, ed, "simple");

			StrokeEditor se = new StrokeEditor();
			se.setStroke(ls.getStroke());
			addEditor(parent, STROKE_EDITOR, se, "ranged");

			LabelEditor le = new LabelEditor();
			le.setSymbolizer(ts);
			addEditor(parent, LABEL_EDITOR, le, "simple");
		} else if (styleType.equals("unique")) {
			Symbolizer s[] = rules[0].getSymbolizers();
			setSymbolizers(s);

			UniqueEditor ue = new UniqueEditor();
			addEditor(parent, UNIQUE_EDITOR, ue, "simple");

			StrokeEditor se = new StrokeEditor();
			se.setStroke(ls.getStroke());
			addEditor(parent, STROKE_EDITOR, se, "unique");

			LabelEditor le = new LabelEditor();
			le.setSymbolizer(ts);
			addEditor(parent, LABEL_EDITOR, le, "simple");
		} else {
			logger.error("unsupported style type");
		}
	}

	/**
	 * Accepts one or two symbolizers. Any symbolizer that is not a LineSymbolizer is cast to
	 * TextSymbolizer. Given only [LineSymbolizer], ls takes that symbolizer and a new text
	 * symbolizer is created for ts.
	 */
	protected void setSymbolizers(Symbolizer s[]) {
		if (s[0] instanceof LineSymbolizer)
			ls = (LineSymbolizer) s[0];
		else
			ts = (TextSymbolizer) s[0];

		if (s.length == 2) {
			if (s[1] instanceof LineSymbolizer)
				ls = (LineSymbolizer) s[1];
			else
				ts = (TextSymbolizer) s[1];
		}

		StyleBuilder b = new StyleBuilder();
		if (ls == null)
			ls = b.createLineSymbolizer();
		if (ts == null) {
			ts = b.createTextSymbolizer();
			// A null label means labeling starts off, which is how LabelEditor reads the label.
			ts.setLabel(null);
		}

		// Afterwards the rule holds exactly two symbolizers, line first and then text.
		rules[0].setSymbolizers(new Symbolizer[] { ls, ts });
	}

	public void dispose() {
	}


	/**
	 * Builds the final style from the edited line and text symbolizers
	 * according to the current style type.
	 */
	protected Style generateFinalStyle(Style style) {

		StyleBuilder b = new StyleBuilder();
		Style ret = b.createStyle();

		// Only the first feature type style is read. Its semantic identifiers are kept, except
		// those that begin with "maeviz-type:", so exactly one type tag is added below.
		FeatureTypeStyle fts = style.getFeatureTypeStyles()[0];
		String sti[] = fts.getSemanticTypeIdentifiers();
		List<String> l = new LinkedList<String>();
		for (String s : sti)
			if (!s.startsWith("maeviz-type:"))
				l.add(s);

		if (styleType.equals("simple")) {

			l.add("maeviz-type:simple");
			// A single rule with the edited line and text symbolizers.
			Rule r = b.createRule(new Symbolizer[] { ls, ts });
			FeatureTypeStyle feat = b.createFeatureTypeStyle(fts
					.getFeatureTypeName(), r);
			feat.setSemanticTypeIdentifiers(l.toArray(new String[l
					.size()]));
			ret.setFeatureTypeStyles(new FeatureTypeStyle[] { feat });

		} else if (styleType.equals("ranged")) {
			l.add("maeviz-type:ranged");

			RangeEditor ed = (RangeEditor) editors.get(RANGE_EDITOR);
			// Rules come from the range editor's style, so each rule keeps the stroke color that
			// the range editor assigned.
			FeatureTypeStyle s = ed.getRangedStyle().getFeatureTypeStyles()[0];
			s.setSemanticTypeIdentifiers(l.toArray(new String[l
					.size()]));

			Rule rule[] = s.getRules();
			for (int i = 0; i < rule.length; i++) {
				Expression w = ls.getStroke().getWidth();
				Expression o = ls.getStroke().getOpacity();
				LineSymbolizer symb = (LineSymbolizer) rule[i]
						.getSymbolizers()[0];
				symb.getStroke().setWidth(w);
				symb.getStroke().setOpacity(o);
				// All rules share the same ts instance, so one label setting applies to every
				// range.
				rule[i]
						.setSymbolizers(new Symbolizer[] { symb, ts });
			}

			s.setRules(rule);

			ret.setFeatureTypeStyles(new FeatureTypeStyle[] { s });
			// Hands the finished style back to the range editor.
			ed.setRangedStyle(ret);
		} else if (styleType.equals("unique")) {
			l.add("maeviz-type:unique");
			UniqueEditor ue = (UniqueEditor) (editors.get(UNIQUE_EDITOR));
			// Apply the edited stroke width and opacity to every value rule
			Rule rules[] = ue.getValueRule();
			for (int i = 0; i < rules.length; i++) {
				Expression w = ls.getStroke().getWidth();
				Expression o = ls.getStroke().getOpacity();
				LineSymbolizer symb = (LineSymbolizer) rules[i]
						.getSymbolizers()[0];
				symb.getStroke().setWidth(w);
				symb.getStroke().setOpacity(o);
				rules[i].setSymbolizers(new Symbolizer[] { symb, ts });
			}

			// The feature type name is fixed to "Feature" here, whereas the simple case copies it
			// from the source style.
			FeatureTypeStyle s = b.createFeatureTypeStyle("Feature", rules);
			s.setSemanticTypeIdentifiers(l.toArray(new String[l
					.size()]));

			ret.setFeatureTypeStyles(new FeatureTypeStyle[] { s });
			ue.setStyle(ret);

		} else {
			logger.error("unsupported style type");
		}

		return ret;
	}
}

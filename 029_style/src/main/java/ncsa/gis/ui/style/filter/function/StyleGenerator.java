package ncsa.gis.ui.style.filter.function;

import java.awt.Color;

import ncsa.gis.util.StyleXMLUtils;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.filter.function.Classifier;
import org.geotools.filter.function.RangedClassifier;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Graphic;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Stroke;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.Symbolizer;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;

/**
 * Generates the rules of a ranged style from a classifier: one rule per class, in class order.
 */
public class StyleGenerator {

	private StyleGenerator() {
	}

	/**
	 * Rule i accepts expression >= min and < max of class i (<= max for the last class), is titled
	 * "min to max" with sigDigit fraction digits (-1 for the preference), and draws with colors[i]
	 * at the given opacity: a mark fill for points, the stroke for lines, the fill for polygons
	 * (anything else). Points and polygons are outlined with defaultStroke, or a plain black one
	 * when it is null. Values outside every class get no rule (elseMode 0, the only mode used). The
	 * feature type style's identifiers are "generic:geometry" and "colorbrewer:" + typeId, the
	 * palette name.
	 */
	public static FeatureTypeStyle createFeatureTypeStyle(Classifier classifier, Expression expression, Color[] colors,
			String typeId, GeometryAttributeType geometryAttrType, int elseMode, double opacity, Stroke defaultStroke,
			int sigDigit) {

		RangedClassifier ranged = (RangedClassifier) classifier;
		StyleBuilder sb = new StyleBuilder();
		FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
		Class binding = geometryAttrType == null ? null : geometryAttrType.getBinding();

		Rule[] rules = new Rule[ranged.getSize()];
		for (int i = 0; i < rules.length; i++) {
			Object min = ranged.getMin(i);
			Object max = ranged.getMax(i);
			Filter lower = ff.greaterOrEqual(expression, ff.literal(min));
			Filter upper = i == rules.length - 1 ? ff.lessOrEqual(expression, ff.literal(max))
					: ff.less(expression, ff.literal(max));

			Symbolizer symbolizer;
			if (binding != null && (Point.class.isAssignableFrom(binding) || MultiPoint.class.isAssignableFrom(binding))) {
				Mark mark = sb.createMark("circle", colors[i], Color.BLACK, 1.0); //$NON-NLS-1$
				mark.getFill().setOpacity(sb.literalExpression(opacity));
				if (defaultStroke != null)
					mark.setStroke(defaultStroke);
				Graphic graphic = sb.createGraphic();
				graphic.setMarks(new Mark[] { mark });
				PointSymbolizer ps = sb.createPointSymbolizer(graphic);
				symbolizer = ps;
			} else if (binding != null
					&& (LineString.class.isAssignableFrom(binding) || MultiLineString.class.isAssignableFrom(binding))) {
				LineSymbolizer ls = sb.createLineSymbolizer(colors[i]);
				ls.getStroke().setOpacity(sb.literalExpression(opacity));
				symbolizer = ls;
			} else {
				PolygonSymbolizer ps = sb.createPolygonSymbolizer(colors[i], Color.BLACK, 1.0);
				ps.getFill().setOpacity(sb.literalExpression(opacity));
				if (defaultStroke != null)
					ps.setStroke(defaultStroke);
				symbolizer = ps;
			}

			classifier.setTitle(i, StyleXMLUtils.formatDouble(toDouble(min), sigDigit) + " to " //$NON-NLS-1$
					+ StyleXMLUtils.formatDouble(toDouble(max), sigDigit));
			rules[i] = sb.createRule(symbolizer);
			rules[i].setFilter(ff.and(lower, upper));
			rules[i].setTitle(classifier.getTitle(i));
		}

		FeatureTypeStyle fts = sb.createFeatureTypeStyle("Feature", rules); //$NON-NLS-1$
		fts.setSemanticTypeIdentifiers(new String[] { "generic:geometry", "colorbrewer:" + typeId }); //$NON-NLS-1$ //$NON-NLS-2$
		return fts;
	}

	private static Double toDouble(Object value) {
		return new Double(((Number) value).doubleValue());
	}
}

package ncsa.gis.ui.style.builders;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import ncsa.eclipse.core.controlbuilders.ControlBuilder;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.opengis.filter.BinaryComparisonOperator;
import org.opengis.filter.BinaryLogicOperator;
import org.opengis.filter.Filter;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.PropertyIsGreaterThanOrEqualTo;
import org.opengis.filter.PropertyIsLessThan;
import org.opengis.filter.PropertyIsLessThanOrEqualTo;

/**
 * Works on a copy of the layer's style.
 * 
 * Only the first feature type style (styles[0] in XML)
 * and its rules are dealt with.
 */

abstract public class SymbolizerEditor implements ControlBuilder
{
	// infrastructure
	private final Logger logger = Logger.getLogger(getClass());

	// style type definition
	public final static String TYPE_SIMPLE = "simple"; //$NON-NLS-1$
	public final static String TYPE_RANGED = "ranged"; //$NON-NLS-1$
	public final static String TYPE_UNIQUE = "unique"; //$NON-NLS-1$

	// editor type definition
	public static String RANGE_EDITOR = "RangeEditor"; //$NON-NLS-1$
	public static String UNIQUE_EDITOR = "UniqueEditor"; //$NON-NLS-1$

	public static String SYMBOL_EDITOR = "SymbolEditor"; //$NON-NLS-1$
	public static String STROKE_EDITOR = "StrokeEditor"; //$NON-NLS-1$
	public static String FILL_EDITOR = "FillEditor"; //$NON-NLS-1$
	public static String LABEL_EDITOR = "LabelEditor"; //$NON-NLS-1$

	protected Map<String, AbstractStyleEditor> editors = new HashMap<String, AbstractStyleEditor>();
	protected Style tmpStyle = null; // backup style temporarily kept for gradual referencing and changing
	protected Rule[] rules = null;
	protected String styleType = TYPE_SIMPLE;

	protected ListenerList listeners = new ListenerList();
	private class MyChangeListener implements Listener
	{
		public void handleEvent(Event e)
		{
			// intentionally does nothing
		}
	}

	protected GISMapLayer layer;

	public SymbolizerEditor()
	{
		// The list is never empty, so every editor added later gets at least this no-op listener.
		listeners.add(new MyChangeListener());
	}

	/**
	 * Refresh all editors.
	 */
	public void refresh()
	{
		for (AbstractStyleEditor editor : editors.values())
		{
			if (editor != null)
				editor.refresh();
		}
	}

	/**
	 * Change map display style? Here is the place.
	 * <br>But it is done only if input new_style is valid,
	 * or the user chooses to accept it anyway.
	 */
	public void updateMap()
	{
		// The check runs on a clone, so a rejected result leaves tmpStyle as it was.
		Style newStyle = StyleXMLUtils.getStyleClone(generateFinalStyle(tmpStyle));

		// check if the updated style set is valid
		// check for ranged style
		final String[] DEFAULT_SEMANTIC_TYPE_IDENTIFIERS = newStyle.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
		boolean changeIfPossible = true;
		boolean allowDup = false;

		for (String semanticTypeIdentifier : DEFAULT_SEMANTIC_TYPE_IDENTIFIERS)
		{
			// Only ranged styles are checked for overlap. Simple and unique styles always pass.
			if (semanticTypeIdentifier.trim().startsWith("maeviz-type:" + TYPE_RANGED)) //$NON-NLS-1$
			{
				allowDup = true;
				break;
			}
		}

		if (allowDup)
			changeIfPossible = checkRange(newStyle.getFeatureTypeStyles()[0].getRules());

		if (changeIfPossible == false)
		{
			// The user may keep overlapping or unrecognised ranges. Answering no leaves the map
			// and tmpStyle unchanged.
			changeIfPossible = MessageDialog.openQuestion(
					Display.getDefault().getActiveShell(),
					"Overlapped ranges are detected!", //$NON-NLS-1$
					"There are overlapped ranges in the ranged style, do you want to ignore the problem? (YES=accept as it is)"); //$NON-NLS-1$
		}

		if (changeIfPossible)
		{
			tmpStyle = newStyle;
			layer.getScenario().styleUpdated(layer, tmpStyle);
		}
	}

	public Style getStyle()
	{
		return tmpStyle;
	}

	public void setLayer(GISMapLayer layer)
	{
		this.layer = layer;
		tmpStyle = StyleXMLUtils.getStyleClone(this.layer.getStyle());
		// This requires the layer style to have at least one feature type style, otherwise it
		// throws.
		rules = tmpStyle.getFeatureTypeStyles()[0].getRules(); // rules of the copied style
	}

	public void setStyleType(String styleType)
	{
		this.styleType = styleType;
	}

	/**
	 * Up to child to decide how to draw itself.
	 */
	public Composite build(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(layout);

		internalBuild(topComposite);

		return topComposite;
	}

	abstract protected Style generateFinalStyle(Style tmpStyle);

	abstract protected void internalBuild(Composite group);

	public void dispose()
	{
		// After this, refresh throws because editors is null.
		editors = null;
	}

	public void addChangeListener(Listener listener)
	{
		listeners.add(listener);
	}

	/**
	 * This needs setLayer first, because it passes layer and tmpStyle to the editor. Listeners are
	 * copied now, so listeners added later do not reach this editor. Reusing a name replaces the
	 * earlier editor.
	 */
	protected void addEditor(Composite parent, String name, AbstractStyleEditor editor, String editorType)
	{
		editor.setLayer(layer);
		editor.setStyle(tmpStyle);

		Control control = editor.build(parent, editorType);
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		for (Object listener : listeners.getListeners())
		{
			editor.addChangeListener((Listener) listener);
		}

		// This loads the current style values into the new controls before the editor is stored.
		editor.handleStyleUpdate();

		editors.put(name, editor);
	}

	/**
	 * Checks that the ranges defined by the rules' filters don't overlap.
	 * Returns false if they overlap or if a filter is not understood as a range.
	 */
	private boolean checkRange(Rule[] cleanRules)
	{
		// ranges sorted by their lower bound; see putRange for equal lower bounds
		SortedMap<Double, Double> ranges = new TreeMap<Double, Double>();
		// An empty rule array yields no ranges, so the check returns true.
		int num = cleanRules.length;

		for (int i = 0; i < num; i++)
		{
			// Filter combines several comparison operators/children
			Filter filter = cleanRules[i].getFilter();
			double min = -Double.MAX_VALUE;
			double max = Double.MAX_VALUE;

			// A missing bound stays at plus or minus Double.MAX_VALUE. Strict and inclusive bounds
			// are treated alike. For example, >= 0 with < 10 gives [0, 10].
			if (filter instanceof BinaryLogicOperator)
			{
				BinaryLogicOperator bLogicOp = (BinaryLogicOperator) filter;

				for (BinaryComparisonOperator child : (List<BinaryComparisonOperator>) (List) bLogicOp.getChildren())
				{
					if (child instanceof PropertyIsGreaterThanOrEqualTo)
						min = Double.parseDouble(child.getExpression2().toString());
					else if (child instanceof PropertyIsGreaterThan)
						min = Double.parseDouble(child.getExpression2().toString());
					else if (child instanceof PropertyIsLessThan)
						max = Double.parseDouble(child.getExpression2().toString());
					else if (child instanceof PropertyIsLessThanOrEqualTo)
						max = Double.parseDouble(child.getExpression2().toString());
					else
						return false; // we don't understand this range style
				}

				if (!putRange(ranges, min, max))
					return false;
				continue;
			}

			if (filter instanceof BinaryComparisonOperator)
			{
				BinaryComparisonOperator child = (BinaryComparisonOperator) filter;

				if (child instanceof PropertyIsGreaterThanOrEqualTo)
				{
					min = Double.parseDouble(child.getExpression2().toString());
					max = Double.MAX_VALUE;
				}
				else if (child instanceof PropertyIsGreaterThan)
				{
					min = Double.parseDouble(child.getExpression2().toString());
					max = Double.MAX_VALUE;
				}
				else if (child instanceof PropertyIsLessThan)
				{
					min = -Double.MAX_VALUE;
					max = Double.parseDouble(child.getExpression2().toString());
				}
				else if (child instanceof PropertyIsLessThanOrEqualTo)
				{
					min = -Double.MAX_VALUE;
					max = Double.parseDouble(child.getExpression2().toString());
				}
				else
					return false; // we don't understand this range style

				if (!putRange(ranges, min, max))
					return false;
				continue;
			}

			// Any filter that is neither a logic nor a comparison operator makes the whole style
			// fail the check.
			return false; // we don't understand this range style
		}

		List<Double> array = new LinkedList<Double>();

		for (Iterator<Double> it = ranges.keySet().iterator(); it.hasNext();)
		{
			double min = it.next();
			int lastIndex = array.size() - 1;
			double max = ranges.get(min);

			if (lastIndex < 0)
			{
				array.add(min);
				array.add(max);
			}
			else
			{
				// Each range is compared only with the upper bound of the range before it in
				// lower-bound order. [0,10] then [10,20] passes because touching ends are allowed.
				// [0,10] then [5,20] fails because 10 > 5.
				double atPoint = array.get(lastIndex);

				if (atPoint > min)
					return false; // the style is not suitable for ranged style
				else
				{
					array.add(min); // left side
					array.add(max); // right side
				}
			}
		}

		return true;
	}

	/**
	 * Adds a range under its lower bound. Two non-empty ranges with the same lower bound overlap,
	 * and false is returned. An empty one (max equal to min), as a quantile class of repeated
	 * values is, overlaps nothing, and the wider range is kept.
	 */
	private boolean putRange(SortedMap<Double, Double> ranges, double min, double max)
	{
		Double other = ranges.get(min);
		if (other != null && other > min && max > min)
			return false;
		if (other == null || max > other)
			ranges.put(min, max);
		return true;
	}
}

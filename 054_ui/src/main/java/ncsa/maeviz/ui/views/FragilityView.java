package ncsa.maeviz.ui.views;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;

import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.types.FragilitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Plots the curves of one fragility set: the probability of reaching each limit state against the
 * demand. The chart is drawn by JFreeChart in an AWT frame inside the view, as the table view does
 * with its table.
 */
public class FragilityView extends ViewPart {

	public static final String ID = FragilityView.class.getName();

	/** points per curve */
	private static final int STEPS = 200;

	/** the probability every curve has reached at the right end of the chart */
	private static final double TOP = 0.99;

	/** the right end of the chart is doubled from 1 until the curves reach the top, up to this */
	private static final double MAX_DEMAND = 1024;

	private String xAxisLabel = Messages.getString("FragilityView.demand"); //$NON-NLS-1$

	private String yAxisLabel = Messages.getString("FragilityView.probability"); //$NON-NLS-1$

	private String titleField = "ID"; //$NON-NLS-1$

	private FragilitySet set;

	private Panel panel;

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.EMBEDDED);
		Frame frame = SWT_AWT.new_Frame(container);
		panel = new Panel(new BorderLayout());
		frame.add(panel);
		if (set != null)
			update();
	}

	public void setFocus() {
	}

	/**
	 * The axis labels and the property of the set that titles the chart.
	 */
	public void setLabels(String xAxisLabel, String yAxisLabel, String titleField) {
		this.xAxisLabel = xAxisLabel;
		this.yAxisLabel = yAxisLabel;
		this.titleField = titleField;
	}

	public void setFragilitySet(FragilitySet set) {
		this.set = set;
		if (panel != null)
			update();
	}

	public FragilitySet getFragilitySet() {
		return set;
	}

	/**
	 * One series per curve, named by the curve's label, from no demand to the demand at which all
	 * curves have (nearly) reached certainty.
	 */
	public static XYSeriesCollection createSeries(FragilitySet set) {
		double max = 1;
		while (max < MAX_DEMAND && !reachesTop(set, max))
			max *= 2;
		XYSeriesCollection series = new XYSeriesCollection();
		for (int i = 0; i < set.getFragilities().size(); i++) {
			FragilityCurve curve = set.getFragilities().get(i);
			String label = i < set.getLabels().size() ? set.getLabels().get(i) : Integer.toString(i + 1);
			XYSeries points = new XYSeries(label, false, true);
			for (int step = 0; step <= STEPS; step++) {
				double x = max * step / STEPS;
				points.add(x, curve.getValueAtPoint(x));
			}
			series.addSeries(points);
		}
		return series;
	}

	private static boolean reachesTop(FragilitySet set, double x) {
		for (FragilityCurve curve : set.getFragilities()) {
			if (!(curve.getValueAtPoint(x) >= TOP))
				return false;
		}
		return true;
	}

	private void update() {
		final JFreeChart chart = ChartFactory.createXYLineChart(set.getPropertyValue(titleField), xAxisLabel,
				yAxisLabel, createSeries(set), PlotOrientation.VERTICAL, true, true, false);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				panel.removeAll();
				panel.add(new ChartPanel(chart), BorderLayout.CENTER);
				panel.validate();
			}
		});
	}
}

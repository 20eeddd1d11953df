/*
 * run charts the tabular element recorded by selectionChanged, so selectionChanged must come
 * first. The wizard's answers become a ChartMetadata. An adapter, given the row label field, the
 * rounding and the categories, builds the ChartData; the chart type picks the Chart, and the
 * statistics view is shown and handed the dataset and chart. A cancelled wizard returns with
 * nothing drawn, and any exception while charting is logged, not thrown.
 */
package ncsa.gis.ui.tableview.actions;

import ncsa.gis.Dataset;
import ncsa.gis.chart.adapters.ChartDataAdapter;
import ncsa.gis.chart.adapters.ChartDataAdapterFactory;
import ncsa.gis.chart.types.Chart;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.chart.types.ChartFactory;
import ncsa.gis.chart.types.ChartMetadata;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.chart.wizards.drawgraph.ViewGraphWizard;
import ncsa.gis.ui.tableview.views.DatasetStatsView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Draws a chart of the selected tabular dataset: the draw-graph wizard, started from the dataset's
 * chart defaults, gives the chart's fields, aggregation and type, and the statistics view shows the
 * chart.
 */
public class DrawGraph extends MultiTypeAction {
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Set by selectionChanged, null when the first selected element is not ITabular; run
	 * dereferences it without a check, relying on the action being disabled then.
	 */
	private ITabular target;

	public void run(IAction action) {
		Dataset dataset = target.getTableDataModel().getSourceDataset();
		ViewGraphWizard wizard = new ViewGraphWizard(dataset, ChartMetadata.guessReasonableChartDefaults(target));
		// Anything but OK, cancel or closing the dialog, ends the action before any chart is
		// built.
		if (new WizardDialog(getShell(), wizard).open() != Window.OK)
			return;
		ChartMetadata metadata = wizard.generateChartMetadata();
		try {
			ChartDataAdapter adapter = ChartDataAdapterFactory.getChartDataAdapter(dataset);
			adapter.setRowLabelField(metadata.getRowLabelField());
			adapter.setRounding(metadata.isRoundDoubles(), metadata.getRoundDoublesToPlaces());
			// Categories are added in the order the metadata lists them.
			for (String category : metadata.getCategories())
				adapter.addCategory(category);
			ChartData data = adapter.createChartData();
			data.setAggregate(metadata.getAggregateType());
			Chart chart = ChartFactory.createChartFromType(metadata.getChartType());
			chart.setChartData(data);
			chart.setTitle(dataset.getFriendlyName());
			DatasetStatsView view = (DatasetStatsView) getWindow().getActivePage().showView(DatasetStatsView.ID);
			view.setDataset(dataset);
			view.setChart(chart);
		} catch (Exception e) {
			logger.error("Could not draw the chart", e); //$NON-NLS-1$
		}
	}

	/**
	 * Enabled when the first selected element is tabular; that is the dataset charted.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// An empty selection gives a null first element, which is not ITabular, so the action is
		// disabled.
		Object first = ((IStructuredSelection) selection).getFirstElement();
		target = first instanceof ITabular ? (ITabular) first : null;
		action.setEnabled(target != null);
	}
}

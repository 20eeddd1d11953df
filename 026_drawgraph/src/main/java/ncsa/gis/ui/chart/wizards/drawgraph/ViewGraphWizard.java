/*
 * Runs a one-page wizard that edits chart settings for a dataset and returns them as
 * ChartMetadata. The metadata passed in pre-fills SelectFieldPage; finishing replaces it with a
 * new ChartMetadata built from the page's getters, and cancelling sets it to null.
 * generateChartMetadata therefore returns the new settings, null, or the original object if
 * neither happened.
 */
package ncsa.gis.ui.chart.wizards.drawgraph;

import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.chart.types.ChartMetadata;
import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

public class ViewGraphWizard extends Wizard {

    private final Logger logger = Logger.getLogger(getClass());
	private Dataset dataset;
	private SelectFieldPage selectFieldPage;
	/**
	 * Input metadata until performFinish or performCancel replaces it.
	 */
	private ChartMetadata result = null;

	public ViewGraphWizard(Dataset dataset, ChartMetadata metadata) {
		super();
		this.dataset = dataset;
		this.result = metadata;
	}

	@Override
	public void addPages() {
        selectFieldPage = new SelectFieldPage(UIPlugin.getDefault(), dataset, result);
        addPage(selectFieldPage); 
	}

	/**
	 * Return the 'ChartMetadata' built from the settings of the wizard.
	 */
	public ChartMetadata generateChartMetadata() {
		return result;
	}
	
	@Override
	public boolean performCancel() {
		result = null;
		return true;
	}
	
	@Override
	public boolean performFinish() {
		// A new object is built, so the metadata given to the constructor is not changed by
		// finishing.
		this.result = new ChartMetadata();
		List<String> series = selectFieldPage.getSelectedSeries();
		String abscissa = selectFieldPage.getXAxis();
		String aggregateType = selectFieldPage.getAggType();
		String chartType = selectFieldPage.getChartType();
		result.setCategories(series);
		result.setRowLabelField(abscissa);
		result.setAggregateType(aggregateType);
		result.setChartType(chartType);
		result.setRoundDoubles(selectFieldPage.getRoundDoubles());
		result.setRoundDoublesToPlaces(selectFieldPage.getRoundDoublesToPlaces());

		return true;
	}
}

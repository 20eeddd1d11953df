/*
 * Answers charting requests for fragility datasets by refusing them and routing the dataset
 * elsewhere. Each of the three data methods throws an adaptation exception with a bundle message.
 * alternativeAction turns the adapter's dataset into properties, opens the fragility set view and
 * runs a ViewFragility delegate on it with those properties.
 */
package ncsa.maeviz.ui.adapters;

import java.util.List;

import ncsa.gis.chart.adapters.BaseChartDatasetAdapter;
import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.ui.util.ActionUtils;
import ncsa.gis.util.DatasetUtils;
import ncsa.maeviz.ui.actions.ViewFragility;
import ncsa.maeviz.ui.osgi.Activator;
import ncsa.maeviz.ui.views.FragilitySetView;

import org.apache.log4j.Logger;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

/**
 * Chart adapter for fragility datasets. They cannot be charted; instead the
 * alternative action shows them in the fragility set view.
 */
public class FragilityChartDatasetAdapter extends BaseChartDatasetAdapter{
    
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Shared by the data methods so they all fail with the same message.
     */
    private void throwAdaptationException() throws DatasetAdaptationException {
        throw new DatasetAdaptationException(Messages
                .getString("FragilityChartDatasetAdapter.cannotBeCharted"));
    }

    public ChartData createChartData() throws DatasetAdaptationException {
        throwAdaptationException();
        // Never reached, as the call above always throws; the return exists only because the
        // method must return a value.
        return null;
    }

    public List<String> getFields() throws DatasetAdaptationException {
        throwAdaptationException();
        return null;
    }

    public List<String> getNumericFields() throws DatasetAdaptationException {
        throwAdaptationException();
        return null;
    }

    /**
     * Left empty because no chart data is ever produced to round.
     */
    public void setRounding(boolean round, int decimals) {
    }

    /*
     * Opens the fragility set view and shows the dataset there.
     */
    public boolean alternativeAction() {
        try {
            // dataset is a field from the base adapter.
            DatasetProperties props = DatasetUtils
                    .createPropertiesFromDataset(dataset);

            IViewPart viewPart = Activator.getDefault().getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage().showView(
                            FragilitySetView.ID);

            // Passes the opened view and properties to a new ViewFragility delegate through
            // ActionUtils.
            ActionUtils.runViewActionDelegate(new ViewFragility(), viewPart, props);
        } catch (DatasetCreationException e) {
            logger.error(e);
        } catch (PartInitException e) {
            logger.error(e);
        }
        // Returns true even when a failure above was only logged.
        return true;
    }
}

package ncsa.maeviz.ui.views;

import ncsa.gis.ui.views.ScenariosView;
import ncsa.maeviz.ui.providers.MAEVizScenarioManagerContentProvider;
import ncsa.maeviz.ui.providers.MAEVizScenarioManagerLabelProvider;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * The scenarios view of the MAEviz perspective: the scenario tree shows the datasets a map doesn't
 * show grouped by their schema, and the saved analysis workflows.
 */
public class MAEVizScenariosView extends ScenariosView {

	public static final String ID = MAEVizScenariosView.class.getName();

	protected ITreeContentProvider createContentProvider(Composite parent) {
		return new MAEVizScenarioManagerContentProvider(parent);
	}

	protected ILabelProvider createLabelProvider() {
		return new MAEVizScenarioManagerLabelProvider();
	}
}

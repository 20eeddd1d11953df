/*
 * Wizard with a single MainFeatureFilterPage over a list of features. On finish it saves the page
 * settings and keeps the page's MatchFilterMap for getMatchFilterMap to return.
 */
package ncsa.gis.ui.wizards.createfilter.feature;

import java.util.List;

import ncsa.gis.map.MatchFilterMap;
import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.geotools.feature.Feature;

public class CreateFeatureFilterWizard extends Wizard {
	private final Logger logger = Logger.getLogger(getClass());
	
	protected MainFeatureFilterPage inputPage;
	
	// Result
	private MatchFilterMap matchFilterMap;
	private final List<Feature> features;

	/***************************************************************************
	 * Constructor.
	 */
	public CreateFeatureFilterWizard(List<Feature> features) {
		this.features = features;
	}

	/***************************************************************************
	 * adds the 1st page to this wizard
	 */
	public void addPages() {
		
		inputPage = new MainFeatureFilterPage( UIPlugin.getDefault(), features );
		addPage(inputPage);
	}

	/***************************************************************************
	 * saves the page settings and builds the resulting filter map.
	 */
	@Override
	public boolean performFinish() {
		// Settings are saved before the map is built. performFinish always returns true, so the
		// dialog closes even when the page returns a null map after a failure, and callers of
		// getMatchFilterMap must check for null.
		inputPage.saveSettings();
		matchFilterMap = inputPage.getMatchFilterMap();

		return true;
	}

	public MatchFilterMap getMatchFilterMap() {
		return matchFilterMap;
	}

}

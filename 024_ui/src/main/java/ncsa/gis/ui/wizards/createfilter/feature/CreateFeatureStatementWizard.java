package ncsa.gis.ui.wizards.createfilter.feature;

import java.util.List;

import ncsa.gis.ui.UIPlugin;
import ncsa.tools.common.types.filters.MatchStatement;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.geotools.feature.Feature;

public class CreateFeatureStatementWizard extends Wizard {
	private final Logger logger = Logger.getLogger( getClass() );
	
	/**
	 * Refers to the feature-package MainStatementPage (same package), which works on a feature
	 * list rather than a map layer.
	 */
	protected MainStatementPage inputPage;
	
	// Result
	private MatchStatement statement;
	
	private final List<Feature> features;

	/***************************************************************************
	 * Constructor.
	 * 
	 * @param features # features the statement is built for
	 */
	public CreateFeatureStatementWizard(List<Feature> features) {
		this.features = features;
	}

	/***************************************************************************
	 * adds the 1st page to this wizard
	 */
	public void addPages() {
		
		inputPage = new MainStatementPage( UIPlugin.getDefault(), features );
		addPage(inputPage);
		
	}
		
	/***************************************************************************
	 * saves the page settings and builds the resulting statement.
	 */
	@Override
	public boolean performFinish() {
		// Settings are saved before the statement is built. The wizard stays open when
		// getStatement() returns null.
		inputPage.saveSettings();
		statement = inputPage.getStatement();
		return statement != null;
	}


	public MatchStatement getStatement() {
		return statement;
	}

	/**
	 * Returns the statement in expression form, which MainFeatureFilterPage joins into a filter
	 * expression.
	 */
	public String getStatementString(){
		return statement.toExpressionString();
	}

}

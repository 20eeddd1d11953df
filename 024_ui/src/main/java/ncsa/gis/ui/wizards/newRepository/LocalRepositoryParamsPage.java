/*
 * Parameter page for a local repository: it adds one folder chooser, keyed as the "Location"
 * parameter, and is complete when every required parameter has a value.
 */
package ncsa.gis.ui.wizards.newRepository;

import org.eclipse.swt.widgets.Composite;

public class LocalRepositoryParamsPage extends BaseRepositoryParamsPage {

	@Override
	protected void buildConnectionFields(Composite container) {
		registerDirectoryBrowsingText(container, getFieldKeyFor("Location"),
				ncsa.gis.ui.Messages.getString("LocalRepositoryParamsPage.selectRepoLocation"), true);
	}
	
	@Override
	protected String checkForComplete() {
		return checkRequiredFields();
	}

}

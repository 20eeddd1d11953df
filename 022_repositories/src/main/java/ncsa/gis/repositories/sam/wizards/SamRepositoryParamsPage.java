package ncsa.gis.repositories.sam.wizards;

import ncsa.gis.repositories.sam.repositories.Messages;
import ncsa.gis.repositories.sam.repositories.SamRepository;
import ncsa.gis.ui.wizards.newRepository.BaseRepositoryParamsPage;

import org.eclipse.swt.widgets.Composite;

/**
 * The connection fields of a SAM repository in the new-repository wizard: the WebDAV location
 * and, for a writable repository, a username with its password.
 */
public class SamRepositoryParamsPage extends BaseRepositoryParamsPage {

	@Override
	protected void buildConnectionFields(Composite container) {
		registerHistoryCombo(container, getFieldKeyFor(SamRepository.PARAM_LOCATION),
				Messages.getString("SamRepositoryParamsPage.location")); //$NON-NLS-1$
		registerHistoryCombo(container, getFieldKeyFor(SamRepository.PARAM_USERNAME),
				Messages.getString("SamRepositoryParamsPage.username")); //$NON-NLS-1$
		registerPasswordText(container, getFieldKeyFor(SamRepository.PARAM_PASSWORD),
				Messages.getString("SamRepositoryParamsPage.password"), true); //$NON-NLS-1$
	}

	@Override
	protected String checkForComplete() {
		return checkRequiredFields();
	}

}

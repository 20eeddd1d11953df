/*
 * Final page of the dataset ingest wizard, collecting the target repository, a dataset name and a
 * version. The repository combo lists writable GIS dataset repositories from RepositoryManager by
 * friendly name. Filling that combo also builds the name-to-id map that getSelectedRepoID reads,
 * so createControl must run before getSelectedRepoID. When the wizard has a preset repository, its
 * name is preselected. The page is complete once the name and version are both non-empty.
 */
package ncsa.gis.ui.wizards.ingest;

import java.util.HashMap;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.GISDatasetRepository;
import ncsa.gis.Repository;
import ncsa.gis.managers.RepositoryManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class UserDataPage extends BasePage {
	
	public static final String INPUT_REPOSITORY = "INPUT_REPOSITORY";
	public static final String INPUT_DATASET_NAME = "INPUT_DATASET_NAME";
	public static final String INPUT_VERSION = "INPUT_VERSION";
	
	/**
	 * Maps friendly name to repository id and stays null until createControl runs. If two
	 * repositories share a friendly name, the one put last overwrites the earlier entry.
	 */
	private Map<String, String> repositoryList;
	
	public UserDataPage(AbstractUIPlugin plugin, String name) {
		super(plugin, name);
		this.setTitle(Messages.getString("UserDataPage.title"));
		this.setDescription(Messages.getString("UserDataPage.description"));
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		
		// The cast requires this page to belong to a DatasetIngestWizard.
		Repository repoToIngest = ((DatasetIngestWizard) getWizard()).getPresetRepository();
		if (repoToIngest == null) {
			registerItemCombo(container, INPUT_REPOSITORY, Messages.getString("UserDataPage.ingestTo"), getGISRepositories());
		} else {
			registerItemCombo(container, INPUT_REPOSITORY, Messages.getString("UserDataPage.ingestTo"),
					getGISRepositories(), repoToIngest.getFriendlyName());
		}
		registerHistoryCombo(container, INPUT_DATASET_NAME, Messages.getString("UserDataPage.descriptiveNameLabel"));
		registerHistoryCombo(container, INPUT_VERSION, Messages.getString("UserDataPage.versionNumLabel"));
		
		dialogModified();
		setControl(container);
	}
	
	private String[] getGISRepositories() {
		RepositoryManager rm = RepositoryManager.getInstance();
		String[] repos = rm.getRepositoryIds();
		repositoryList = new HashMap<String, String>();
		for (String repoId : repos) {
			Repository rep = rm.getRepository(repoId);
			if ((rep instanceof GISDatasetRepository) && rep.isWritable()) {
				repositoryList.put(rep.getFriendlyName(), repoId);
			}
		}
		// HashMap key order is unspecified, so the combo order does not follow the repository id
		// order.
		return repositoryList.keySet().toArray(new String[0]);
	}
	
	public String getSelectedRepoID() {
		String name = getValue(UserDataPage.INPUT_REPOSITORY);
		return repositoryList.get(name);
	}
	
	protected void dialogModified() {
		setPageComplete(false);	
		
		if (getValue(INPUT_DATASET_NAME).equals("")) {
			setErrorMessage(Messages.getString("UserDataPage.blankNamePrompt"));
			return;
		}
		if (getValue(INPUT_VERSION).equals("")) {
		    setErrorMessage(Messages.getString("UserDataPage.blankVersionPrompt"));
		    return;
		}
		
		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
	 * No page follows this one, so the wizard cannot advance past it with Next.
	 */
	@Override public IWizardPage getNextPage() {
		return null;
    }

}

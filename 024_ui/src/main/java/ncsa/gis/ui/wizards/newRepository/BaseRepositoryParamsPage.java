package ncsa.gis.ui.wizards.newRepository;

import java.util.HashMap;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.ui.wizards.NamedPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Subclasses add their connection fields under getFieldKeyFor keys and may add checks through
 * checkForComplete.
 */
public abstract class BaseRepositoryParamsPage extends NamedPage {
	public static final String REPOSITORY_PARAMS_PAGE = "REPOSITORY_PARAMS_PAGE-";
	public static final String REPO_NAME = "REPO_NAME";
	public static final String REPO_PARAMS = "REPO_PARAMS-";
	public static final String EXT_PT = "ncsa.gis.ui.repositoryParamsPages";
    
    /**
     * Maps each parameter name to whether it is required. It must be set through setParamList
     * before checkRequiredFields or getParams runs.
     */
    Map<String, Boolean> repoParams;
    protected Map<String, String> connectionValues;
    
    public BaseRepositoryParamsPage() {
    	this.setTitle(Messages.getString("BaseRepositoryParamsPage.title"));
    	this.setDescription(Messages.getString("BaseRepositoryParamsPage.description"));
    }
    
    public void setParamList(Map<String, Boolean> repoParams) {
    	this.repoParams = repoParams;
    }
    
    public void setConnectionValues(Map<String, String> connectionValues) {
    	this.connectionValues = connectionValues;
    }
    
	/**
	 * The name check comes first. checkForComplete only runs once a name is entered.
	 */
	protected void dialogModified() {
		// This will be the same for all repository types
		if (getValue(REPO_NAME).equals(""))  {
			setErrorMessage(Messages.getString("BaseRepositoryParamsPage.chooseName"));
			setPageComplete(false);
		} else {
			// Implement this method if you need to do some custom checks.
			String msg = checkForComplete();
			if (msg.equals("")) {
				setErrorMessage(null);
				setPageComplete(true);
			} else {
				setErrorMessage(msg);
				setPageComplete(false);
			}
		}
	}
	
	/**
	 * Each parameters pages can do additional specific checks if they want.
	 * @return an empty string means that this page is complete, otherwise it
	 * returns an error message.
	 */
	protected abstract String checkForComplete();
	/**
	 * This method will iterate through all elements on the parameter list
	 * and check that those which are required are not empty.
	 */
	protected String checkRequiredFields() {
		
		// check if this field is required
		for (String key : repoParams.keySet()) {
			Boolean required = repoParams.get(key);
			if (required.booleanValue()) {
				// Field keys carry the prefix, so "Location" is read as "REPO_PARAMS-Location".
				String value = getValue(REPO_PARAMS + key);
				if (value == null || value.equals("")) {
					// Only the first missing required parameter is reported, in the map's
					// iteration order.
					return key + Messages.getString("BaseRepositoryParamsPage.isRequired");
				}
			}
		}
		return "";
	}
	
	protected abstract void buildConnectionFields(Composite container);
	
	protected String getFieldKeyFor(String key) {
		return REPO_PARAMS + key;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);

		registerHistoryCombo(container, REPO_NAME, Messages.getString("BaseRepositoryParamsPage.repoNameLabel"));
		
		if (connectionValues != null) {
			String repoName = connectionValues.get(REPO_NAME);
			if (repoName != null) {
				setValue(REPO_NAME, repoName);
			}
		}
		// The fields must exist before the loop below can write stored values into them.
		buildConnectionFields(container);
		// populate the fields
		if (connectionValues != null) {
			for (String key : connectionValues.keySet()) {
				String value = connectionValues.get(key);
				setValue(getFieldKeyFor(key), value);
			}
		}
		// Validate the preloaded values so the page's first state matches them.
		dialogModified();
		setControl(container);
	}
	
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		// Returns unprefixed keys, and only those listed in repoParams. The repository name is not
		// included.
		for (String key : repoParams.keySet()) {
			params.put(key, getValue(REPO_PARAMS + key));
		}
		
    	return params;
    }

	@Override
	public IWizardPage getNextPage() {
		return null;
	}
}

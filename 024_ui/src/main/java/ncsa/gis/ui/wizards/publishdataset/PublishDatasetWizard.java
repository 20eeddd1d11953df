/*
 * Runs a one-page publish wizard: the constructor derives a default dataset name and a type id
 * from a map layer, dataset properties or dataset, addPages builds MainPage from them, and
 * performFinish checks the user's choices. setIngestOnly only affects which repositories are
 * listed if it is called before addPages. After a successful finish, callers read getRepository,
 * getNewName and isUseFilter.
 */
package ncsa.gis.ui.wizards.publishdataset;

import java.util.Iterator;

import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.wizard.Wizard;

public class PublishDatasetWizard extends Wizard {
	protected MainPage inputPage;
	protected Repository chosen;
	protected String name;
	protected String type;
	protected boolean ingestOnly; // True if this publish is for ingest only.
	private boolean showFilterButton = true;
	private boolean useFilter=true; // By default, use the filtered dataset option.
	private String newName;

	public PublishDatasetWizard(Object object) {
		this(object,true,null);
	}
	
	/**
	 * An optional suffix is appended to the derived name, so a layer named "roads" with suffix
	 * "_copy" starts as "roads_copy"; showButton false hides the filter checkbox whatever the
	 * object type.
	 */
	public PublishDatasetWizard(Object object, boolean showButton, String suffix) {
		if (object instanceof GISMapLayer) {
			GISMapLayer mapLayer = (GISMapLayer) object;
			name = mapLayer.getName();
			type = mapLayer.getDataset().getTypeId();
		} else if (object instanceof DatasetProperties) {
			name = ((DatasetProperties) object).getName();
			showFilterButton=false;
			type = ((DatasetProperties) object).getTypeId();
		} else if (object instanceof Dataset) {
			name = ((Dataset) object).getFriendlyName();
			showFilterButton=false;
			type = ((Dataset) object).getTypeId();
		}
		
		if (suffix!=null) {
			name = name+suffix;
		} 
		if (!showButton) showFilterButton=false;
		
	}
	
	@Override
	public void addPages() {
		inputPage = new MainPage(UIPlugin.getDefault(), name,ingestOnly,showFilterButton);
		addPage(inputPage);
	}

	@Override
	public boolean performFinish() {
		// Make sure the name of the dataset is not in use.
		boolean nameAvailable = true;
		chosen = inputPage.getRepository();
		if (chosen == null) {
			// Returning false keeps the wizard open while no repository is selected.
			return false;
		}

		// Get the 'new' name from the input page.
		newName = inputPage.getValue(MainPage.KEY_NAME);
		
		// Rejects the name if any dataset of the same type in the chosen repository already uses
		// it, ignoring case, so "Roads" clashes with an existing "roads".
		for (Iterator iterator = chosen.listDatasetPropertiesForType(type).iterator(); iterator.hasNext();) {
			DatasetProperties p = (DatasetProperties) iterator.next();
			if (p.getName().equalsIgnoreCase(newName)) {
				inputPage.setErrorMessage(Messages.getString("PublishDatasetWizard.nameAlreadyInUse")); //$NON-NLS-1$
				nameAvailable=false;
				break;
			}
		}
		if (nameAvailable) {
			// The filter choice is copied only on a successful finish; a rejected name leaves
			// useFilter at its earlier value, true by default.
			useFilter = inputPage.isUseFilter();
			return true;
		} else
			return false;
	}

	public Repository getRepository() {
		return chosen;
	}

	public void setIngestOnly(boolean b) {
		this.ingestOnly = b;

		
	}

	/**
	 * @return true if we should create a filtered dataset on publish.
	 */
	public boolean isUseFilter() {
		return this.useFilter;
	}

	public String getNewName() {
		return newName;
	}
}

/*
 * Collects the inputs for a reclassify analysis: a non-raster feature dataset, a mapping dataset
 * and two check options whose values persist through the base page's history. createControl builds
 * the two filtered dataset combos and the two buttons. createParameters later reads each combo's
 * first selected element and the stored button values, and turns them into four named parameters.
 * It therefore needs createControl to have run first. init gives the page its title and
 * description from the reclassify message bundle.
 */
package ncsa.gis.analysis.ui.wizards.reclassify;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.DatasetUtils;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Extended base parameters page to support reclassify parameters
 *
 *
 */
public class ParametersPage extends BaseParametersPage {

	/**
	 * Both viewers are created in createControl and read in createParameters, so they stay null
	 * until the page's control exists.
	 */
	private ComboViewer datasetViewer;
	private ComboViewer reclassifyMappingViewer;

	/**
	 * @param pageName
	 * @param scenario
	 */
	public ParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	/**
	 * @param scenario
	 */
	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	@Override
	protected void createParameters() {

		// Get the features dataset
		IStructuredSelection dssel = (IStructuredSelection)datasetViewer.getSelection();
		// Both combos must hold a selection before this runs, because each selected dataset is
		// dereferenced below for its data id and type id.
		FeatureDataset featuresDataset = (FeatureDataset) dssel.getFirstElement();
		
		// Get the selected reclassify mapping dataset
		IStructuredSelection rcsel = (IStructuredSelection)reclassifyMappingViewer.getSelection();
		MappingDataset reclassifyMappingDataset = (MappingDataset) rcsel.getFirstElement();
		
		DatasetParameter featuresParam = new DatasetParameter(featuresDataset, 
				featuresDataset.getDataId(), featuresDataset.getTypeId());
		featuresParam.setName("features");

		DatasetParameter mappingParam = new DatasetParameter(reclassifyMappingDataset, 
				reclassifyMappingDataset.getDataId(), reclassifyMappingDataset.getTypeId());
		mappingParam.setName("reclassify-mapping");

		// The keys match the ones passed to registerHistoryButton in createControl.
		// Boolean.valueOf gives true only for the text "true" in any letter case. Any other text,
		// including null, gives false.
		AttributeParameter includeFeaturesParam = new AttributeParameter(Boolean.valueOf(getValue("KEY_INCLUDE_FOUND")));
		includeFeaturesParam.setName("include-found");

		AttributeParameter includeNotFoundParam = new AttributeParameter(Boolean.valueOf(getValue("KEY_INCLUDE_NULL")));

		includeNotFoundParam.setName("include-null");

		// The list is rebuilt on each call in a fixed order: features, reclassify-mapping,
		// include-found, include-null.
		parameters = new LinkedList<>();
		parameters.add(featuresParam);
		parameters.add(mappingParam);
		parameters.add(includeFeaturesParam);
		parameters.add(includeNotFoundParam);
	}

	@Override
	protected void init() {
		setDescription(Messages.getString("ParametersPage.page.description"));
		setTitle(Messages.getString("ParametersPage.page.title"));
	}

	@Override
	protected void dialogModified() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		Composite formComposite = EclipseUtils.createFormishContainer(parent);

		// Feature layer
		datasetViewer = createFilteredDatasetCombo(formComposite, Messages.getString("ParametersPage.featureDataset"), null, DatasetUtils.NON_RASTER, 1);

		// Mapping asset
		reclassifyMappingViewer = createFilteredDatasetCombo(formComposite, Messages.getString("ParametersPage.reclassifyMapping"), 
				null, "mapping", 0, false);
		
		registerHistoryButton(formComposite, "KEY_INCLUDE_FOUND", Messages.getString("ParametersPage.includeFound"), true);
		registerHistoryButton(formComposite, "KEY_INCLUDE_NULL", Messages.getString("ParametersPage.includeNotFound"), false);

		setControl(formComposite);
	}
	
	/**
	 * Returns the user selected source dataset.
	 * @return The FeatureDataset chosen as the source dataset.
	 */
	public FeatureDataset getSelectedSourceDataset() {
		return (FeatureDataset) getResolvedDatasetFromComboViewer(datasetViewer, "DataSet");
	}

}

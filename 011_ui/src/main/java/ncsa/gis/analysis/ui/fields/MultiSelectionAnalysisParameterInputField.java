/*
 * Multi-selection list field that collects datasets of the given types as an analysis array
 * parameter. The scenario and types must be set, through the long constructor or the setters,
 * before init, because init reads both. init may add an execute-analysis button, fills the list
 * with the scenario's datasets that match by schema type id or geometry type, and wires the add
 * button to a dataset search wizard. getAnalysisParameter turns the list's items, whether datasets
 * or recipes, into a dataset array parameter named by key.
 */
package ncsa.gis.analysis.ui.fields;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.fields.INewObjectCreator;
import ncsa.eclipse.core.fields.MultiSelectionInputField;
import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.analysis.ui.wizards.pages.CreateListParamByAnalysisListener;
import ncsa.gis.analysis.ui.wizards.searchfordataset.SearchForDatasetWizard;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.DatasetArrayParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.DatasetLabelProvider;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.SchemaUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class MultiSelectionAnalysisParameterInputField extends
		MultiSelectionInputField implements HasAnalysisParameter {
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * In filter mode 0 these are schema type names that are mapped to ids; in mode 1 they are
	 * matched as geometry types.
	 */
	private String[] types;

	private String key;
	private Scenario scenario;
	/**
	 * Mode 0 filters by schema type id and offers the execute-analysis button, mode 1 filters by
	 * geometry type, and any other value lists nothing.
	 */
	private int filterType = 0;

	public MultiSelectionAnalysisParameterInputField(String label,
			boolean optional, INewObjectCreator creator) {
		super(label, optional, creator);
	}

	public MultiSelectionAnalysisParameterInputField(String label,
			boolean optional, INewObjectCreator creator, String key, String[] inputTypes) {
		super(label, optional, creator);
		this.key = key;
		this.types = inputTypes;
	}

	@Override
	public void preInit() {
		super.preInit();
		// Datasets in the list are labelled by the dataset label provider.
		builder.setLabelProvider(new DatasetLabelProvider());

	}

	@Override
	public void init() {
		// If analysis can be executed, add button
		if (filterType == 0) {
			Map<AnalysisDescriptor, String> analyses = AnalysisManager
					.getInstance().findAnalysesByProducedType(types);
			// The button is added only when at least one analysis produces one of the types.
			if (analyses.size() > 0) {
				Button executeAnalysisButton;
				// The button has no label text; the icon and tooltip set below identify it.
				executeAnalysisButton = addCustomButton("", null);
				executeAnalysisButton.setImage(Activator.getDefault()
						.getImageRegistry().get("applications-system.png"));
				executeAnalysisButton.setToolTipText(Messages
						.getString("MultiSelectionAnalysisParameterInputField.tooltip.executeAnalysis"));

				// Only types[0] is passed to the listener, so types must not be empty here.
				executeAnalysisButton
						.addSelectionListener(new CreateListParamByAnalysisListener(
								types[0], analyses, builder, getScenario()));
			}
		}

		// Populate list based on type
		List<Dataset> cachedItems = new LinkedList<Dataset>();
		switch (filterType) {
		case 0:
			// Each type name is mapped to its schema id before filtering, so typeIds[i] matches
			// types[i].
			String[] typeIds = new String[types.length];
			for(int i=0; i<types.length; i++){
				typeIds[i] =  SchemaUtils.getIdForType(types[i]);
			}
			cachedItems = DatasetUtils.filterByTypeId(typeIds,
					scenario.getDatasets());
			break;
		case 1:
			cachedItems = DatasetUtils.filterByGeometryType(types,
					scenario.getDatasets());
			break;
		}

		// The matching datasets are pre-filled as list items.
		for (Dataset object : cachedItems) {
			builder.add(object);
		}

		builder.setAddListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SearchForDatasetWizard wizard = new SearchForDatasetWizard(
						types, null);
				// The search wizard is parented to the shell that is active when Add is clicked.
				Shell parentShell = e.display.getActiveShell();
				WizardDialog dialog = new WizardDialog(parentShell, wizard);
				if (dialog.open() == WizardDialog.CANCEL) {
					return;
				}

				DatasetProperties properties = wizard.getDatasetProperties();

				try {
					// The chosen dataset is loaded by its unique id and always added to the list,
					// but added to the scenario only if the wizard asks for that.
					Dataset dataset = RegistryHelper.loadDataset(scenario, properties.getDatasetUniqueId());
					builder.add(dataset);

					if (wizard.addToScenario()) {
						scenario.addDataset(dataset);
					}
				} catch (DatasetCreationException e1) {
					logger.error("Failed", e1);
				} catch (DatasetAdditionException e1) {
					logger.error("Failed", e1);
				}
			}
		});
	

	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String[] getTypes() {
		return types;
	}

	public Scenario getScenario() {
		return scenario;
	}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

	/**
	 * Reports one custom button, the execute-analysis button.
	 */
	protected int getNumButtons() {
		return 1;
	}

	@Override
	public AnalysisParameter getAnalysisParameter() {
		logger.debug("Getting AP for: " + key);
		DatasetArrayParameter datasetArrayParam = new DatasetArrayParameter();
		datasetArrayParam.setName(key);

		// Items may be datasets or recipes; recipes are resolved to datasets now, and the array
		// keeps the list's order.
		Object[] items = builder.getItems();
		Dataset[] datasets = new Dataset[items.length];
		for (int i = 0; i < items.length; i++) {
			Object object = items[i];
			if (object instanceof Recipe) {
				datasets[i] = getDatasetFromRecipe((Recipe) object);
			} else {
				// Any item that is not a recipe must be a Dataset, or the cast fails.
				datasets[i] = (Dataset) object;

			}
		}
		datasetArrayParam.setActualValue(datasets);

		return datasetArrayParam;
	}

	private Dataset getDatasetFromRecipe(Recipe r) {

		// The recipe is wrapped in a dataset id and then in a parameter of the recipe's result
		// type.
		DatasetId datasetId = new DatasetId();
		datasetId.setRecipe(r);

		DatasetParameter datasetParameter = new DatasetParameter(null,
				datasetId, r.getResultType());
		datasetParameter.setName(getKey());
		datasetParameter.setScenario(scenario);
		// The parameter is resolved here, on every call to getAnalysisParameter that meets a
		// recipe, and its actual value is returned as the dataset.
		datasetParameter.resolveImmediately();
		return (Dataset) datasetParameter.getActualValue();
	}

}

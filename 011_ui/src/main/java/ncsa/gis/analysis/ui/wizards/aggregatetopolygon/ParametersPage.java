package ncsa.gis.analysis.ui.wizards.aggregatetopolygon;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.AttributeType;

/**
 * Page that collects a result name, a polygon dataset and a feature dataset. Choosing a feature
 * dataset sends that dataset's numeric field names to the page named "FieldSelectionPage".
 */
public class ParametersPage extends BaseParametersPage
{
	/**
	 * Get access to our friend, the logger.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/** The dataset listener. */
	private ModifyListener datasetListener;

	/** The polygon dataset. */
	private ComboViewer polygonDataset;

	/** The dataset viewer. */
	private ComboViewer datasetViewer;

	/** The result name. */
	private Text resultName;

	/**
	 * Instantiates a new parameters page.
	 * 
	 * @param plugin the plugin
	 * @param pageName the page name
	 * @param scenario the scenario
	 */
	public ParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario)
	{
		super(plugin, pageName, scenario);
		// The listener is created here, before createControl runs, so createControl can attach it
		// to the feature dataset combo.
		datasetListener = new DatasetListener();
	}

	/**
	 * Instantiates a new parameters page.
	 * 
	 * @param plugin the plugin
	 * @param scenario the scenario
	 */
	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario)
	{
		super(plugin, scenario);
		datasetListener = new DatasetListener();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		// The dataset listener casts this result to FieldSelectionPage and calls it. The wizard
		// must therefore register a page of that type under this exact name.
		return this.getWizard().getPage("FieldSelectionPage");
	}

	/**
	 * Listens for changes of the selected feature dataset and passes its
	 * numeric fields on to the field selection page.
	 */
	private class DatasetListener implements ModifyListener
	{

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.
		 * events.ModifyEvent)
		 */
		public void modifyText(ModifyEvent e)
		{
			// Guards against modify events that arrive before createControl has assigned
			// datasetViewer.
			if (datasetViewer == null)
				return;
			
			IStructuredSelection selection = (IStructuredSelection) datasetViewer
				.getSelection();
			if (selection.isEmpty())
				return;

			// A String entry is not a dataset, so the field list on the next page is left
			// unchanged.
			if (selection.getFirstElement() instanceof String)
				return;

			FeatureDataset dataset = (FeatureDataset) selection
				.getFirstElement();
			
			// Retrieve the list of fields in the Dataset
			AttributeType[] attributes = dataset.getFeatureSource().getSchema().getAttributeTypes();
			
			// Build a list of the fields which are numeric
			List<String> numericFields = new LinkedList<String>();
			// Only the boxed types Integer, Long, Double, Short and Float count as numeric, and
			// schema order is kept. For example, a schema of (id:Integer, name:String,
			// area:Double) gives [id, area].
			for (int index = 0; index < attributes.length; index++)
			{
				AttributeType type = attributes[index];
				Class typeClass = type.getType();
				if (typeClass.equals(Integer.class))
				{
					numericFields.add(type.getName());
				}
				else if (typeClass.equals(Long.class))
				{
					numericFields.add(type.getName());
				}
				else if (typeClass.equals(Double.class))
				{
					numericFields.add(type.getName());
				}
				else if (typeClass.equals(Short.class))
				{
					numericFields.add(type.getName());
				}
				else if (typeClass.equals(Float.class))
				{
					numericFields.add(type.getName());
				}
			}

			// Now set those fields to be available for use on the next page of the wizard.
			FieldSelectionPage page = (FieldSelectionPage)getNextPage();
			page.setFields(numericFields);
		}
	}
	
	/* (non-Javadoc)
	 * @see ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite composite = EclipseUtils.createFormishContainer(parent);

		resultName = EclipseUtils.createLabelledText(
			composite,
			Messages.getString("ParametersPage.name"), "AggregationResult", null);

		polygonDataset = createFilteredDatasetCombo(composite, 
				Messages.getString("ParametersPage.polygon"),
				null, DatasetUtils.POLYGONS, 1); 		
		datasetViewer = createFilteredDatasetCombo(composite, 
			Messages.getString("ParametersPage.featureDS"),
			datasetListener, DatasetUtils.NON_RASTER, 1);

		// Runs after both combos exist, so both get filled.
		updateCombos();
		setControl(composite);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage#createParameters()
	 */
	protected void createParameters()
	{
		DatasetParameter polygons = createDatasetParameter(
			polygonDataset, "polygon");
		DatasetParameter dataset = createDatasetParameter(
			datasetViewer, "dataset");
		AttributeParameter resultName = createAttributeParameter(this.resultName.getText(),
			"resultName");

		// Each call replaces any earlier list. The order is polygon, dataset, resultName.
		parameters = new LinkedList();
		parameters.add(polygons);
		parameters.add(dataset);
		parameters.add(resultName);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage#init()
	 */
	protected void init()
	{
		setDescription(Messages.getString("ParametersPage.selectParams")); //$NON-NLS-1$
		setTitle(Messages.getString("ParametersPage.aggregateToPolygon")); //$NON-NLS-1$
	}
}

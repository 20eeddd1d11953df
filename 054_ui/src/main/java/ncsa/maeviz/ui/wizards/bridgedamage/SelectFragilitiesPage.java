/*
 * Lets the user choose a fragility set for each bridge class found in a bridge dataset. When its
 * control is created, the page takes the bridge and fragility datasets from a preceding
 * ParametersPageBridgeDmg. Each setter rebuilds the page by disposing and recreating the
 * container. A rebuild reads the "class" attribute of every feature, sorts the distinct classes
 * and adds one combo per class, listing fragility sets whose "Code" is "Low", preselected by name.
 * getFragilitySetMap reads each combo back into a map from class to set ID.
 */
package ncsa.maeviz.ui.wizards.bridgedamage;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.ui.providers.FilteredFragilitySetContentProvider;
import ncsa.maeviz.ui.providers.FragilitySetLabelProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class SelectFragilitiesPage extends BasePage
{

	private final Logger logger = Logger.getLogger(getClass());

	protected Scenario scenario;

	private Composite container;

	private FeatureDataset dataset;
	private FragilityDataset fragilityDataset;
	private Composite parent;

	/**
	 * Parallel to classes: fragilityViewer[i] holds the choice for bridge class classes[i]; both
	 * are built only when both datasets are set.
	 */
	private ComboViewer[] fragilityViewer;
	private String[] classes;
	/**
	 * Replaced by a new map on each getFragilitySetMap call.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	public SelectFragilitiesPage(AbstractUIPlugin plugin, String pageName,
			Scenario scenario)
	{
		super(plugin, pageName);
		this.scenario = scenario;
		init();
	}

	public SelectFragilitiesPage(AbstractUIPlugin plugin, Scenario scenario)
	{
		super(plugin);
		this.scenario = scenario;
		init();
	}

	/**
	 * No analysis parameters come from this page; its choices are read through getFragilitySetMap.
	 */
	public List<AnalysisParameter> getParameters()
	{
		// Does not return parameters.
		return new LinkedList<AnalysisParameter>();
	}

	public void createControl(Composite parent)
	{
		// parent must be stored before the setters run, because update recreates the container
		// inside it.
		this.parent = parent;
		createContainer(parent);
		this.setIncomingParams();
	}

	private void setIncomingParams()
	{
		// With any other previous page nothing is set and the page stays an empty container.
		IWizardPage previous = this.getPreviousPage();
		if (previous instanceof ParametersPageBridgeDmg)
		{
			ParametersPageBridgeDmg page = ((ParametersPageBridgeDmg) previous);

			// Each setter rebuilds the page. The first rebuild runs before the fragility dataset
			// is set, so it adds no combos; the second adds them.
			this.setDataset(page.getSelectedBridgeDataset());
			this.setFragilityDataset(page.getSelectedFragilityDataset());
		}
	}

	private void createContainer(Composite parent)
	{
		container = EclipseUtils.createFormishContainer(parent);
		// no help context is set
		this.setControl(container);// set this page's control
	}

	protected void dialogModified()
	{
	}

	// rebuilds the page contents for the current datasets
	private void update()
	{
		if (container != null)
		{
			// The old container is disposed so that a rebuild does not stack new controls below
			// the old ones.
			container.dispose();
		}
		createContainer(parent);

		// With no bridge dataset, a centred message spanning two columns is shown instead of
		// combos.
		if (dataset == null)
		{
			EclipseUtils.createFillingLabel(container, Messages
					.getString("SelectFragilitiesPage.selectedDatasetIsNull"),
					SWT.CENTER, 2);// 2 is horizontal span
		}
		else
		{
			try
			{
				this.createDatasetView();
			}
			catch (IOException e)
			{
				// A failure while reading features is logged, and the page keeps whatever was
				// built before it.
				logger.error("Failed", e);
			}
		}
		// need to lay out children composites to show the label
		parent.layout(true, true);

	}

	private void createDatasetView() throws IOException
	{
		logger.debug("createDatasetView");
		logger.debug(dataset == null);
		logger.debug(fragilityDataset == null);
		// Only the keys of the class counts are used here, as the list of distinct bridge classes.
		Map<String, Integer> classMap = this.createClassMap();
		List<String> bridgeTypes = new LinkedList<String>(classMap.keySet());
		// Sorting makes the combos appear in alphabetical order, with classes[] in the same order.
		Collections.sort(bridgeTypes);
		FragilitySet[] fragilitySets = null;
		
		LinkedList<FragilitySet> frags = new LinkedList<FragilitySet>();
		if (fragilityDataset != null)
		{
			fragilitySets = fragilityDataset.getFragilitySets().values()
					.toArray(new FragilitySet[fragilityDataset.getFragilitySets().values().size()]);
		
			for(int i=0; i<fragilitySets.length; i++){
			
				if ((fragilitySets[i].getPropertyValue("Code")).equals("Low")){
			
					logger.debug(fragilitySets[i].getPropertyValue("StructureType"));
					frags.add(fragilitySets[i]);
				}
			
			}
			logger.debug("how many fragilities: "+frags.size());
		}
		// Each combo's content provider gets this key and value, so only sets with Code "Low" are
		// listed.
		String[] filterKeys = {"Code"};
		String[] filterValues = {"Low"};
		// Combos need both datasets; with either missing, the arrays keep their previous values.
		if (dataset != null&& fragilityDataset != null)
		{
			fragilityViewer = new ComboViewer[bridgeTypes.size()];
			classes = new String[bridgeTypes.size()];
			int count = 0;
			Iterator iter = bridgeTypes.iterator();
			while (iter.hasNext()){
				String bridgeClass = (String) iter.next();
				Combo combo = EclipseUtils.createCombo(container, bridgeClass, null,
						1);
				fragilityViewer[count] = createFilteredFragilityDatasetCombo(
						combo, filterKeys, filterValues, bridgeClass);
				classes[count] = bridgeClass;
				count++;
					
			}
		}
	}

	/**
	 * Wraps an existing combo in a viewer whose provider lists fragility sets filtered by the
	 * given keys and values, then preselects the entry closest to the label.
	 */
	protected ComboViewer createFilteredFragilityDatasetCombo(Combo dsCombo,
			String[] filterKey, String[] filterValue, String label)
	{

		ComboViewer cv = new ComboViewer(dsCombo);

		cv.setContentProvider(new FilteredFragilitySetContentProvider(
				this.fragilityDataset, filterKey, filterValue));
		cv.setLabelProvider(new FragilitySetLabelProvider());

		// trigger the content provider to populate data.
		// This is needed mainly to get the content provider
		// to filter the dataset.
		cv.setInput("");

		// Preselection runs only when the filter left at least one item.
		if (dsCombo.getItemCount() > 0)
		{
			// Preselect the item best matching the label.
			setSelectionToMatch(cv, label);
		}

		return cv;

	}

	/**
	 * Picks in three passes: an exact match ignoring case, then a case-sensitive prefix match
	 * either way, else the first item. For example, label "HWB10" with item "HWB1" matches in the
	 * second pass, because the label starts with the item.
	 */
	protected void setSelectionToMatch(ComboViewer cv, String selStr)
	{
		Combo combo = cv.getCombo();
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++)
		{
			if (combo.getItem(i).equalsIgnoreCase(selStr))
			{
				cv
						.setSelection(new StructuredSelection(cv
								.getElementAt(i)));
				return;
			}
		}

		for (int i = 0; i < items.length; i++)
		{
			if (combo.getItem(i).startsWith(selStr)
					|| selStr.startsWith(combo.getItem(i)))
			{
				cv
						.setSelection(new StructuredSelection(cv
								.getElementAt(i)));
				return;
			}
		}

		// Give up, select top item.
		cv.setSelection(new StructuredSelection(cv.getElementAt(0)));

	}

	/**
	 * Counts features for each value of their "class" attribute, which is cast to String; e.g.
	 * three features of class "A" give A=3.
	 */
	private Map<String, Integer> createClassMap() throws IOException
	{
		Map<String, Integer> map = new HashMap<String, Integer>();

		FeatureCollection fc = dataset.getFeatures();
		FeatureIterator iter = fc.features();

		try
		{
			while (iter.hasNext())
			{
				String bridgetype = (String) iter.next().getAttribute("class");

				Integer count;
				if (map.containsKey(bridgetype))
				{
					count = map.get(bridgetype);
				}
				else
				{
					count = 0;
				}

				map.put(bridgetype, count + 1);
			}
		}
		finally
		{
			// The iterator is closed through its collection even if reading a feature throws.
			fc.close(iter);
		}
		return map;

	}

	private void init()
	{

		setDescription(Messages.getString("SelectFragilitiesPage.pageCaption"));
		setTitle(Messages.getString("SelectFragilitiesPage.pageTitle"));

	}

	public void setDataset(FeatureDataset dataset)
	{
		this.dataset = dataset;
		this.update();
	}

	public void setFragilityDataset(FragilityDataset fragilityDataSet)
	{
		this.fragilityDataset = fragilityDataSet;
		this.update();
	}
	

	/**
	 * Maps each bridge class to the "ID" property of the fragility set chosen for it. Classes
	 * whose combo holds no FragilitySet are left out of the map.
	 */
	public Map<String, String> getFragilitySetMap()
	{
		map = new HashMap<String, String>();
		for (int i = 0; i < fragilityViewer.length; i++)
		{
			IStructuredSelection sel = (IStructuredSelection) fragilityViewer[i]
					.getSelection();
			if (sel.getFirstElement() instanceof FragilitySet)
			{
				String fid = ((FragilitySet) sel.getFirstElement())
						.getPropertyValue("ID");
				String bt = classes[i];
				map.put(bt, fid);
			}
		}
		return map;
	}

}

/*
 * Wizard page that asks for one dataset per schema the report template requires, or for a single
 * dataset of any type when the template names none. createControl builds one combo per schema in
 * viewers. updateViewers fills the combos from the scenario, taken from the parent wizard when it
 * has one, and preselects the scenario's selected dataset. dlgModified rebuilds result from the
 * combos and marks the page complete only when every combo holds a dataset.
 */
package ncsa.gis.reports.ui.wizard.prepareReportTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Dataset;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.DatasetLabelProvider;
import ncsa.gis.ui.providers.FilteredDatasetContentProvider;
import ncsa.gis.util.SchemaUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class SelectDatasetsPage extends WizardPage {

	private final Logger logger = Logger.getLogger(getClass());
	
	private ReportTemplate reportTemplate;
	
	private Scenario scenario;
	
	/**
	 * One combo per schema id; the null key stands for the any-dataset combo.
	 */
	Map<String, ComboViewer> viewers = new HashMap<String,ComboViewer>();
	
	/**
	 * The chosen dataset per schema id, rebuilt by dlgModified on every change.
	 */
	Map<String, Dataset> result = new HashMap<String,Dataset>();
	
	public SelectDatasetsPage(ReportTemplate reportTemplate) {
		super("Select Datasets Page");
		this.reportTemplate = reportTemplate;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// Refilling on each show picks up a scenario chosen on an earlier wizard page.
		updateViewers();
	}

	public void createControl(Composite parent) {
		// Clearing first keeps combos from an earlier call from being filled or checked.
		this.viewers.clear();
		
		setTitle(Messages.getString("SelectDatasetsPage.SelectDatasets")); //$NON-NLS-1$
		setDescription(Messages.getString("SelectDatasetsPage.description")); //$NON-NLS-1$
		
		Set<String> schemas = reportTemplate.getSchemas();
		
	    Composite wrapper = EclipseUtils.createFormishContainer(parent, 2);
	
	    ModifyListener listener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				dlgModified();	
			}
	    };

	    // specialized column provider
	    DatasetLabelProvider labelProvider = new DatasetLabelProvider(false);
	    
		// in this case no schemas are specified
		if (schemas.size()==0)
			schemas.add(null);

	    for (String schemaId : schemas) {
		    try {
				String schemaName = SchemaUtils.getSchemaFriendlyName(schemaId);

				// null value indicates any-report
				if (schemaId==null) 
					schemaName = Messages.getString("SelectDatasetsPage.anyDataset"); //$NON-NLS-1$
				
	    		ComboViewer viewer = EclipseUtils.createComboViewer(
	    				wrapper,
	    				schemaName,
	    				Messages.getString("SelectDatasetsPage.selectDatasetOfType") + schemaName + Messages.getString("SelectDatasetsPage.toReportOn"), //$NON-NLS-1$ //$NON-NLS-2$
	    				listener,
	    				1);
	    		viewer.setLabelProvider(labelProvider);
	    		
	    		viewers.put(schemaId, viewer);
			
		    } catch (SchemaCreationException e) {
				// A schema whose lookup throws gets no combo, so it is neither asked for nor
				// checked in dlgModified.
				logger.error("Could not find schema " + schemaId, e);
			}
	    }
	    
	    setControl(wrapper);

	    // The page stays incomplete until dlgModified finds a dataset in every combo.
	    setPageComplete(false);
	}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
		
		// When called before createControl, as the wizard's addPages does, viewers is empty, so
		// only the scenario is stored and the combos are filled when the page becomes visible.
		updateViewers();
	}
	
	private void updateViewers()
	{
		// When the wizard has a scenario, it replaces the stored one, since the wizard may read it
		// from its scenario page.
		IWizard parentWizard = getWizard();
		if (parentWizard instanceof PrepareReportTemplateWizard) {
			Scenario wizardScenario = ((PrepareReportTemplateWizard) parentWizard).getScenario();
			if (wizardScenario!=null)
				this.scenario = wizardScenario;
		}
		
		// Without a scenario, the combos are left untouched.
		if (this.scenario!=null) {							
			for (String schema : viewers.keySet()) {
				ComboViewer viewer = viewers.get(schema);

				// if a valid schema is specified, show only those values
				FilteredDatasetContentProvider contentProvider = null;
				
				if (schema!=null)
					contentProvider = new FilteredDatasetContentProvider(this.scenario,
							new String[] { schema }, 0, false );
				
				else
					contentProvider = new FilteredDatasetContentProvider(this.scenario,
							new String[] {  }, 2, false );
				
				viewer.setContentProvider(contentProvider);
				// Every combo gets a fresh provider and the scenario as input, so repeat calls
				// replace earlier contents.
				viewer.setInput(this.scenario);

				Dataset defaultDataset = this.scenario.getSelectedDataset();
				if (defaultDataset!=null)
					viewer.setSelection(new StructuredSelection(defaultDataset));
			}
			
			// Results and completion are recomputed after the selections are set.
			if (!viewers.isEmpty())
				dlgModified();
		}
		
	}
	
	private void dlgModified() {
		// An empty viewers map means no combo was created, for example when every schema lookup
		// failed.
		if (viewers.size()==0) {
			setPageComplete(false);
			setErrorMessage("No input datasets have been defined ... this is a bug, please submit this as an issue");
			return;
		}
		
		result.clear();
		
		// Go through the viewers collecting the selected DataSet objects.
		for (String schema : viewers.keySet()) {
			ComboViewer viewer = viewers.get(schema);
			
			ISelection selectionObj = viewer.getSelection();
			if (selectionObj instanceof IStructuredSelection) {
				Object o = ((IStructuredSelection)selectionObj).getFirstElement();
				if (o instanceof Dataset) 
					result.put(schema, (Dataset)o);
				else {
					// The page fails on the first combo without a dataset, leaving result with
					// only the entries collected before it, in HashMap order.
					setErrorMessage("Each schema must have an associated dataset to run this report");
					setPageComplete(false);
					return;
				}
			}
		}
		
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	public Map<String, Dataset> getResult() {
		// Returns the live map rather than a copy, so later selection changes show up in it; the
		// wizard's performFinish rejects it when empty.
		return this.result;
	}

}

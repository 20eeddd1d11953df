package ncsa.gis.ui.wizards.newscenario;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.BaseManagerProvider;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Page that picks the scenario's default set and preselects the best match for its region of
 * interest.
 */
public class ScenarioDefaultsPage extends HelpPage {
	public static final String KEY_DEFAULTS = "DEFAULTS";
	private Scenario scenario;
	private ComboViewer combo;
	
	protected static final String HELP_CONTEXT_ID = "ncsa.gis.ui.scenario_defaults_page";

	public ScenarioDefaultsPage(AbstractUIPlugin plugin) { 
		super(plugin); 
		initPage();
	}
	
	public ScenarioDefaultsPage(AbstractUIPlugin plugin, Scenario _scenario) { 
		super(plugin); 
		scenario = _scenario;
		initPage();
	}
	
	public ScenarioDefaultsPage(AbstractUIPlugin plugin, String name, Scenario _scenario) {
		super(plugin, name); 
		scenario = _scenario;
		initPage();
	}
	
	private void initPage() {
		// Starts incomplete so the page must be shown before Finish is enabled; setVisible marks
		// it complete.
		setPageComplete(false);
		setTitle(Messages.getString("ScenarioDefaultsPage.selectDefaults"));
		setDescription(Messages.getString("ScenarioDefaultsPage.dlgDescription"));
	}
	
	public void createControl(Composite parent) {
   	Composite container = EclipseUtils.createFormishContainer(parent);
		
      Label label = new Label(container, SWT.NULL);
      label.setText(Messages.getString("ScenarioDefaultsPage.selectADefaultSet"));
      GridData gd = new GridData();
      gd.horizontalAlignment = GridData.FILL;
      gd.grabExcessHorizontalSpace = true;
      gd.horizontalSpan = 1;
      
      BaseManagerProvider provider = new BaseManagerProvider();
      combo = new ComboViewer(container, SWT.NONE);
         combo.setContentProvider(provider);
         combo.setLabelProvider(provider);
         combo.setInput(DefaultSetManager.getInstance());
      
      combo.getControl().setLayoutData(gd);
      combo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Every selection change writes the chosen set's name into the scenario.
				dialogModified();
			}
      });

      // With no selection yet this leaves the scenario's key unchanged.
      dialogModified();
      setControl(container);

      // If ROI page was not used, then ROI in scenario is null here,
      // so we need to create one we need later on when asking user to select
      // default set.
      // However, we want to make sure to create this ROI being empty
      // so that it doesn't add any value later on when default set is being
      // selected.
      boolean isROISelected = ((ScenarioNamePage)this.getWizard().getPage(NewScenarioWizard.NAME_SCENARIO_NAME_PAGE)).isUseROI();
      if (false == isROISelected) {
    	  List regions = new LinkedList();
    	  // make it really empty
    	  // so that it won't add up to the final score in default set selection
    	  regions.clear();
    	  
    	  RegionOfInterest rOI = new RegionOfInterest();
    	  rOI.setRegions(regions);
    	  
    	  this.scenario.setRegionOfInterest(rOI);
      }
	}
	
	/**
	 * The best set is chosen each time the page is shown, so it reflects the region picked on
	 * earlier pages. Selecting it fires the listener, which stores the key.
	 */
	public void setVisible(boolean visible) {
		if(visible) {
			//Find the "best" default set to pick
			setPageComplete(true);
			
			DefaultSetManager manager = DefaultSetManager.getInstance();
			// The scenario's region is read here; createControl sets an empty one when the region
			// option is off.
			DefaultSet set = manager.selectBestDefaultSet(scenario.getRegionOfInterest());
			
			combo.setSelection(new StructuredSelection(set));
		}
		
		super.setVisible(visible);
	}

	protected void dialogModified() {
		IStructuredSelection selection = (IStructuredSelection)combo.getSelection();
		// An empty selection gives null, which leaves the scenario's current key untouched.
		DefaultSet set = (DefaultSet)selection.getFirstElement();
		
		if(set != null) {
			scenario.setDefaultSetKey(set.getName());
		}
	}
	
	public IWizardPage getNextPage() {
	   return super.getNextPage();
	}

	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}
}

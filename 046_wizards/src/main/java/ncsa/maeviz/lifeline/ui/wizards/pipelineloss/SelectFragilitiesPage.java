/*
 * Lets the user choose a fragility set for each component class found in the selected inventory.
 * The parameters page pushes the inventory and the fragility dataset through setDataset and
 * setFragilityDataset, and each push disposes the current form and rebuilds it. When both datasets
 * are known, the rebuild counts inventory features by their component attribute and creates one
 * combo per distinct class, in sorted order. Each combo lists fragility sets and preselects the
 * set whose label best matches the class name. The viewer and class-name arrays stay parallel, so
 * getFragilitySetMap pairs the class at index i with the ID of the set chosen in viewer i.
 */
package ncsa.maeviz.lifeline.ui.wizards.pipelineloss;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.MiscUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.ui.providers.FilteredFragilitySetContentProvider;
import ncsa.maeviz.ui.providers.FragilitySetLabelProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.FeatureIterator;

public class SelectFragilitiesPage extends BasePage {

    private final Logger logger = Logger.getLogger(this.getClass());
        
    protected Scenario scenario;
	protected Composite main;
	
	private FeatureDataset dataset;
	private FragilityDataset fragilityDataset;
	
	/**
	 * Element i is the combo for classes[i]; both arrays are replaced together whenever the view
	 * is rebuilt with both datasets set.
	 */
	private ComboViewer[] fragilityViewer;
	private String[] classes;
	
	/**
	 * Reassigned on every getFragilitySetMap call.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	
	protected ScrolledComposite scroller;
	
    public SelectFragilitiesPage(AbstractUIPlugin uiPlugin, String arg0, Scenario scenario) {
        super(uiPlugin, arg0);
        this.scenario = scenario;
        init();
    }
    
    public SelectFragilitiesPage(AbstractUIPlugin uiPlugin, Scenario scenario) {
        super(uiPlugin);
        this.scenario = scenario;
        init();
    }
    
    /**
     * Always empty; the fragility choices reach the analysis through getFragilitySetMap, which the
     * parameters page calls.
     */
    public List<AnalysisParameter> getParameters() {
        
        List<AnalysisParameter> params = new LinkedList<AnalysisParameter>();
        
        return params;
    }
    
    
	public void createControl(Composite parent) {
		
		scroller = new ScrolledComposite( parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		scroller.setExpandHorizontal( true );
	        scroller.setExpandVertical( true );
	        
	        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, SWT.DEFAULT);
	        
	        scroller.setContent( main  );
	        scroller.setAlwaysShowScrollBars( true );
	        
		setControl(scroller);
		// Picks up selections made on the previous page before this page's controls existed.
		setIncomingParams();
	}

    private void clearFieldControls() {
		// Disposing the container also disposes the combos inside it, until createDatasetView
		// creates new ones.
		main.dispose();
		main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, SWT.DEFAULT);
        
		scroller.setContent( main  );

		setControl( scroller );
    }
    
    /**
     * Takes the selected inventory and fragility datasets from the
     * preceding parameters page.
     */
    private void setIncomingParams() {
    	
    	IWizardPage prevPage = this.getPreviousPage();
    	
    	// Only a ParametersPage predecessor is read; otherwise the fields keep whatever the
    	// listeners last pushed.
    	if (prevPage instanceof ParametersPage) {
    	    ParametersPage pp = (ParametersPage)prevPage;

    	    setDataset( pp.getSelectedInvDataset()  );
    	    setFragilityDataset( pp.getSelectedFragilityDataset() );	    
    	}
    }
    
	
	protected void dialogModified() {
	}

	private void update() {
		
		// Until createControl has run there is no form to clear.
		if ( main != null )
			clearFieldControls();
		
		// Without an inventory the form shows only a centered notice.
		if (dataset == null) {
			EclipseUtils.createFillingLabel(main, Messages.getString("SelectFragilitiesPage.nullSet"), SWT.CENTER, 2);
			main.layout(true, true);
		}
		else {
			try {
				createDatasetView();
				main.layout(true, true);
	    		// The scroller's minimum is set to the rebuilt form's natural size, so scroll bars
	    		// take over once the form outgrows the page.
	    		scroller.setMinSize( main.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );
	
			}
			catch (IOException e) {
				// An I/O failure while reading features is logged, and the form is left as far as
				// it got.
				logger.error("Failed", e);
			}
		}
	}

	private void createDatasetView() throws IOException {
	
		logger.debug("createDatasetView");
		logger.debug( (dataset == null) );
		logger.debug( (fragilityDataset == null));
		
		Map<String, Integer> classMap = createClassMap(); // hash collection of classes found in dataset
		List<String> classes = new LinkedList(classMap.keySet());
		// Sorting fixes the combo order and therefore the index pairing in getFragilitySetMap; for
		// example, components B, A, B give classes [A, B].
		Collections.sort(classes);
		
		FragilitySet[] fragilitySets = null; 
		
		List<FragilitySet> fragilities = new LinkedList<FragilitySet>();
		if (fragilityDataset != null) {
			FragilitySet[] fss = fragilityDataset.getFragilitySets().values().toArray(new FragilitySet[fragilityDataset.getFragilitySets().values().size()]);
			for (int i = 0; i < fss.length; i++) {
				fragilities.add(fss[i]);
			}
			logger.debug("how many fragilities: " + fragilities.size());
		}
		
		String[] filters = new String[] {
				
		};

		String[] antiFilters = new String[] {};
		
		
		// Combos are created only when both datasets are known; otherwise the arrays keep their
		// earlier contents.
		if (dataset != null && fragilityDataset != null) {
			fragilityViewer = new ComboViewer[classes.size()];
			this.classes = new String[classes.size()];
			
			int ii = 0;
			for (String c : classes) {
				// Each class name serves as the combo's label and as the text matched against set
				// labels to preselect one.
				fragilityViewer[ii] = createFilteredFragilityDatasetCombo(
						EclipseUtils.createCombo( 
							main, 
							c, null, 1), 
							filters, 
							antiFilters, 
							c );
				
				this.classes[ii] = c;
	
				ii++;
			}
		}
	}
	
	/**
	 * Creates a fragility set combo and passes in the class label
	 * as the default value, calling setSelection to match on this value
	 */
	protected ComboViewer createFilteredFragilityDatasetCombo( Combo combo, String[] filters, String[] antiFilters, String defaultValue )
    {
        ComboViewer viewer = new ComboViewer( combo );
        viewer.setContentProvider( 
        		new FilteredFragilitySetContentProvider( fragilityDataset, filters, antiFilters ));
        
        // The default comparator sorts entries by their label text.
        viewer.setComparator( new ViewerComparator() );
        viewer.setLabelProvider(new FragilitySetLabelProvider());
        
        // Setting an input makes the viewer ask its content provider for elements; the empty
        // string serves only as a non-null input.
        viewer.setInput(""); //$NON-NLS-1$
        // An empty combo has no item to select, so matching is skipped.
        if ( combo.getItemCount() > 0 ) 
            setSelectionToMatch(viewer, defaultValue); // use defaultValue to match on
        
        return viewer;
    }

    
    /**
     * Convenience method to set a singular selection in list by matching
     * on given default value
     * @param defaultValue
     */
    protected void setSelectionToMatch(ComboViewer viewer, String defaultValue) {
        // The returned index refers to the combo items, which follow the viewer's sorted element
        // order, so getElementAt(i) gives the matching set.
        int i = MiscUtils.bestStringMatch( 
                defaultValue, 
                viewer.getCombo().getItems() );

        viewer.setSelection(
                new StructuredSelection( viewer.getElementAt( i ) ) 
                );
    }

	/**
	 * Create map of components found in selected dataset.
	 *  <Key>, <Component>
	 *  <Value>, Number of instances found
	 *  
	 * @return map
	 */
	private Map<String, Integer> createClassMap() throws IOException {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		// Walks every inventory feature; the finally block closes the iterator even when reading
		// fails.
		FeatureIterator iter = dataset.getFeatureSource().getFeatures().features();

		try {
		while (iter.hasNext()) {
			
			// Counts features per component value; for example, components X, Y, X give {X=2,
			// Y=1}.
			String key = (String)iter.next().getAttribute("component");
			
			Integer value;
			if (map.containsKey(key)) {
				value = map.get(key);
			}
			else
				value = 0;
				
			map.put(key, value + 1);
		}
		}
		finally {
			iter.close();
		}
		
		Set<String> s = map.keySet();
		for (String key : s) {
			logger.debug(key + " -> " + map.get(key));
		}
		
		
		return map;
	}
	
	private void init() {
		
			setDescription(Messages.getString("SelectFragilitiesPage.pleaseSelect"));
			setTitle(Messages.getString("SelectFragilitiesPage.pipelineLoss"));
		}
		
	public void setDataset(FeatureDataset dataset) {
		this.dataset = dataset;
		update();
	}

	public void setFragilityDataset(FragilityDataset fd) {
		this.fragilityDataset = fd;
		update();
	}
	
	/**
	 * Map of user-defined choices in wizard.
	 * @return map of component class to the ID of the chosen fragility set
	 */
	public Map<String, String> getFragilitySetMap() {
		// A new map on each call, so entries for classes from an earlier inventory do not carry
		// over.
		map = new HashMap<String, String>();
		
		for (int i = 0; i < this.fragilityViewer.length; i++) {
	        IStructuredSelection ss = ((IStructuredSelection)fragilityViewer[i].getSelection());

	        Object o = ss.getFirstElement();
	        
	        // A class whose combo has no selection, or holds something other than a FragilitySet,
	        // is left out of the map.
	        if (o instanceof FragilitySet ) {
	        	FragilitySet fs = (FragilitySet)o;
	        	// The set's ID property is stored, not the set itself.
	        	String id = fs.getPropertyValue("ID");
	        	String c = classes[i];
	        	map.put(c, id);
	        }
		}
		
		return map;
	}
}

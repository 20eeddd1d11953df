/*
 * Shows one combo for each component class found in the chosen inventory. Each combo lists the
 * fragility sets of the chosen fragility dataset, with the entry that best matches the class name
 * preselected, and the choices are reported as a map from class to set ID. The datasets arrive
 * through setDataset and setFragilityDataset: from the previous ParametersPage when the control is
 * created, and from its listeners afterwards. Each setter calls update, which disposes the old
 * container and builds a new one. classes and fragilityViewer are parallel arrays filled in sorted
 * class order, and getFragilitySetMap reads them by index.
 */
package ncsa.maeviz.lifeline.ui.wizards.electricalloss;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
     * Holds one viewer per component class, index-aligned with classes. It stays null until a view
     * has been built with both datasets set.
     */
    private ComboViewer[] fragilityViewer;
    private String[] classes;
    /**
     * Replaced by a new map on every getFragilitySetMap call.
     */
    private Map<String, String> map = new HashMap<String, String>();
    protected ScrolledComposite scroller;
    
    public SelectFragilitiesPage(AbstractUIPlugin plugin, String name, Scenario scenario) {
        super(plugin, name);
        this.scenario = scenario;
        init();
    }

    public SelectFragilitiesPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin);
        this.scenario = scenario;
        init();
    }

    /**
     * Contributes no parameters of its own; the chosen sets reach the analysis through
     * getFragilitySetMap, which ParametersPage.createParameters calls.
     */
    @SuppressWarnings("unchecked")
    public List<AnalysisParameter> getParameters() {
        return new LinkedList();
    }

    /**
     * main is created before setIncomingParams runs, so the update that call triggers finds a
     * container to dispose and replace.
     */
    public void createControl(Composite parent) {
        scroller = new ScrolledComposite(parent,SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
        scroller.setLayoutData(new GridData(GridData.FILL_BOTH));
        scroller.setExpandHorizontal(true);  
        scroller.setExpandVertical(true);
        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, SWT.DEFAULT);
        scroller.setContent(main);
        scroller.setAlwaysShowScrollBars(true);
        setControl(scroller);
        setIncomingParams();
        
    }
    
    /**
     * Disposing main also disposes every combo inside it; a fresh, empty container then becomes
     * the scroller's content.
     */
    private void clearFieldControls(){
        main.dispose();
        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, SWT.DEFAULT);
        scroller.setContent(main);
        setControl(scroller);
    }

    /**
     * Does nothing unless the page before this one is the electrical loss ParametersPage. Both
     * setters run, so the view is rebuilt twice.
     */
    private void setIncomingParams() {
        IWizardPage prevPage = getPreviousPage();
        if (prevPage instanceof ParametersPage) {
            ParametersPage page = (ParametersPage) prevPage;
            setDataset(page.getSelectedInvDataset());
            setFragilityDataset(page.getSelectedFragilityDataset());
        }
    }

    @Override
    protected void dialogModified() {
    }
    
    /**
     * With no inventory, a centered notice spanning both columns is shown. Otherwise the class
     * combos are built, and the scroller's minimum size is set to the container's preferred size
     * so the scroll bars reach every row. A read error is logged and leaves the container as far
     * as it was filled.
     */
    private void update() {
        if (main != null) {
            clearFieldControls();
        }
        
        if (dataset == null) {
            EclipseUtils.createFillingLabel(main, Messages.getString("SelectFragilitiesPage.nullDataset"), SWT.CENTER, 2);
            main.layout(true,true);
        } else {
            try {
                createDatasetView();
                main.layout(true,true);
                scroller.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            } catch (IOException e) {
                logger.error("Failed", e);
            }
        }
    }

    private void createDatasetView() throws IOException {
        logger.debug("createDatasetView");
        logger.debug(dataset == null);
        logger.debug(fragilityDataset == null);
        
        // Sorting gives a fixed alphabetical order; classes B and A become [A, B] in both the
        // combos and the classes array.
        Map<String, Integer> countsPerClass = createClassMap();
        List<String> classnames = new LinkedList(countsPerClass.keySet());
        Collections.sort(classnames);
        FragilitySet[] frags = null;
		LinkedList fragilities = new LinkedList<FragilitySet>();
        if (fragilityDataset != null) {
	    	  // The sets are copied into a list that is used only for the count logged below.
	    	  FragilitySet[] frag = fragilityDataset.getFragilitySets().values().toArray(new FragilitySet[fragilityDataset.getFragilitySets().values().size()]);
	    	  for(int z=0; z<frag.length; z++){
	    		  fragilities.add(frag[z]);
	    	  }
	              
	    	  logger.debug("how many fragilities: " + fragilities.size());
        }
        // The content provider never receives a class name, so every combo lists the same sets;
        // only the preselected entry differs from class to class.
        String[] types = {};
	    String[] ids = {};
        
        // Both datasets are needed. Without a fragility dataset, no combos are added and the
        // container stays empty.
        if (dataset != null && fragilityDataset != null) {
        	fragilityViewer = new ComboViewer[classnames.size()];
        	classes = new String[classnames.size()];
	        int j =0;
	        for (String className : classnames) {
	            Combo cb = EclipseUtils.createCombo(main, className, null, 1);
	            fragilityViewer[j] = createFilteredFragilityDatasetCombo(cb, types, ids, className);
	            classes[j] = className;
	            j++;
	        }
	        
        } else {
            // we have no components to display, but we're done
            return;
        }
        
    }
    
    protected ComboViewer createFilteredFragilityDatasetCombo(
            Combo combo,
            String[] types,
            String[] ids,
            String className) {

        ComboViewer viewer = new ComboViewer(combo);

        viewer.setContentProvider(new FilteredFragilitySetContentProvider(fragilityDataset, types, ids));
        viewer.setComparator(new ViewerComparator());
        viewer.setLabelProvider(new FragilitySetLabelProvider());

        // Prime the pump with dummy data
        viewer.setInput("");

        // Preselects an entry only when the provider produced items; with none, the combo stays
        // unselected.
        if (combo.getItemCount() > 0) {
            setSelectionToMatch(viewer, className);
        }

        return viewer;
    }
    
    /**
     * bestStringMatch picks an index into the combo's item texts, and getElementAt maps that index
     * back to the element shown at the same position.
     */
    protected void setSelectionToMatch(ComboViewer viewer, String defaultValue) {
        int index = MiscUtils.bestStringMatch(
                defaultValue,
                viewer.getCombo().getItems());
        viewer.setSelection(new StructuredSelection(viewer.getElementAt(index)));
    }

    /**
     * Determines the number of components belonging to each class.
     * @return map from component class to count
     * @throws IOException
     */
    private Map<String, Integer> createClassMap() throws IOException {

        // Counts features by their component attribute; for values A, B, A the result is {A=2,
        // B=1}. createDatasetView uses only the keys.
        Map<String, Integer> ret = new HashMap<String, Integer>();
        
        FeatureIterator iter = dataset.getFeatureSource().getFeatures().features();
        String value;
        try {
            while (iter.hasNext()) {
                value = (String) iter.next().getAttribute("component");
                if (ret.containsKey(value))
                    ret.put(value, ret.get(value)+1);
                else
                    ret.put(value, 1);
            }
        } finally {
            // The iterator is closed in finally, so it is released even if a read or the String
            // cast fails.
            iter.close();
        }
        
        //DEBUG
        for (String k : ret.keySet()) 
            logger.debug(k + " -> " + ret.get(k));
            
        return ret;
    }
    
    /**
     * Called from both constructors, so the title and description are set before the page is
     * shown.
     */
    private void init() {
        setDescription(Messages.getString("SelectFragilitiesPage.desc"));
        setTitle(Messages.getString("SelectFragilitiesPage.title"));
        
    }

    /**
     * Each call rebuilds the whole view at once. Callers are setIncomingParams and the
     * ParametersPage inventory listener.
     */
    public void setDataset(FeatureDataset d) {
        this.dataset = d;
        update();
    }
    
    public void setFragilityDataset(FragilityDataset fragDataset) {
        this.fragilityDataset = fragDataset;
        update();
    }
    
    /**
     * Leaves out any class whose combo has no FragilitySet selected; the value stored is the set's
     * "ID" property. For classes [A, B] with only B chosen, the map is {B=that set's ID}.
     * fragilityViewer must already have been built by createDatasetView.
     */
    public Map<String, String> getFragilitySetMap(){
    	map = new HashMap<String, String>();
    	for(int k = 0; k<fragilityViewer.length; k++){
    		IStructuredSelection sel = (IStructuredSelection)fragilityViewer[k].getSelection();
    		if(sel.getFirstElement() instanceof FragilitySet){
    			String fragility = ((FragilitySet)sel.getFirstElement()).getPropertyValue("ID");
    			String classname = classes[k];
    			map.put(classname,fragility);
    		} else {
    			continue;
    		}
    	}
    	
    	return map;
    }
    
}

/*
 * Builds a wizard page where the user picks one fragility set for each building structure type.
 * When the control is created, it takes the building and fragility datasets from the preceding
 * ParametersPage. Each setter then rebuilds the page. Once both datasets are present, one combo is
 * created per distinct Struct_Typ value, filled from the fragility dataset filtered on Code "Pre"
 * and DemandType "sa", with its first entry preselected. The combos and the structure types sit in
 * two parallel arrays, which getFragilitySetMap reads to map each type to the ID of its selected
 * set.
 */
package ncsa.maeviz.ui.wizards.buildingdamage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.FeatureDataset;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class SelectFragilitiesPage
    extends BasePage
{
    private final Logger logger = Logger.getLogger(this.getClass());
    protected Scenario scenario;   
    private Composite container;
    private FeatureDataset dataset;
    private FragilityDataset fragilityDataset;
    private Composite parent;
    /**
     * Parallel to classes: entry i is the combo for structure type classes[i]. Both arrays stay
     * null until a view is built with both datasets set.
     */
    private ComboViewer[] fragilityViewer;
    private String[] classes;
    /**
     * Replaced by a new map on each getFragilitySetMap call.
     */
    private Map<String,String> map = new HashMap<String,String>();

    public SelectFragilitiesPage( AbstractUIPlugin plugin, String pageName, Scenario scenario )
    {
        super( plugin, pageName );
        this.scenario = scenario;          
        init();
    }
        
    /**
     * Unlike the other constructor, this one does not call init, so no title or description is
     * set.
     */
    public SelectFragilitiesPage( AbstractUIPlugin plugin, Scenario scenario )
    {
        super( plugin );
        this.scenario = scenario;
    }        
        
    private void init()
    {
        setDescription( "Please select a fragility set for each building structure type" );
        setTitle( "Building Damage" );
    }
    
    // take the building and fragility datasets chosen on the previous page
    private void setIncomingParams()
    {
        // Only a ParametersPage predecessor supplies datasets; with any other previous page
        // nothing is set and the page stays empty.
        IWizardPage page = this.getPreviousPage();
        if ( page instanceof ParametersPage )
        {
        	ParametersPage pp = (ParametersPage)page;
        	// Each setter rebuilds the page, so the view is built twice: first with only the
        	// building dataset, which creates no combos, then with both.
        	this.setDataset( pp.getSelectedBuildingDataset() );
        	this.setFragilityDataset( pp.getSelectedFragilityDataset() );
        }
    }
    
    public void createControl( Composite parent )
    {
    	// parent must be stored before setIncomingParams runs, because the setters call update,
    	// which rebuilds the container under it.
    	this.parent = parent;
        createContainer( parent );
        setIncomingParams();
    }

    private void createContainer( Composite parent )
    {
        container = EclipseUtils.createFormishContainer( parent );
        setControl( container );
    }

    protected void dialogModified()
    {
    }
    
    private void update()
    {
        // Needs createControl to have run, since container and parent are set there. The old
        // container and all its combos are disposed before a fresh one becomes the page control.
        container.dispose();
        createContainer( parent );
        if ( dataset != null )
        {
            // An IOException while reading features is only logged, leaving the fresh container
            // empty.
            try { createDatasetView(); }
            catch ( IOException e ) { logger.error( "Failed", e ); }
        }
        // Lays out parent and all its descendants so the newly created widgets are sized and
        // shown.
        parent.layout( true, true );      	
    }
    

    /**
     * Creates one fragility set combo box for each structure type found in the
     * building dataset.
     */
        
    private void createDatasetView() throws IOException
    {
        logger.debug( "Create Dataset View" );
        // Read even when fragilityDataset is null, so the building features are scanned on every
        // rebuild.
        List classList = getClassList();
           
        FragilitySet[] fss = null;        
        List fssList = new LinkedList<FragilitySet>();   
        if(fragilityDataset != null){
        // collect the fragility sets whose Code is "Pre" and DemandType is "sa"
        fss = fragilityDataset.getFragilitySets().values().toArray(new FragilitySet[fragilityDataset.getFragilitySets().values().size()]);
        for(int i=0;i<fss.length;i++){
        	if(fss[i].getPropertyValue("Code").equals("Pre") &&
        			fss[i].getPropertyValue("DemandType").equals("sa")){
        		logger.debug(fss[i].getPropertyValue("StructureType"));
        		fssList.add(fss[i]);
        	}
        }
        logger.debug("how many fragilities: " + fssList.size());
        }
        // These key/value pairs go to each combo's content provider, so every combo lists sets
        // filtered on the same Code and DemandType values as the loop above.
        String[] filterKeys = {"Code", "DemandType"};
        String[] filterValues = {"Pre", "sa"};
        
        // create as many comboboxes as there are types of buildings in the dataset
        if (dataset != null && fragilityDataset != null)
        {
            // Sized by the number of distinct types: for types [C1, W1] this gives two combos,
            // with classes holding C1 at index 0 and W1 at index 1.
            fragilityViewer = new ComboViewer[classList.size()];
            classes = new String[classList.size()];
            int count = 0;
            for ( Iterator i = classList.iterator(); i.hasNext(); )
            {
                String next = (String) i.next(); 
                // The combo's label is the structure type string itself.
                Combo fragilityCombo = EclipseUtils.createCombo( container, next, null, 1 );
                fragilityViewer[count] = createFilteredFragilityDatasetCombo( fragilityCombo, filterKeys, filterValues );
                // An empty combo gets no selection, so getFragilitySetMap later skips that type.
                if ( fragilityViewer[count].getCombo().getItemCount() > 0 )
                {
                    fragilityViewer[count].setSelection( new StructuredSelection( fragilityViewer[count].getElementAt( 0 ) ) );
                }
                classes[count] = next;
                count++;
            }
        }
    }
    
    /**
     *  creates a filtered Fragility Dataset Combo. Will allow the user to set filter keys and values
     */
    
    protected ComboViewer createFilteredFragilityDatasetCombo( Combo combo, String[] fragilityKeys, String[] fragilityValues )
    {
        ComboViewer viewer = new ComboViewer( combo );
        viewer.setContentProvider( new FilteredFragilitySetContentProvider( fragilityDataset, fragilityKeys, fragilityValues) );
        viewer.setLabelProvider( new FragilitySetLabelProvider() );
        // Setting the input makes the viewer ask the content provider for elements; that provider
        // was built with fragilityDataset and the filter pairs.
        viewer.setInput( "" );
        if ( combo.getItemCount() > 0 )
        {
                logger.debug("set selection: " + combo.getItem( 0 ));
                viewer.setSelection( new StructuredSelection( viewer.getElementAt( 0 ) ) );
        }        
        return viewer;
    }
    
  
    
    
    /**
     * Returns the distinct Struct_Typ values in first-seen order; features typed C1, W1, C1 give
     * [C1, W1]. A missing attribute is logged, and null is kept once as its own entry. The finally
     * block closes the iterator even if reading fails.
     */
    private List<String> getClassList() throws IOException
    {
        List classList = new LinkedList<String>();
        FeatureCollection fc = dataset.getFeatures();
        FeatureIterator features = fc.features();
        try
        {
            while (features.hasNext())
            {
                Feature feature = features.next();
                String attributeClass = (String) feature.getAttribute( "Struct_Typ" );
                if ( attributeClass == null ) logger.debug("attribute not found");
                if (!classList.contains(attributeClass)) classList.add( attributeClass );                
            }
            return classList; 
        }
        finally
        {
            fc.close( features );
        }
    }
    
    /**
     * Counts features per Struct_Typ and logs each count; features typed C1, W1, C1 give {C1=2,
     * W1=1}. Features with no type are counted under the null key.
     */
    private Map<String,Integer> createClassMap() throws IOException
    {
        Map<String,Integer> result = new HashMap<String,Integer>();
        FeatureCollection fc = dataset.getFeatures();
        FeatureIterator features = fc.features();
        while (features.hasNext())
        {
            Feature feature = features.next();
            String attributeClass = (String) feature.getAttribute( "Struct_Typ" );
            if ( attributeClass == null ) logger.debug("attribute not found");
            Integer x = 0;
            if ( result.containsKey(attributeClass)) {
                x = result.get(attributeClass);
            }
            result.put(attributeClass,x+1);             
        }
        for(Iterator i = result.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            logger.debug(key + " -> " + result.get(key));
        }
        return result; 
    }
    
    
    /**
     * Rebuilds the page at once, so it is only valid after createControl.
     */
    public void setDataset( FeatureDataset dataset )
    {
        this.dataset = dataset;
        update();  
    }
    
    public void setFragilityDataset( FragilityDataset fragilityDataset )
    {
        this.fragilityDataset = fragilityDataset;
        update();  
    }
    
    /**
     * Maps each structure type to the ID property of the fragility set selected in its combo.
     * Combos whose selection is not a FragilitySet are skipped. The combos must already exist,
     * which means a view was built with both datasets. With types [C1, W1] and an empty W1 combo,
     * the result has only a C1 entry.
     */
    public Map<String,String> getFragilitySetMap() {
    	map = new HashMap<String,String>();
        for (int i=0; i<fragilityViewer.length; i++) {
	        IStructuredSelection sel = (IStructuredSelection) fragilityViewer[i].getSelection();
	        if(sel.getFirstElement() instanceof FragilitySet){
		        String id = ((FragilitySet) sel.getFirstElement()).getPropertyValue("ID");
		        String key = classes[i];
		        map.put(key, id);
	        }
        }
        return map;
    }

}

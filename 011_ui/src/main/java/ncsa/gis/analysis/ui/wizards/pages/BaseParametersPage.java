/*
 * Abstract wizard page that builds dataset-picking combos and turns their selections into analysis
 * parameters. internalCreateFilteredDatasetCombo records each combo by its SWT Combo in
 * comboViewers and optionalList. It also adds a search button that loads a dataset from the
 * registry into the combo. For input combos with a matching analysis, it adds a button that runs a
 * nested analysis wizard, whose Recipe goes into createdRecipes and shows in the combo as
 * LABEL_CREATED. Subclasses supply init, called from the constructor, and createParameters, which
 * getParameters calls again on every request. Each combo text change runs baseDialogModified,
 * which checks the result name and the required combos.
 */
package ncsa.gis.analysis.ui.wizards.pages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.analysis.ui.wizards.searchfordataset.SearchForDatasetWizard;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeArrayParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.DatasetLabelProvider;
import ncsa.gis.ui.providers.FilteredDatasetContentProvider;
import ncsa.gis.ui.providers.FilteredRepositoryGlobalContentProvider;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.executeanalysis.ExecuteAnalysisWizard;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class BaseParametersPage extends HelpPage{
    
    private final Logger logger = Logger.getLogger( this.getClass() );
    
    /**
     * Feeds the content providers, receives datasets added by search, and is set on every
     * DatasetParameter the page creates.
     */
    protected final Scenario scenario;
    
    /**
     * Null until createParameters first runs; rebuilt on each getParameters call.
     */
    protected List<AnalysisParameter> parameters;

    /**
     * The recipe from the last nested analysis run per combo; a later run replaces it.
     */
    protected HashMap<Combo,Recipe> createdRecipes = new HashMap<Combo,Recipe>();
    /**
     * Filled only for combos that got the run-analysis button; maps each offered analysis to the
     * dataset type it produces.
     */
    protected HashMap<Combo,Map<AnalysisDescriptor,String>> requestedTypes = new HashMap<Combo,Map<AnalysisDescriptor,String>>();
    protected HashMap<Combo,ComboViewer> comboViewers = new HashMap<Combo,ComboViewer>();
    /**
     * True for optional combos, which the completeness check skips.
     */
    protected HashMap<Combo, Boolean> optionalList = new HashMap<Combo, Boolean>();
    
    /**
     * Resolved once when the class loads; createDatasetParameter compares combo text with it to
     * detect a pending recipe.
     */
    public static final String LABEL_CREATED = Messages.getString("BaseParametersPage.useCreated");
    
    /**
     * init runs here, before any subclass field initializers, so subclasses must not rely on their
     * own fields inside init.
     */
    public BaseParametersPage(AbstractUIPlugin plugin, String name, Scenario scenario){
        super( plugin, name );
        this.scenario = scenario;
        init();
    }
    public BaseParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin);
        this.scenario = scenario;
        init();
    }
    
    /**
     * Not cached, so the result always reflects the current selections.
     */
    public List<AnalysisParameter> getParameters() {
        createParameters();
        return parameters;
    }

    protected Combo registerHistoryCombo(Composite parent, String key, String description) {
        Combo text = registerHistoryCombo(parent, key, description, true);
        // Only the "resultName" field gets a prefilled value.
        if ( "resultName".equals( key ) ) {
            text.setText( getDefaultResultName() );
        }
        return text;
    }
    
    // Use the default name if no dataset has it yet; otherwise append the current
    // date and time (with "/" replaced by "-"), then an index in parentheses until
    // the name is unique
    protected String getDefaultResultName() {
        
        IWizard wizard = getWizard();
        String defaultName = Messages.getString("BaseParametersPage.resultDefaultName");
        if ( wizard instanceof AnalysisWizard ) {
            // Inside an AnalysisWizard, the wizard's name replaces the bundle default.
            defaultName = ((AnalysisWizard) wizard).getName();
        }
        
        if ( scenario.hasDatasetWithFriendlyName( defaultName ) ) {
            // With name X taken, the candidate becomes X, a space and the current date-time
            // string, with every slash turned into a dash.
            String newName = (defaultName + " " + MiscUtils.getDateTime()).replaceAll( "/", "-" );
            String testName = newName;
            int count=1;
            while( scenario.hasDatasetWithFriendlyName( testName ) ) {
                // Post-increment makes the first suffix "(1)", then "(2)", and so on, until
                // scenario reports the name unused.
                testName = newName + "(" + count++ + ")";
            }
            return testName;
        }
        
        return defaultName;
    }
    
    protected ComboViewer createRepositoryFilteredDatasetCombo(Composite parent, String message, ModifyListener listener, String type, int inputOrOutput, boolean optional) {
        return createRepositoryFilteredDatasetCombo(parent, message, listener, new String[] { type }, inputOrOutput, optional);
    }
    
    protected ComboViewer createRepositoryFilteredDatasetCombo(Composite parent, String message, ModifyListener listener, String[] types, int inputOrOutput, boolean optional) {
        // This provider gets no scenario, unlike the one in createFilteredDatasetCombo.
        FilteredRepositoryGlobalContentProvider provider = new FilteredRepositoryGlobalContentProvider( types, inputOrOutput, optional );
        return internalCreateFilteredDatasetCombo( provider, parent, message, listener, types, inputOrOutput, optional);
    }
    
    protected ComboViewer createFilteredDatasetCombo(Composite parent, String message, ModifyListener listener, String type, int inputOrOutput) {
        // A single type is wrapped in a one-element array, and the combo is required unless
        // extraneous is true.
        return createFilteredDatasetCombo(parent, message, listener, new String[] { type }, inputOrOutput, false );
    }
    
    protected ComboViewer createFilteredDatasetCombo(Composite parent, String message, ModifyListener listener, String type, int inputOrOutput, boolean extraneous) {
        return createFilteredDatasetCombo(parent, message, listener, new String[] { type }, inputOrOutput, extraneous);
    }
    
    protected ComboViewer createFilteredDatasetCombo(Composite parent, String message, ModifyListener listener, String[] types, int inputOrOutput) {
        return createFilteredDatasetCombo(parent, message, listener, types, inputOrOutput, false);
    }
    
    protected ComboViewer createFilteredDatasetCombo(Composite parent, String message, ModifyListener listener, String[] types, int inputOrOutput, boolean extraneous) {
        FilteredDatasetContentProvider provider = new FilteredDatasetContentProvider( scenario, types, inputOrOutput, extraneous );
        return internalCreateFilteredDatasetCombo( provider, parent, message, listener, types, inputOrOutput, extraneous );
    }
    
    protected ComboViewer internalCreateFilteredDatasetCombo(IContentProvider datasetsProvider, Composite parent, String message, ModifyListener listener, String[] types, int inputOrOutput, boolean extraneous) {
        
        
        // Optional combos get a suffix on their label; with a null message no label is made at
        // all.
        if ( extraneous && message != null ) {
            message += Messages.getString("BaseParametersPage.optional");
        }
        
        if ( message != null ) {
            Label l = new Label( parent, SWT.NONE );
            l.setText( message );
            enableHelp( l );
        }
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        // The combo and its buttons share this nested container, which fills the row.
        Composite c = EclipseUtils.createFormishContainer(parent, 3, true, 0);
        c.setLayoutData( gd );
        enableHelp(c);
        gd = new GridData( GridData.FILL_HORIZONTAL );
        // Read-only, so the text is always one of the listed labels, which lets the code compare
        // it with LABEL_CREATED and NO_DATASETS_FOUND.
        Combo combo = new Combo(c, SWT.BORDER | SWT.READ_ONLY );
        combo.setLayoutData( gd );
        enableHelp(combo);
        
        ComboViewer viewer = new ComboViewer( combo );
        // Both maps are keyed by the SWT Combo so modify events, whose source is the Combo, can be
        // mapped back to the viewer.
        comboViewers.put( combo, viewer );
        optionalList.put( combo, new Boolean(extraneous) );
        viewer.setContentProvider( datasetsProvider );
        DatasetLabelProvider labelProvider = new DatasetLabelProvider();
        viewer.setLabelProvider( labelProvider );
        
        Button b = new Button(c,SWT.PUSH);
        enableHelp(b);
        b.setImage( Activator.getDefault().getImageRegistry().get("search.gif") );
        b.setToolTipText( Messages.getString("BaseParametersPage.searchRepositories") );
        b.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The search wizard is limited to the same types the combo accepts.
                SearchForDatasetWizard sdw = new SearchForDatasetWizard( types, null );
                WizardDialog wd = new WizardDialog( getWizard().getContainer().getShell(), sdw );
                int ret = wd.open();
                if ( ret == Window.CANCEL )
                    return;
                
                DatasetProperties props = sdw.getDatasetProperties(); 
                try {
                    Dataset ds = RegistryHelper.loadDataset( props.getDatasetUniqueId() );
                    // The loaded dataset is added to the viewer and selected even when it is not
                    // added to the scenario.
                    viewer.add( ds );
                    viewer.setSelection( new StructuredSelection( ds ) );
                    if ( sdw.addToScenario() ) {
                        scenario.addDataset( ds );
                    }
                } catch (DatasetCreationException e1) {
                    logger.error( "Failed", e1 );
                } catch (DatasetAdditionException e1) {
                    logger.error( "Failed", e1 );
                }
            }
        });

        // Only input combos (inputOrOutput 0) can get a run-analysis button, and only when some
        // analysis produces one of the requested types.
        if ( inputOrOutput == 0 ) {
        	Map<AnalysisDescriptor,String> analyses = 
                AnalysisManager.getInstance().findAnalysesByProducedType( types );
            
            if ( analyses.size()>0 ) {
                b = new Button( c, SWT.PUSH );
                b.setImage( Activator.getDefault().getImageRegistry().get("applications-system.png") );
                b.setToolTipText( Messages.getString("BaseParametersPage.executeAnalysisTooltip") );
                b.addSelectionListener( new MyButtonListener( analyses, viewer) );
                
                // This is the only place requestedTypes is filled, so buildRecipeDatasetParameter
                // returns null for combos without this button.
                requestedTypes.put( combo, analyses );
            }
        }
        
        
        if ( listener != null ) {
            // The caller's listener is added before the base validator.
            combo.addModifyListener( listener );
        }
        combo.addModifyListener( new MyModifyListener() );

        // setInput makes the viewer ask its content provider for the elements; the empty string
        // serves only as the input object.
        viewer.setInput( "" );
        combo.setText( "" );
        
        // Preselects the first element when the provider returned any.
        if ( combo.getItemCount() > 0 ) {
            Object firstItem = viewer.getElementAt( 0 );
            StructuredSelection sel = new StructuredSelection( firstItem );
            viewer.setSelection( sel );
        }
        return viewer;
    }

    /**
     * Returns the current selection of the combo that fired the event.
     */
    protected Object getSelectionForEvent(ModifyEvent event) {
        // Only valid for events from combos made by this page; otherwise getViewerForEvent gives
        // null and getSelection throws.
        ComboViewer viewer = getViewerForEvent( event );
        return viewer.getSelection();
    }
    
    protected ComboViewer getViewerForEvent( ModifyEvent event ) {
        Object obj = event.getSource();
        if ( ! (obj instanceof Combo) ) {
            return null;
        }
        Combo c = (Combo) obj;
        return getViewerForCombo(c);
    }
    
    protected ComboViewer getViewerForCombo( Combo c ) {
        return comboViewers.get( c );
    }
    
    /**
     * Clears each widget's selection and reapplies the viewer's own selection, then runs
     * dialogModified once. HashMap order means the combos are visited in no set order.
     */
    public void updateCombos() {
        for ( Iterator<Combo> i=comboViewers.keySet().iterator(); i.hasNext(); ) {
            Combo c = i.next();
            ComboViewer viewer = comboViewers.get( c );
            ISelection s = viewer.getSelection();
            c.deselectAll();
            viewer.setSelection( s );
        }
        dialogModified();
    }
    
    protected abstract void init();
    protected abstract void createParameters();

    protected DatasetParameter createDatasetParameter(ComboViewer combo, String name) {
        // Checks are ordered: a Dataset element, then registry properties, then the LABEL_CREATED
        // text for a pending recipe; anything else, including an empty selection, gives null.
        IStructuredSelection sel = (IStructuredSelection) combo.getSelection();
        Object obj = sel.getFirstElement();
        
        if ( obj instanceof Dataset ) {
            Dataset ds = (Dataset) obj;
            // Wraps a loaded dataset together with its data id and type id.
            DatasetParameter dp = new DatasetParameter( ds, ds.getDataId(), ds.getTypeId() );
            dp.setName( name );
            dp.setScenario( scenario );
            return dp;
        }
        else if ( obj instanceof DatasetProperties ) {
            DatasetProperties dp = (DatasetProperties) obj;
            // A registry entry that is not loaded yet passes a null dataset and only its unique id
            // and type.
            DatasetParameter dsp = new DatasetParameter( null, dp.getDatasetUniqueId(), dp.getTypeId() );
            dsp.setName(name);
            dsp.setScenario( scenario );
            return dsp;
        }
        else if ( combo.getCombo().getText().equals( LABEL_CREATED ) ) {
            return buildRecipeDatasetParameter( combo, name );
        }
        return null;
    }
    
    protected AttributeParameter createAttributeParameter(Object value, String name ) {
        
        // Only String, Double, Boolean and Integer are handled; any other type, or null, returns
        // null.
        AttributeParameter ap = null;
        
        if ( value instanceof String ) {
            ap = new AttributeParameter( (String) value );
            ap.setName( name );
        }
        else if ( value instanceof Double ) {
            ap = new AttributeParameter( ((Double) value).doubleValue() );
            ap.setName( name );
        }
        else if ( value instanceof Boolean ) {
            ap = new AttributeParameter( (Boolean) value );
            ap.setName( name );
        }
        else if ( value instanceof Integer ) {
            ap = new AttributeParameter( ((Integer) value).intValue() );
            ap.setName( name );
        }
        return ap;
    }
    
    protected AttributeArrayParameter createAttributeArrayParameter(Object array, String name ) {
        
        // Only boxed String, Double, Boolean and Integer arrays match; a primitive array such as
        // double[] returns null.
        AttributeArrayParameter aap = null;
        
        if ( array instanceof String[] ) {
            aap = new AttributeArrayParameter( (String[]) array );
            aap.setName( name );
        }
        else if ( array instanceof Double[] ) {
            aap = new AttributeArrayParameter( (Double[]) array );
            aap.setName( name );
        }
        else if ( array instanceof Boolean[] ) {
            aap = new AttributeArrayParameter( (Boolean[]) array );
            aap.setName( name );
        }
        else if ( array instanceof Integer[] ) {
            aap = new AttributeArrayParameter( (Integer[]) array );
            aap.setName( name );
        }
        return aap;
    }

    protected Dataset getResolvedDatasetFromComboViewer(ComboViewer combo, String name) {
        
        Dataset dataset = null;
        DatasetParameter dp =  createDatasetParameter( combo, name );
        if ( dp != null ) {
            // Resolution happens now, not later; a null parameter or a result that is not a
            // Dataset gives null.
            dp.resolveImmediately();
            Object result = dp.getActualValue();
            if ( result instanceof Dataset ) {
                dataset = (Dataset) result;
            }
        }
        return dataset;
    }
    
    /**
     * When we are selecting a dataset that will be the result of an analysis launched in the
     * dialog, insert a recipe to accomplish that
     * @param combo ComboViewer
     * @param name Dataset parameter name
     * @return DatasetParameter representing the hidden recipe
     */
    private DatasetParameter buildRecipeDatasetParameter(ComboViewer combo, String name) {
        Combo c = combo.getCombo();
        
        // Null when no nested analysis has finished for this combo.
        Recipe r = createdRecipes.get( c );
        if ( r == null )
            return null;
        
        Map<AnalysisDescriptor,String> m = requestedTypes.get( c );
        
        // Null for combos that never got the run-analysis button.
        if ( m == null )
            return null;

        String id = r.getAnalysisId();
        try {
            // Finds the descriptor by the recipe's analysis id among the extensions of
            // "ncsa.gis.analysis.gisAnalyses"; the lookup must return the same descriptor that is
            // a key in m, or type is null.
            AnalysisDescriptor ad = (AnalysisDescriptor) 
            BaseDescriptorHelper.getDescriptorById( id, "ncsa.gis.analysis.gisAnalyses", AnalysisDescriptor.class );
            String type = m.get( ad );   
            // This changes the stored recipe itself, so each call sets the type on the same
            // object.
            r.setResultType( type );
            DatasetId dataId = new DatasetId();
            dataId.setRecipe( r );
            DatasetParameter dp = new DatasetParameter( null, dataId, type );
            dp.setName( name );
            dp.setScenario( scenario );
            return dp;
        } catch ( UnknownExtensionException e ) {
            logger.error( "Could not get an analysis descriptor for the analysis we just did!", e );
            return null;
        }
    }
    
    protected void baseDialogModified() {
        // Starts from complete with no error, then each failed check below switches the page back
        // and returns.
        setErrorMessage( null );
        setPageComplete( true );
    
        // When getValue gives null, the page has no result-name field and both name checks are
        // skipped.
        String result = getValue( "resultName" );
        if ( result != null ) {
            if ( result.equals("") ) {
                // Empty name: error shown and page incomplete.
                setErrorMessage( Messages.getString("BaseParametersPage.resultNameRequiredMsg") );
                setPageComplete( false );
                return;
            }
            else if ( scenario.hasDatasetWithFriendlyName( result ) ) {
                // A name that a scenario dataset already uses is rejected, since the new result
                // would clash with it.
                setErrorMessage( Messages.getString("BaseParametersPage.duplicateName") );
                setPageComplete( false );
                return;
            }
        }
        
        Combo c = null;
        for (Iterator<Combo> iter = optionalList.keySet().iterator(); iter.hasNext();) {
            c = iter.next();
            if ( ! optionalList.get(c).booleanValue() ) {
                // A required combo showing NO_DATASETS_FOUND blocks completion without an error
                // message; optional combos are skipped.
                if ( c.getText().equals( FilteredDatasetContentProvider.NO_DATASETS_FOUND ) ) {
                    setPageComplete( false );
                    return;
                }
            }
        }
    }
    
    protected void dialogModified() {
        // Subclasses may override this; the modify listener calls baseDialogModified directly
        // either way.
        baseDialogModified();
    }

    /**
     * Empty here; each subclass builds its own controls.
     */
    public void createControl(Composite parent) {
    }

    
    
    public IWizardPage getNextPage() {
        return super.getNextPage();
    }



    /**
     * Runs a nested ExecuteAnalysisWizard, limited to the analyses that produce this combo's
     * types. Its Recipe becomes the combo's pending dataset, shown as LABEL_CREATED.
     */
    private class MyButtonListener extends SelectionAdapter {

        Map<AnalysisDescriptor,String> analyses;
        ComboViewer combo;
        
        public MyButtonListener( Map<AnalysisDescriptor,String> analyses, ComboViewer combo ) {
            this.analyses = analyses;
            this.combo = combo;
        }

        public void widgetSelected(SelectionEvent e) {
            // Instances are created only when the map is non-empty, so this guard does not trigger
            // from the shown code.
            if ( analyses.size()==0 ) {
                logger.warn("Should never get here....subanalysis button with no possible analyses");
                return;
            }
            
            ExecuteAnalysisWizard eaw = new ExecuteAnalysisWizard( scenario );
            // Run-on-finish is turned off, and the recipe is taken from the wizard after the
            // dialog closes.
            eaw.setRunOnFinish( false );
            eaw.setFilteredAnalysisList( analyses );
            
            WizardDialog wd = new WizardDialog( getWizard().getContainer().getShell(), eaw );
            int ret = wd.open();
            if ( ret == Window.CANCEL )
                return;

            // A later run replaces the earlier recipe for the same combo.
            createdRecipes.put( combo.getCombo(), eaw.getRecipe() );
            // The label is added once, however many times an analysis is run.
            if ( combo.getCombo().indexOf( LABEL_CREATED ) < 0 )
                combo.add( LABEL_CREATED );
            StructuredSelection sel = new StructuredSelection( LABEL_CREATED );
            // Selecting the label makes the combo text match LABEL_CREATED, which
            // createDatasetParameter uses to build the recipe parameter.
            combo.setSelection( sel );
        }
    }
    
    /**
     * Calls baseDialogModified directly, so the base checks run on every combo text change even in
     * subclasses whose dialogModified is empty.
     */
    final class MyModifyListener implements ModifyListener {
        public void modifyText(ModifyEvent event) {
            baseDialogModified();
        }
    }
}

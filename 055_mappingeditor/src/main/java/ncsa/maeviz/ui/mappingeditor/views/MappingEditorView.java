/*
 * Eclipse view for editing a mapping dataset as rule chains. On creation it runs a wizard to
 * choose the mapping, fragility and inventory datasets, turns the mapping into rule chains with
 * MappingSerializer and shows them in a RulesEditor, with a MappingKeyEditor below it behind a
 * sash. The save button turns the edited chains back into a new MappingDataset, asks for a schema
 * and a publish target, and schedules a publish job. Saving the view's state hides the view.
 */
package ncsa.maeviz.ui.mappingeditor.views;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.utils.FormLayoutUtils;
import ncsa.eclipse.core.utils.FormUtils;
import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.Repository;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.jobs.PublishDatasetJob;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.ui.wizards.SimpleWizard;
import ncsa.gis.ui.wizards.publishdataset.PublishDatasetWizard;
import ncsa.gis.ui.wizards.selectschema.SelectSchemaSimpleWizard;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.ui.mappingeditor.parts.MappingKeyEditor;
import ncsa.maeviz.ui.mappingeditor.parts.RulesEditor;
import ncsa.maeviz.ui.mappingeditor.types.MappingSerializer;
import ncsa.maeviz.ui.mappingeditor.types.RuleChain;
import ncsa.maeviz.ui.mappingeditor.wizard.selectdatasets.SelectDatasetsWizard;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

public class MappingEditorView extends ViewPart {
    /**
     * One logger per instance, named after the runtime class.
     */
    private final Logger logger = Logger.getLogger(this.getClass());
    
    private RulesEditor simpleFilterEditor = new RulesEditor();
    /**
     * The key editor is given this view at construction, before any controls exist.
     */
    private MappingKeyEditor mappingKeyEditor = new MappingKeyEditor(this);
    private StackLayout stack;
    private Composite mappingEditorComposite;
    
    private FormToolkit toolkit;

    /**
     * These three fields are filled by initDatasets and any of them can be null when the wizard
     * returns no dataset.
     */
    private FeatureDataset inventoryDataset;
    private FragilityDataset fragilityDataset;
    private MappingDataset mappingDataset;
    
    public static final String ID = MappingEditorView.class.getName();
    
   /**
    * This is a callback that will allow us to create the viewer and
    * initialize it.
    */
    public void createPartControl(Composite parent) {
        // Must run first, because buildTopComposite and createRuleChains read the dataset fields
        // it sets.
        initDatasets();
        
        Composite formish = EclipseUtils.createFormishContainer(parent, 1);
        formish.setLayout(new FormLayout());

        toolkit = new FormToolkit(formish.getDisplay());
        
        Composite topPart    = FormUtils.createFillingComposite(toolkit, formish, 1, 1);
        Composite bottomPart = FormUtils.createFillingComposite(toolkit, formish, 1);
        
        buildTopComposite(topPart);
        
        mappingEditorComposite = EclipseUtils.createFormishContainer(bottomPart, 1);
        
        // This holds the rules editor; the visible editor is the top control of the stack.
        stack = new StackLayout();
        stack.marginHeight = 0;
        stack.marginWidth = 0;
        mappingEditorComposite.setLayout(stack);
        
        // With no mapping dataset chosen, the editor starts from an empty list of chains.
        List<RuleChain> treeRoots = createRuleChains();
        simpleFilterEditor.build(mappingEditorComposite, treeRoots, MappingEditorView.this);
        
        // Runs after build so that getControl returns the rules editor's built control.
        setVisibleFilterEditor();
        
        FormData topData = new FormData();
        topData.left   = new FormAttachment(0,   0);
        topData.right  = new FormAttachment(100, 0);
        topData.top    = new FormAttachment(0,   0);
        topPart.setLayoutData(topData);
        
        FormData bottomData = new FormData();
        bottomData.left   = new FormAttachment(0,   0);
        bottomData.right  = new FormAttachment(100, 0);
        // The bottom part starts below the top part at the top part's preferred height in pixels,
        // which is only known after buildTopComposite has filled it.
        bottomData.top    = new FormAttachment(0, topPart.computeSize(-1, -1).y);
        bottomData.bottom = new FormAttachment(100, 0);
        bottomPart.setLayoutData(bottomData);
        
        // The key editor is built into bottomPart beside the rules editor container, and the sash
        // then splits the space between them.
        Control keyEditorControl = mappingKeyEditor.build(bottomPart);
        EclipseUtils.createSash(bottomPart, mappingEditorComposite, keyEditorControl, 50, true);
    }
    
    /**
     * Passes both flags straight to the rules editor.
     */
    public void setEditorShortcutsEnabled(boolean enabled, boolean editableOnly){
        simpleFilterEditor.setKeyboardShortcutsEnabled(enabled, editableOnly);
    }
    
    private List<RuleChain> createRuleChains() {
        if (mappingDataset != null){
            return MappingSerializer.chainsFromMapping(mappingDataset);
        }
        else return new LinkedList<RuleChain>();
    }

    /**
     * The three datasets are read from the wizard afterwards, whatever runWizard returns.
     */
    private void initDatasets() {
        SelectDatasetsWizard selds = new SelectDatasetsWizard();
        UIUtils.runWizard(selds);
        
        mappingDataset  = selds.getMappingDataset();
        fragilityDataset = selds.getFragilityDataset();
        inventoryDataset = selds.getInventoryDataset();
    }
    
    /**
     * Builds the dataset information labels and the save button in composite
     * @param composite
     */
    private void buildTopComposite(Composite composite){
        composite.setLayout(new FormLayout());
        
        Composite infoComposite = toolkit.createComposite(composite);

        // The button label comes from the message bundle, so a missing key shows as "!key!".
        Button saveb = toolkit.createButton(composite, Messages.getString("MappingEditorView.saveChanges"), SWT.PUSH); //$NON-NLS-1$
        infoComposite.setLayoutData(FormLayoutUtils.newFillingAttachRight(saveb));
        
        GridLayout infoLayout = new GridLayout();
        infoComposite.setLayout(infoLayout);
                
        // All three names default to the "none" message and are replaced only for datasets that
        // were chosen.
        String matchDatasetName = Messages.getString("MappingEditorView.none"); //$NON-NLS-1$
        String fragilityDatasetName = matchDatasetName;
        String inventoryDatasetName = matchDatasetName;
        if (mappingDataset != null) matchDatasetName = mappingDataset.getFriendlyName(); 
        if (inventoryDataset != null) inventoryDatasetName = inventoryDataset.getFriendlyName();
        if (fragilityDataset != null) fragilityDatasetName = fragilityDataset.getFriendlyName();
        
        toolkit.createLabel(infoComposite, Messages.getString("MappingEditorView.currentlyEditingDataset") + matchDatasetName); //$NON-NLS-1$
        toolkit.createLabel(infoComposite, Messages.getString("MappingEditorView.inventoryDataset") + inventoryDatasetName); //$NON-NLS-1$
        toolkit.createLabel(infoComposite, Messages.getString("MappingEditorView.fragilityDataset") + fragilityDatasetName); //$NON-NLS-1$
        
        FormData fd = new FormData();
        // The button is centered vertically: with a composite height of 60 and a button height of
        // 24 the offset is 18, so it is attached 18 from the top and 18 from the bottom, and it is
        // inset 10 pixels from the right edge.
        final Point saveRuleDim = saveb.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int height = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        int verticalOffset = (height - saveRuleDim.y)/2;
        int btnRightMargin = 10;
        fd.left   = new FormAttachment(100, -saveRuleDim.x-btnRightMargin);
        fd.right  = new FormAttachment(100, -btnRightMargin);
        fd.top    = new FormAttachment(0, verticalOffset);
        fd.bottom = new FormAttachment(100, -verticalOffset);
        saveb.setLayoutData(fd);
        
        saveb.addSelectionListener(new SaveSelectionListener());
    }
    
    private class SaveSelectionListener implements SelectionListener{
        /**
         * Default selection, such as pressing Enter, behaves like a click.
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }
        
        /**
         * Order matters. The chains are serialized first, so a badly formed rule is reported
         * before any wizard opens. Then come the schema selection and the publish wizard, which
         * checks the new name among the datasets of the chosen type, and cancelling either returns
         * without publishing.
         */
        public void widgetSelected(SelectionEvent e) {
            List<RuleChain> data = simpleFilterEditor.getRuleChains();
            try {
                MappingDataset dataset = MappingSerializer.mappingFromChains(data);
                String selectedId = null;
                // The current mapping's type id preselects the schema in the wizard; it stays null
                // when no mapping dataset was chosen.
                if (mappingDataset != null) selectedId = mappingDataset.getTypeId();
                Object schema;
                schema = SimpleWizard.runWith(new SelectSchemaSimpleWizard("mapping", selectedId)); //$NON-NLS-1$
                if (SimpleWizard.wasCanceled(schema)) return;
                // The chosen schema's id becomes the new dataset's type before the publish wizard
                // sees it.
                dataset.setTypeId(((SchemaDescriptor) schema).getId());
                PublishDatasetWizard publishWizard = new PublishDatasetWizard(dataset);

                if (!UIUtils.runWizard(publishWizard)) return;
                Repository repos = publishWizard.getRepository();
                dataset.setFriendlyName(publishWizard.getNewName());
                publishDataset(repos, dataset);
            } catch (IllegalArgumentException e1) {
                ErrorMessage.showSimpleErrorDlg(MappingEditorView.this, Messages.getString("MappingEditorView.illegalRule"), //$NON-NLS-1$
                        Messages.getString("MappingEditorView.ruleNotFormedCorrectly") + e1.getLocalizedMessage()); //$NON-NLS-1$
            }
        }

    }

    /**
     * Publishing happens in a background job scheduled through TaskManager, so this returns before
     * the dataset is stored; a null dataset or a repository that is not a DatasetIngestor is only
     * logged.
     */
    private void publishDataset(Repository repos, Dataset resultsDataset) {
        if (resultsDataset == null){
            logger.error("Dataset is null -- could not be loaded for publishing");
            return;
        }
        if (repos instanceof DatasetIngestor){
            DatasetIngestor ingestor = (DatasetIngestor)repos; 
            PublishDatasetJob job = new PublishDatasetJob(resultsDataset, ingestor);
            TaskManager.getInstance().scheduleJob(job);
        }else{
            logger.error("repository must be a DatasetIngestor");
        }
    }
    
    public void setFocus() {
        
    }
    
    /**
     * StackLayout shows only its top control, and layout() is needed for the change to take
     * effect.
     */
    protected void setVisibleFilterEditor(){
        stack.topControl = simpleFilterEditor.getControl();
        mappingEditorComposite.layout();
    }

    /**
     * Every state save stores the memento through super and then hides this view on the active
     * page.
     */
    public void saveState(IMemento memento) {
       super.saveState(memento);
       IWorkbenchWindow window = this.getViewSite().getWorkbenchWindow();
       IWorkbenchPage page = window.getActivePage();
       page.hideView(this);
    }

    public void dispose() {
        // The toolkit is null when createPartControl never ran.
        if (toolkit != null) toolkit.dispose();
        super.dispose();
    }

    public FeatureDataset getInventoryDataset() {
        return inventoryDataset;
    }

    public FragilityDataset getFragilityDataset() {
        return fragilityDataset;
    }
    
    public MappingDataset getMappingDataset(){
        return mappingDataset;
    }

    /**
     * Hands the selected chain and the full chain list to the key editor.
     */
    public void setRulesetToEdit(RuleChain ruleChain, List<RuleChain> tree) {
        mappingKeyEditor.setKeyMapping(ruleChain, tree);
    }
}

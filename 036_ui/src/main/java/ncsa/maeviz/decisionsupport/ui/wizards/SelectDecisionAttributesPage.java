/*
 * Wizard page that lists every registered decision attribute by name in a checkbox table, all
 * checked at first, and reports the checked ones. The content provider asks createAttributeFields
 * for the sorted names, which also fills the name-to-type-id map that getAttributes reads back.
 * getAttributes and getSelectedAttributes need createControl to have run first, because the viewer
 * is created there.
 */
package ncsa.maeviz.decisionsupport.ui.wizards;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.types.StringMapParameter;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SelectDecisionAttributesPage extends HelpPage {

    private final Logger logger = Logger.getLogger(getClass());
    
    private Composite container;
    
    /**
     * Maps the decision variable name with its type id.
     */
    private Map<String, String> decisionAttributeMap = new HashMap<String, String>();
    
    private CheckboxTableViewer viewer;
    
    private static String HELP_CONTEXT_ID = "ncsa.maeviz.decisionsupport.ui.select_decision_attributes_page";

    public SelectDecisionAttributesPage(AbstractUIPlugin plugin, String name) {
        super(plugin, name);
        // Title and description are set here through init; the plugin-only constructor below does
        // not call it.
        init();
    }
    
    public SelectDecisionAttributesPage(AbstractUIPlugin plugin) {
        super(plugin);
    }
    
    public String getHelpContextId() {
        return HELP_CONTEXT_ID;
    }

    protected void init() {
        setDescription(Messages.getString("SelectDecisionAttributesPage.PageDescription"));
        setTitle(Messages.getString("SelectDecisionAttributesPage.PageTitle"));
    }

    public void createControl(Composite parent) {
        container = EclipseUtils.createFormishContainer(parent);
        viewer = EclipseUtils.createCheckList(container, new MyContentProvider(), new MyLabelProvider(), 
                        SWT.BORDER);
        // The container is passed only so the viewer has some input; the content provider ignores
        // it and builds the list itself.
        viewer.setInput(container);
        // Every attribute starts selected, so accepting the defaults selects all of them.
        viewer.setAllChecked(true);
        viewer.refresh();
        
        setControl(container);
    }
    
    /**
     * Returns the decision attributes selected by the user.
     * @return Map of the selected decision attribute names to their type ids.
     */
    public Map<String, String> getAttributes(){
        // Builds a new map on each call from the checked names, looking up each type id in the map
        // filled when the table was populated.
        Map<String, String> attributes = new HashMap<String, String>();
        Object[] checkedElements = viewer.getCheckedElements();
        for(Object element : checkedElements){
            String attribute = (String)element;
            String typeId = decisionAttributeMap.get(attribute);
            attributes.put(attribute, typeId);
        }
        return attributes;
    }
    
    public StringMapParameter getSelectedAttributes(){
        StringMapParameter param = new StringMapParameter(this.getAttributes());
        // Named selectedattributes; its map is the one built by getAttributes.
        param.setName("selectedattributes");
        return param;
    }
    
    
    protected void dialogModified() {
    }
    
    /**
     * Create an array with the Strings of the names for the fields of decision attributes 
     * that are to be selected by the user.
     */
    private String[] createAttributeFields(){
        
        // Each descriptor's name becomes a table row and is mapped to its id; if two descriptors
        // share a name, the row repeats and the map keeps the later id.
        BaseDescriptor[] decisionAttributesDiscriptors = BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.decisionsupport.decisionAttribute");
        String[] names = new String[decisionAttributesDiscriptors.length];
        int index = 0;
        for(BaseDescriptor descriptor : decisionAttributesDiscriptors){
            names[index++] = descriptor.getName();
            decisionAttributeMap.put(descriptor.getName(), descriptor.getId());
        }
        // Sorting uses natural String order, so uppercase names come before lowercase ones; the
        // map is unaffected because it is keyed by name.
        Arrays.sort(names);
        return names;
    }
    
    /**
     * Rows are the name strings themselves, so the label is the element cast back to String, with
     * no image.
     */
    private class MyLabelProvider implements ILabelProvider{

        public Image getImage(Object element) {
            return null;
        }

        public String getText(Object element) {
            String name = (String)element;
            return name;
        }

        public void addListener(ILabelProviderListener listener) {
            
        }

        public void dispose() {
            
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
            
        }
        
    }

    
    private class MyContentProvider implements IStructuredContentProvider{

        /**
         * Called when the viewer loads its input; each call re-reads the descriptors and refreshes
         * the name map, ignoring the input element.
         */
        public Object[] getElements(Object inputElement) {
            return createAttributeFields();
        }

        public void dispose() {
            
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            
        }
        
    }
    
}

/*
 * Builds a form for a parameter node whose value is a list of inputs. The form has a status label,
 * an item list field tied to the node's actualValue, an instruction label, and search and create
 * hyperlinks. build stores the node and parent builder, creates the widgets, and then calls
 * customizeForm. customizeForm sets the title, shows the create link only when some analysis
 * produces the node's types, and words the labels by whether the value is a list and how long it
 * is. update reruns customizeForm, so labels track later changes.
 */
package ncsa.analysis.ui.builders;

import java.util.List;
import java.util.Observable;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.analysis.ui.providers.AnalysisInputLabelProvider;
import ncsa.eclipse.core.forms.fields.ItemListFormField;
import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class MultiDatasetParamNodeBuilder implements IParameterNodeBuilder {
    
    private final Logger logger = Logger.getLogger(this.getClass()); 

    private Label statusLabel;
    private Label instructionLabel;
    private Hyperlink searchLink;
    private Hyperlink createLink;
    private ScrolledForm form;
    private ParameterNode parameterNode;
    private GraphNodeDetailsBuilder parentBuilder;

    private ItemListFormField inputListField;
    
    /**
     * build must have run first, because customizeForm uses the form, labels and link that build
     * creates.
     */
    public void update(Observable arg0, Object arg1) {

        customizeForm();
    
    }
    
    

    /**
     * The fields are set before buildBasicForm, which reads parameterNode and passes parentBuilder
     * to the create listener.
     */
    public void build(Composite parent, ParameterNode parameterNode, GraphNodeDetailsBuilder parentBuilder){
        this.parameterNode = parameterNode;
        this.parentBuilder = parentBuilder;
        
        buildBasicForm(parent);
        
        customizeForm();
    }
       

    private void buildBasicForm(Composite parent){
        
        // Display.getCurrent returns the calling thread's display, so build is meant to run on the
        // UI thread.
        final FormToolkit toolkit = new FormToolkit(Display.getCurrent());

        IManagedForm mForm = FormUtils.createGriddedCustomManagedForm(toolkit, parent,3,2);
        
        this.form = mForm.getForm();
        // The toolkit lives exactly as long as the form.
        this.form.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e) {
                toolkit.dispose();
            }
        });
        
        // This heading is a placeholder; customizeForm replaces it with the node's friendly name.
        this.form.setText(Messages.getString("ParameterNodeChoicesBuilder.mainSection"));
        Composite body = this.form.getBody();
        
        // The width hint of 250 makes long status text wrap instead of widening the column.
        this.statusLabel = FormUtils.createLabel(toolkit, body, Messages.getString("ParameterNodeChoicesBuilder.noneSelected"), SWT.WRAP, 1);
        ((GridData) statusLabel.getLayoutData()).widthHint = 250;
        
        this.inputListField = new ItemListFormField();
        inputListField.setForm(mForm);
        inputListField.setRowSpan(9);
        inputListField.setColSpan(1);
        inputListField.setStandardButtons(2);
        inputListField.setCreateOwnContainer(true);
        inputListField.build(body);
        // The field is seeded with the node's existing value before the label provider, binding
        // and listener are attached.
        inputListField.setCurrentValue(parameterNode.getActualValue());
        inputListField.setLabelProvider(new AnalysisInputLabelProvider());
        
        inputListField.bindTo(parameterNode, "actualValue");
        parameterNode.setBound(true);
        
        // Each edit in the list field copies the field's current value back into the node's
        // actualValue.
        inputListField.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent arg0) {
                parameterNode.setActualValue(inputListField.getCurrentValue());
            }
        });
        
        this.instructionLabel = FormUtils.createLabel(toolkit, body, Messages.getString("ParameterNodeChoicesBuilder.instructions1"), SWT.WRAP, 1);
        ((GridData) instructionLabel.getLayoutData()).widthHint = 250;
        
        searchLink = FormUtils.createHyperlink(toolkit, body, Messages.getString("ParameterNodeChoicesBuilder.search"), Activator.getImage("search.gif"), null, 1);
        
        createLink = FormUtils.createHyperlink(toolkit, body, Messages.getString("ParameterNodeChoicesBuilder.createNew"), Activator.getImage("cog.png"), null, 1);
        
        // The search listener receives both labels, so it can change their text.
        SearchHyperlinkListener searchListener = new SearchHyperlinkListener(parameterNode, this.form.getShell(),this.instructionLabel,statusLabel,false);
        searchLink.addHyperlinkListener(searchListener);

        // The create listener receives this builder and the parent builder along with the shell.
        CreateSelectionListener createListener = new CreateSelectionListener(parameterNode, this, parentBuilder, form.getShell());
        createLink.addHyperlinkListener(createListener);

    }
    
    private void customizeForm(){
        
        String friendlyName = this.parameterNode.getDescription().getFriendlyName();
        
        form.setText(friendlyName);
        
        // When the description has no types, the create link's visibility is left as it was.
        List types = this.parameterNode.getDescription().getTypes();
        
        if(types != null){
            
            List producingAnalyses = AnalysisManager.getInstance().findAnalysesByProducedType(types);
            
            // For example, two producing analyses make the link visible; an empty result hides it.
            if(producingAnalyses.size() > 0){
                this.createLink.setVisible(true);
            }else{
                this.createLink.setVisible(false);
            }
            
        }
        
        Object actualValue = this.parameterNode.getActualValue();
        // Example: a list of 3 gives the currentlyUsing text, then "3", a space and the plural
        // datasets text. A list of 1 uses the singular dataset text.
        if (actualValue != null && actualValue instanceof List) {
    
            List analysisInputs = (List)actualValue;
            
            String datasetsSt = Messages.getString("MultiParameterNodeChoicesBuilder.datasets");
            if(analysisInputs.size() == 1){
                datasetsSt = Messages.getString("MultiParameterNodeChoicesBuilder.dataset");
            }
            
            statusLabel.setText(Messages.getString("MultiParameterNodeChoicesBuilder.currentlyUsing")+analysisInputs.size()+" "+datasetsSt);
            instructionLabel.setText(Messages.getString("MultiParameterNodeChoicesBuilder.instructions2")+friendlyName+Messages.getString("ParameterNodeChoicesBuilder.choices1"));
            
        }else{
            // A null or non-list value falls back to the overview and generic instruction texts,
            // with the friendly name embedded.
            statusLabel.setText(Messages.getString("MultiParameterNodeChoicesBuilder.multiOverview"));
            instructionLabel.setText(Messages.getString("ParameterNodeChoicesBuilder.instructions3")+friendlyName+Messages.getString("ParameterNodeChoicesBuilder.instructions4"));
        }
        
    }    
    
    
}

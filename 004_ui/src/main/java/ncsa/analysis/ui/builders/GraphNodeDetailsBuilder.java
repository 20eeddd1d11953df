/*
 * Builds a white panel whose StackLayout holds four children (a message panel, an analysis
 * description panel, a parameter panel and a blank panel) and shows exactly one of them at a time
 * through setVisibleComponent. build must run before anything else, because it creates the widgets
 * and builders that the other methods use. A listener on the view's selection provider passes the
 * first element of each non-empty selection to updateViewWith. That method picks the analysis
 * panel or the parameter panel by the element's type and skips re-selection of the node already
 * shown. refresh forgets the shown nodes so that the last selection is built again.
 */
package ncsa.analysis.ui.builders;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.eclipse.core.controlbuilders.AbstractControlBuilder;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class GraphNodeDetailsBuilder extends AbstractControlBuilder{

    /**
     * Used only by the selection listener, which logs any RuntimeException from a selection change
     * instead of letting it propagate.
     */
    private final Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Only used in build to reach the site's selection provider.
     */
    private IViewPart view;
    private Composite container;
    /**
     * All four panels are children of container; this layout's topControl decides which one is
     * visible.
     */
    private StackLayout stack;

    private Composite tabContainer;

    private Composite paramPanel;
    
    /** Keeps track of last selected node */
    private AnalysisNode selectedNode = null;
    /**
     * This field and selectedNode are never both set: updateViewWith clears one when it sets the
     * other, so going back to an earlier node of the other type rebuilds its panel.
     */
    private ParameterNode selectedParameterNode = null;

    private ParameterNodeChoicesBuilder paramBuilder;

    private Label message;
    private Composite messagePanel;
    private Composite blankWhite;

    /**
     * Only stores the view; no widgets exist until build is called.
     */
    public GraphNodeDetailsBuilder(IViewPart view) {
        this.view = view;
    }
    
    @Override
    public Composite build(Composite parent) {
        container = new Composite(parent,SWT.NONE);
        container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        container.setLayoutData(data);
        // Margins are zeroed after the layout is installed; the panel then fills the whole
        // container.
        stack = new StackLayout();
        container.setLayout(stack);
        stack.marginHeight = 0;
        stack.marginWidth = 0;
        
        //define our basic fonts
        FormUtils.createBoldFont();

        // The message panel must be created before any setMessage call, since it assigns the
        // message label.
        messagePanel = createMessagePanel(container);
        tabContainer = createAnalysisPanelTabs(container);
        paramPanel = createParamPanel(container);
        blankWhite = FormUtils.createBlankPanel(container);

        // Blank until the first selection arrives.
        setVisibleComponent(blankWhite);
        
        view.getSite().getSelectionProvider().addSelectionChangedListener(new MySelectionChangedListener());
               
        return container;
    }
    
    /**
     * Calling layout is what makes a new topControl appear; changing the field alone does not
     * redraw the stack.
     */
    protected void setVisibleComponent(Composite topControl){
        stack.topControl = topControl;
        container.layout();
    }
    
    private Composite createMessagePanel(Composite parent){
        Composite messageComposite = new Composite(parent, SWT.NONE);
        GridData data = new GridData();
        data.horizontalAlignment =  SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        messageComposite.setLayoutData(data);
        GridLayout layout = new GridLayout();
        messageComposite.setLayout(layout);
        
        message = EclipseUtils.createFillingLabel(messageComposite, Messages.getString("GraphNodeDetailsBuilder.noithingSelected"), SWT.CENTER, 2);
        
        // Each panel gets its own toolkit, which is disposed together with that panel.
        final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        toolkit.adapt(messageComposite);
        toolkit.adapt(message, false, false);
        messageComposite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                toolkit.dispose();
            }
        });
        
        return messageComposite;
    }

    private Composite createParamPanel(Composite parent){
        // The builder's initial composite becomes paramPanel; handleNewSelectedParameterNode later
        // replaces it with whatever setSelectedNode returns.
        paramBuilder = new ParameterNodeChoicesBuilder(this, parent);
        return paramBuilder.build();
    }
    
    
    /** The main panel */
    private FormToolkit analysisPanelToolkit;
    private AnalysisDescriptionBuilder analysisBuilder;
    private Object lastSelected;
    
    /**
     * The toolkit is kept in a field so the dispose listener can release it when the analysis
     * panel goes away.
     */
    private Composite createAnalysisPanelTabs(Composite parent){
        //Main tab
        analysisPanelToolkit = new FormToolkit(parent.getDisplay());
        analysisBuilder = new AnalysisDescriptionBuilder(this, analysisPanelToolkit);
        Composite panel = analysisBuilder.build(parent);
        panel.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                analysisPanelToolkit.dispose();
            }
        });
        return panel;
    }
    
    

    /**
     * lastSelected is stored even for objects of other types, so refresh can replay it. Example:
     * select AnalysisNode A (panel built), select A again (nothing happens), select ParameterNode
     * P (A is forgotten), select A (panel rebuilt).
     */
    public void updateViewWith(Object lastSelected) {
        this.lastSelected = lastSelected;
        
        if (lastSelected instanceof AnalysisNode) {
            AnalysisNode activeNode = (AnalysisNode)lastSelected;
            // This is an identity check, so an equal but distinct node object still triggers a
            // rebuild.
            if(activeNode == selectedNode){
                //activeNode is the same don't update.
                return;
            }
            selectedNode = activeNode;
            selectedParameterNode = null;
            handleNewSelectedNode();
        }
        if(lastSelected instanceof ParameterNode){
            ParameterNode parameterNode = (ParameterNode)lastSelected;
            if(parameterNode == selectedParameterNode){
                //selected node is the same don't update.
                return;
            }
            selectedParameterNode = parameterNode;
            selectedNode = null;
            handleNewSelectedParameterNode();
        }
    }
    
    /**
     * The blank panel, then the "building" message, are shown before the builder processes the
     * node. If isValid is false, the message panel stays on top with the no-inputs text.
     */
    private void handleNewSelectedNode() {
        setVisibleComponent(blankWhite);

        setMessage(Messages.getString("GraphNodeDetailsBuilder.buildingPage"), true);
        analysisBuilder.setSelectedNode(selectedNode);

        if (analysisBuilder.isValid()) {
            setVisibleComponent(tabContainer);
        } else {
            setMessage(Messages.getString("GraphNodeDetailsBuilder.noInputs"), true);
        }
    }
    
    private void handleNewSelectedParameterNode(){
        setVisibleComponent(blankWhite);
        
        // The returned composite may differ from the previous paramPanel, so the field is
        // reassigned before it is shown.
        paramPanel = paramBuilder.setSelectedNode(selectedParameterNode);
        setVisibleComponent(paramPanel);
        
    }

    /**
     * Just sets the message the user will see
     * 
     * @param text
     *            The text of the message.
     * @param show
     *            Tells weither or not to show it immediately.
     * 
     */
    protected void setMessage(String text, boolean show) {
        // The text is updated even when show is false, so the message panel is current whenever it
        // is next raised.
        message.setText(text);
        if (show) {
            setVisibleComponent(messagePanel);
        }
    }
    
    private class MySelectionChangedListener implements ISelectionChangedListener{


        public void selectionChanged(SelectionChangedEvent event) {

            try {
                ISelection sel = event.getSelection();

                // An empty selection leaves whatever panel is showing unchanged.
                if (sel.isEmpty()) {
                    return;
                }

                // Only the first element of a multi-selection is used. A selection that is not an
                // IStructuredSelection causes a ClassCastException, which is caught and logged
                // below.
                Object node = ((IStructuredSelection) sel).getFirstElement();

                updateViewWith(node);
            } catch (RuntimeException e) {
                logger.error("Can not change selection",e); //$NON-NLS-1$
            }
            
        }
    }

    /**
     * Clearing both remembered nodes defeats the identity checks in updateViewWith, so the same
     * object is rebuilt. If nothing has been selected yet, lastSelected is null and nothing
     * changes.
     */
    public void refresh() {
        selectedNode = null;
        selectedParameterNode = null;
        
        updateViewWith(lastSelected);
    }
    
    
}

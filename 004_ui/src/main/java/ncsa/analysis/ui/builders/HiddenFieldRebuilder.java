package ncsa.analysis.ui.builders;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.eclipse.core.forms.fields.InputFormGroup;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * This class listens for changes in dependancy nodes and shows/hides form
 * fields dynamically.
 * 
 */
public class HiddenFieldRebuilder implements Observer {

	private final Logger logger = Logger.getLogger(this.getClass());
	
	/** Field that can be hidden based on another's value */
    private ParameterNode dependantNode;
    
    /** dependancy node */
    private ParameterNode dependancyNode;
    
    /** dependancy analysis */
    private AnalysisNode dependantAnalysis;

    /** The form group that the dependant field will show in */
    private InputFormGroup formGroup;
    
    /** The values the dependantNode must have for this field to appear. */
    private List<Object> showValues = new LinkedList<Object>();

    /** The other dependancy nodes, each with the value it must also have for this field to appear. */
    private Map<ParameterNode, Object> otherShowValues = new HashMap<ParameterNode, Object>();

    /** Are we showing the node? */
    private boolean isShowing = true;

    /** Stores control bounds to back out of show when */
    private Map<Control, Rectangle> cacheBounds = new HashMap<Control, Rectangle>();

    /** Stores control layout data to back out of show when */
    private Map<Control, Object> cacheLayout = new HashMap<Control, Object>();
    
    /**
     * Observes dependancy node if need be for show value changes
     * 
     * @param dependantNode field that can be hidden based on another's value
     */
    public HiddenFieldRebuilder(ParameterNode dependantNode, InputFormGroup formGroup) {
        this.dependantNode = dependantNode;
        this.formGroup = formGroup;
        // This must come first, because it sets dependancyNode, which resetAnalysisDependancy and
        // update read.
        setShowValuesFromNodeDescription();

        
        resetAnalysisDependancy();
        // isShowing starts true, so this call only acts when the field has to start hidden.
        this.update(null, null);
    }
    
    /**
     * Store values that the dependant node must have for this field to appear.
     * @param values values
     */
    public void setShowValues(List<Object> values){
        this.showValues.clear();
        this.showValues.addAll(values);
    }
    
    /**
     * Listen to the analysis if need be.
     */
    private void resetAnalysisDependancy(){
        //remove old observer
        if(dependantAnalysis != null ){
            dependantAnalysis.deleteObserver(this);
        }
        
        Object actualValue = dependancyNode.getActualValue();
        
        // When the dependency's value is an AnalysisNode, changes to that analysis also re-run
        // update.
        if(actualValue instanceof AnalysisNode){
            dependantAnalysis = (AnalysisNode) actualValue;
            
            //add new observer
            dependantAnalysis.addObserver(this);
        }
    }

    /**
     * On dependancy node update determine if this field should show or not.
     * @param arg0 The observable
     * @param arg1 The object
     */
    public void update(Observable arg0, Object arg1) {
        if(arg0 == dependancyNode){
            resetAnalysisDependancy();
        }
        Object actualValue = dependancyNode.getActualValue();
        boolean show = false;
        
        //test straight actual value
        if(showValues.contains(actualValue)){ 
            show = true;
        }
        
        //test actual value as a string
        if(actualValue != null && showValues.contains(actualValue.toString())){ 
            show = true;
        }
        
        //every other dependancy node must have its value as well
        for(ParameterNode otherNode : otherShowValues.keySet()){
            Object otherValue = otherNode.getActualValue();
            if(otherValue == null || !otherShowValues.get(otherNode).equals(otherValue.toString())){
                show = false;
            }
        }
        
        // Only a change of state triggers UI work.
        if(!isShowing && show){
            isShowing = true;
            setVisibility(true);
        }else if(!show && isShowing){
            isShowing = false;
            setVisibility(false);
        }
    }
    
    /**
     * Set the visibility of the dependant field.
     * @param visibility flag to set visibility
     */
    private void setVisibility(final boolean visibility){
    	
        // The work is posted to the UI thread, so observer calls from any thread touch widgets
        // only there.
        Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				
				// All controls the form group holds for this field's key are hidden or shown
				// together.
				List<Control> allControls = formGroup.getInputField(dependantNode.getDescription().getKey()).getAllControls();
				
				Control lastControl = null;
				
				for(Control control : allControls){
                    
                    // A disposed control means the form is gone. The observers are removed and the
                    // remaining controls are left untouched.
                    if(control.isDisposed()){
                        widgetDisposed();
                        return;
                    }
                    
                    if(visibility){
                        restoreControl(control);
                    }else{
                        hideControl(control);
                    }
                    
                    lastControl = control;
					
				}
				
				
				
				
				// The layout is redone three levels above the last control, which assumes the
				// controls share that ancestor.
				Composite mainComposite = lastControl.getParent();
				
				Composite panelComposite = mainComposite.getParent();
				
				Composite formComposite = panelComposite.getParent();
				
				formComposite.layout();
				
				formComposite.redraw();
				
			}
		});
    }
    
    /**
     * Set the control back to how it was before it was hidden.
     * @param control Control to render visible
     */
    private void restoreControl(Control control){
        Rectangle rectangle = cacheBounds.get(control);
        Object layout = cacheLayout.get(control);
        if(rectangle == null){
            logger.error("Could not restore control's layout");
        }else{
            control.setBounds(rectangle);
            control.setLayoutData(layout);
            
            //need to at a minimum redraw the parent composite, but this doesn't seem to fix the issue where
            //when restored, the associated libaryFormField doesn't width properly!
            control.getParent().layout();
            
            control.setVisible(true);
            
            // The node is marked showing only when the cached layout was found.
            dependantNode.setShowing(true);
        }
    }
    
    /**
     * Hide the control.
     * @param control Control to hide
     */
    private void hideControl(Control control){
        // Bounds and layout data are cached before being replaced, so restoreControl can put them
        // back.
        Rectangle bounds = control.getBounds();
        cacheBounds.put(control, bounds);
        cacheLayout.put(control, control.getLayoutData());
        GridData layoutData = (GridData) control.getLayoutData();
        control.setVisible(false);
        // A zero size and the zero hints below collapse the cell. The original span (1 without
        // layout data) keeps the other columns aligned.
        control.setBounds(bounds.x, bounds.y, 0, 0);
        control.getParent().layout();
        
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = false;
        data.grabExcessVerticalSpace = false;
        data.heightHint = 0;
        data.widthHint = 0;
        data.minimumHeight = 0;
        data.minimumWidth = 0;
        data.horizontalSpan = layoutData != null ? layoutData.horizontalSpan : 1;
        
        control.setLayoutData(data);    
        
        dependantNode.setShowing(false);
    }
    
    /**
     * Layouts and observers are invalid. remove any observers we set.
     */
    public void widgetDisposed(){
        dependancyNode.deleteObserver(this);
        for(ParameterNode otherNode : otherShowValues.keySet()){
            otherNode.deleteObserver(this);
        }
        if(dependantAnalysis != null){
            dependantAnalysis.deleteObserver(this);
        }
    }
    
    //------------- HELPERS --------------
    
    private void setShowValuesFromNodeDescription() {
        // Each key names a parameter of the same analysis that must have its mapped value. The
        // first is the dependancy node; the others are observed and checked as well.
        Map showValues = this.dependantNode.getDescription().getShowValues();
        Set<String> keySet = showValues.keySet();

        for (String key : keySet) {
            ParameterNode node = this.dependantNode.getAnalysisNode().getParameter(key);
            if (this.dependancyNode == null) {
                this.dependancyNode = node;
                this.showValues.add(showValues.get(key));
            } else {
                this.otherShowValues.put(node, showValues.get(key));
                node.addObserver(this);
            }
        }
        
        //add listener
        dependancyNode.addObserver(this);
    }

}

package ncsa.analysis.ui.builders;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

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
public class GroupShowWhenRebuilder implements Observer {

    private final Logger logger = Logger.getLogger(this.getClass());

    /** Observed section */
    private Composite sectionComposite;

    /** dependancy node */
    private ParameterNode dependancyNode;

    /** dependancy analysis */
    private AnalysisNode dependantAnalysis;

    /** The values the dependantNode must have for this field to appear. */
    private List<Object> showValues = new LinkedList<Object>();

    /** Are we showing the node? */
    private boolean isShowing = true;

    /** Stores control bounds to back out of show when */
    private Map<Control, Rectangle> cacheBounds = new HashMap<Control, Rectangle>();

    /** Stores control layout data to back out of show when */
    private Map<Control, Object> cacheLayout = new HashMap<Control, Object>();

    private AnalysisNode analysisNode;

    private Map<String, String> dependencyMap;

    private InputFormGroup inputFormGroup;

    /**
     * This is set when the "value" entry of the dependency map starts with "!".
     */
    private boolean negate = false;

    /**
     * Observes dependancy node if need be for show value changes
     * 
     * @param composite
     *            to show
     * @param analysisNode
     *            analysis node
     * @param dependencyMap
     *            Map that controls dependancy rules
     */
    public GroupShowWhenRebuilder(Composite composite, InputFormGroup inputFormGroup, AnalysisNode analysisNode,
            Map<String, String> dependencyMap) {
        this.inputFormGroup = inputFormGroup;
        // The section that is hidden and shown is the parent of the composite passed in, not the
        // composite itself.
        this.sectionComposite = composite.getParent();
        this.analysisNode = analysisNode;
        this.dependencyMap = dependencyMap;

        // This must run first, because resetAnalysisDependancy and update both read
        // dependancyNode.
        setupDependency();

        resetAnalysisDependancy();
        // isShowing starts true, so this first call only changes the UI when the group has to
        // start hidden.
        this.update(null, null);
    }

    /**
     * Store values that the dependant node must have for this field to appear.
     * 
     * @param values
     *            values
     */
    public void setShowValues(List<Object> values) {
        this.showValues.clear();
        this.showValues.addAll(values);
    }

    /**
     * Listen to the analysis if need be.
     */
    private void resetAnalysisDependancy() {
        // remove old observer
        if (dependantAnalysis != null) {
            dependantAnalysis.deleteObserver(this);
        }

        // When the dependency's value is an AnalysisNode, changes to that analysis also re-run
        // update.
        Object actualValue = dependancyNode.getActualValue();

        if (actualValue instanceof AnalysisNode) {
            dependantAnalysis = (AnalysisNode) actualValue;

            // add new observer
            dependantAnalysis.addObserver(this);
        }
    }

    /**
     * On dependancy node update determine if this field should show or not.
     * 
     * @param arg0
     *            The observeable
     * @param arg1
     *            The object
     */
    public void update(Observable arg0, Object arg1) {
        if (arg0 == dependancyNode) {
            resetAnalysisDependancy();
        }
        Object actualValue = dependancyNode.getActualValue();
        boolean show = false;

        // test straight actual value
        if (this.showValues.contains(actualValue)
                || (actualValue != null && this.showValues.contains(actualValue.toString()))) {
            show = true;
        }

        // Example: with "!Yes" in the map, the group shows for every actual value except "Yes".
        if (this.negate) {
            show = !show;
        }

        // Only a change of state triggers UI work; repeating the current state does nothing.
        if (!this.isShowing && show) {
            this.isShowing = true;
            setVisibility(true);
        } else if (!show && this.isShowing) {
            this.isShowing = false;
            setVisibility(false);
        }
    }

    /**
     * Set the visibility of the composite.
     * 
     * @param visibility
     *            flag to set visibility
     */
    private void setVisibility(final boolean visibility) {
        // The work is posted to the UI thread, so observer calls from any thread touch widgets
        // only there.
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {

                // The section can be disposed before the runnable runs. In that case the observers
                // are removed and no widget is touched.
                if (sectionComposite.isDisposed()) {
                    widgetDisposed();
                    return;
                }
                
                if (visibility) {
                    restoreControl(sectionComposite);
                } else {
                    hideControl(sectionComposite);
                }

                // go back up the composite hierarchy 3 levels and
                // lay them out as needed
                Composite compositeBelow = sectionComposite.getParent();
                compositeBelow.layout();
                compositeBelow.redraw();

                Composite compositeBuried = compositeBelow.getParent();
                compositeBuried.layout();
                compositeBuried.redraw();

                // step up one more level to lay it out
                Composite compositeBuriedDeeper = compositeBuried.getParent();
                compositeBuriedDeeper.layout();
                compositeBuriedDeeper.redraw();

                // cascape column width changes down, in case they are out of
                // whack by removing the field group search button
                inputFormGroup.validate();
            }
        });
    }

    /**
     * Set the control back to how it was before it was hidden.
     * 
     * @param control
     *            Control to render visible
     */
    private void restoreControl(Control control) {
        // Both caches are filled only by hideControl. Restoring a control that was never hidden
        // logs an error and leaves the control as it is.
        Rectangle rectangle = this.cacheBounds.get(control);
        Object layout = this.cacheLayout.get(control);
        if (rectangle == null || layout == null) {
            this.logger.error("Could not restore control's layout");
        } else {
            control.setBounds(rectangle);
            control.setLayoutData(layout);

            // need to at a minimum redraw the parent composite, but this
            // doesn't seem to fix the issue where when restored, the
            // associated libaryFormField doesn't width properly!
            control.getParent().layout();

            control.setVisible(true);
        }
        
        // The group-showing flags are set even when the layout could not be restored.
        List<ParameterNode> parameterNodeInGroup = this.analysisNode.getParameterNodesInGroup(this.dependencyMap.get("group"));
        for(ParameterNode groupNode : parameterNodeInGroup){
            groupNode.setGroupShowing(true);
        }
    }

    /**
     * Hide the control.
     * 
     * @param control
     *            Control to hide
     */
    private void hideControl(Control control) {
        // Bounds and layout data are cached before being replaced, so restoreControl can put them
        // back.
        Rectangle bounds = control.getBounds();
        this.cacheBounds.put(control, bounds);
        this.cacheLayout.put(control, control.getLayoutData());
        // The cast assumes the control's parent uses a GridLayout.
        GridData layoutData = (GridData) control.getLayoutData();
        control.setVisible(false);
        // A zero size, together with the zero hints below, collapses the cell so the hidden group
        // keeps no space.
        control.setBounds(bounds.x, bounds.y, 0, 0);
        control.getParent().layout();

        GridData data = new GridData();
        data.grabExcessHorizontalSpace = false;
        data.grabExcessVerticalSpace = false;
        data.heightHint = 0;
        data.widthHint = 0;
        data.minimumHeight = 0;
        data.minimumWidth = 0;
        // Keeping the original span keeps the following cells in their grid columns.
        data.horizontalSpan = layoutData.horizontalSpan;

        control.setLayoutData(data);
        
        List<ParameterNode> parameterNodeInGroup = this.analysisNode.getParameterNodesInGroup(this.dependencyMap.get("group"));
        for(ParameterNode groupNode : parameterNodeInGroup){
            groupNode.setGroupShowing(false);
        }
    }

    /**
     * Layouts and observers are invalid. remove any observers we set.
     */
    public void widgetDisposed() {
        dependancyNode.deleteObserver(this);
        if (dependantAnalysis != null) {
            dependantAnalysis.deleteObserver(this);
        }
    }

    // ------------- HELPERS --------------

    private void setupDependency() {
        // "node" names the watched parameter, and "value" names the value that shows the group.
        this.dependancyNode = this.analysisNode.getParameter(this.dependencyMap.get("node"));
        String value = this.dependencyMap.get("value");
        if (value.startsWith("!")) {
            this.negate = true;
            // startsWith guarantees the first "!" is the leading one, so only that character is
            // removed.
            value = value.replaceFirst("!", "");
        }
        this.showValues.add(value);
                
        // add listener
        dependancyNode.addObserver(this);
    }
}

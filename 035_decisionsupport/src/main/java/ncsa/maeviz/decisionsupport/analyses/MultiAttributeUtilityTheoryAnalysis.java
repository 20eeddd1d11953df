/*
 * Runs a multi-attribute utility theory decision analysis through a DecisionAnalysisTask.
 * initialize converts the numeric string parameters in the inherited map into numbers in place. It
 * then copies them, along with the risk attitude and other settings, into the task and selects
 * decision method 1. execute runs the task and getResults returns its datasets. The task is
 * configured only in initialize, so that call must come before execute.
 */
package ncsa.maeviz.decisionsupport.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AttributeParameter;
import ncsa.maeviz.decisionsupport.tasks.DecisionAnalysisTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Analysis Component that implements Multi-Attribute Utility Theory (MAUT)
 * 
 */
public class MultiAttributeUtilityTheoryAnalysis extends Analysis {

    // The Logger class.
    private final Logger logger = Logger.getLogger(this.getClass());

    public static final String ID = MultiAttributeUtilityTheoryAnalysis.class.getName();

    private DecisionAnalysisTask task;

    public MultiAttributeUtilityTheoryAnalysis() {

        task = new DecisionAnalysisTask();
    }

    public void execute(IProgressMonitor monitor) {

        try {

            task.execute(monitor);

        } catch (TaskException taskEx) {

            // A TaskException is logged and passed on to the caller, so a failed run is not
            // mistaken for a successful one.
            logger.error(taskEx);
            throw new RuntimeException(taskEx);
        }
    }

    public Map<String, Dataset> getResults() {

        return task.getResults();
    }

    public void initialize(IProgressMonitor monitor) {

        // Progress starts before any parsing, and fifteen worked(10) calls below fill the 150
        // units.
        monitor.beginTask(Messages.getString("Analysis.Initializing"), 150);

        // Parsing needs the entry still in string form, and the next line overwrites that entry's
        // value with the double.
        double timeHorizon = Double.parseDouble((String) map.get("timehorizon").getActualValue());

        ((AttributeParameter) map.get("timehorizon")).setActualValue(timeHorizon);

        double discountRate = Double.parseDouble((String) map.get("discountrate").getActualValue());

        ((AttributeParameter) map.get("discountrate")).setActualValue(discountRate);

        double timeMultiplier = Double.parseDouble((String) map.get("timemultiplier").getActualValue());

        ((AttributeParameter) map.get("timemultiplier")).setActualValue(timeMultiplier);

        double regionMultiplier = Double.parseDouble((String) map.get("regionmultiplier").getActualValue());

        ((AttributeParameter) map.get("regionmultiplier")).setActualValue(regionMultiplier);

        // For example "500" becomes the boxed Integer 500, which matches the Integer cast before
        // setNumberSimulations.
        int numSimulations = Integer.parseInt((String) map.get("numsimulations").getActualValue());

        ((AttributeParameter) map.get("numsimulations")).setActualValue(numSimulations);

        task.setTimeOfEvent((String) map.get("timeofevent").getActualValue());

        monitor.worked(10);

        // The Double cast relies on the in-place conversion done above.
        task.setTimeHorizon((Double) map.get("timehorizon").getActualValue());

        monitor.worked(10);

        task.setDiscountRate((Double) map.get("discountrate").getActualValue());

        monitor.worked(10);

        task.setTimeMultiplier((Double) map.get("timemultiplier").getActualValue());

        monitor.worked(10);

        task.setRegionMultiplier((Double) map.get("regionmultiplier").getActualValue());

        monitor.worked(10);

        // Three steps in a row advance progress without configuring the task.
        monitor.worked(10);

        monitor.worked(10);

        monitor.worked(10);

        task.setResultName((String) map.get("resultName").getActualValue());

        monitor.worked(10);

        task.setBuildingDamage((Dataset[]) map.get("buildingDamage").getActualValue());

        monitor.worked(10);

        task.setNumberSimulations((Integer) map.get("numsimulations").getActualValue());

        monitor.worked(10);

        // Unlike the equivalent cost analysis, this one also sets a risk attitude, which is passed
        // as a string.
        task.setRiskAttitude((String) map.get("riskattitude").getActualValue());

        monitor.worked(10);

        // The full map, with its converted values, goes to the task as well.
        task.setParameters(this.map);

        monitor.worked(10);

        task.setOutputSimulationTable((String) map.get("outputallsimulations").getActualValue());

        monitor.worked(10);

        // decision method 1: multi-attribute utility theory
        task.setDecisionMethod(1);

        // The last step completes the 150 units.
        monitor.worked(10);
    }
}

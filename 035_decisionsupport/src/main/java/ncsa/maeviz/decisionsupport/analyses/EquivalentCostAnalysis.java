/*
 * Runs an equivalent cost decision analysis by handing the work to a DecisionAnalysisTask.
 * initialize turns the string parameters in the inherited map into numbers, stores them back in
 * the map and copies each one into the task, choosing decision method 0. execute then runs the
 * task, and getResults returns whatever datasets it produced. The task is configured only in
 * initialize, so that call has to come before execute.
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
 * Analysis Component that implements Equivalent cost analysis
 * 
 */
public class EquivalentCostAnalysis extends Analysis {

    // The Logger class.
    private final Logger logger = Logger.getLogger(this.getClass());

    /**
     * The fully qualified class name serves as this analysis's identifier.
     */
    public static final String ID = EquivalentCostAnalysis.class.getName();

    private DecisionAnalysisTask task;

    public EquivalentCostAnalysis() {

        // One task per analysis instance: initialize configures it, execute runs it and getResults
        // reads from it.
        task = new DecisionAnalysisTask();
    }

    public void execute(IProgressMonitor monitor) {

        try {

            task.execute(monitor);

        } catch (TaskException taskEx) {

            // A TaskException is logged and rethrown, so a failed run is not reported as a success.
            logger.error(taskEx);
            throw new RuntimeException(taskEx);
        }
    }

    public Map<String, Dataset> getResults() {

        return task.getResults();
    }

    public void initialize(IProgressMonitor monitor) {

        // The entry must still hold its string form here, and Double.parseDouble throws
        // NumberFormatException for text that is not a number.
        double timeHorizon = Double.parseDouble((String) map.get("timehorizon").getActualValue());

        AttributeParameter timeHorizonAttribute = new AttributeParameter(timeHorizon);

        timeHorizonAttribute.setName("timehorizon");

        // The string entry is replaced by one holding the parsed double, which the Double cast
        // before setTimeHorizon further down reads back.
        map.put("timehorizon", timeHorizonAttribute);

        double discountRate = Double.parseDouble((String) map.get("discountrate").getActualValue());

        AttributeParameter disccountRateAttribute = new AttributeParameter(discountRate);

        disccountRateAttribute.setName("discountrate");

        map.put("discountrate", disccountRateAttribute);

        double timeMultiplier = Double.parseDouble((String) map.get("timemultiplier").getActualValue());

        AttributeParameter timeMultiplierAttribute = new AttributeParameter(timeMultiplier);

        timeMultiplierAttribute.setName("timemultiplier");

        map.put("timemultiplier", timeMultiplierAttribute);

        double regionMultiplier = Double.parseDouble((String) map.get("regionmultiplier").getActualValue());

        AttributeParameter regionMultiplierAttribute = new AttributeParameter(regionMultiplier);

        regionMultiplierAttribute.setName("regionmultiplier");

        map.put("regionmultiplier", regionMultiplierAttribute);

        // Unlike the doubles, this entry is updated in place, so "500" becomes the boxed Integer
        // 500 that setNumberSimulations reads later.
        int numSimulations = Integer.parseInt((String) map.get("numsimulations").getActualValue());

        ((AttributeParameter) map.get("numsimulations")).setActualValue(numSimulations);

        // Thirteen worked(10) calls follow, which exactly fill the 130 units.
        monitor.beginTask(Messages.getString("Analysis.Initializing"), 130);

        task.setTimeOfEvent((String) map.get("timeofevent").getActualValue());

        monitor.worked(10);

        task.setTimeHorizon((Double) map.get("timehorizon").getActualValue());

        monitor.worked(10);

        task.setDiscountRate((Double) map.get("discountrate").getActualValue());

        monitor.worked(10);

        task.setTimeMultiplier((Double) map.get("timemultiplier").getActualValue());

        monitor.worked(10);

        task.setRegionMultiplier((Double) map.get("regionmultiplier").getActualValue());

        monitor.worked(10);

        // This step, and the one right after the damage setter, advance progress without
        // configuring the task.
        monitor.worked(10);

        task.setBuildingDamage((Dataset[]) map.get("buildingDamage").getActualValue());

        monitor.worked(10);

        monitor.worked(10);

        task.setResultName((String) map.get("resultName").getActualValue());

        monitor.worked(10);

        task.setNumberSimulations((Integer) map.get("numsimulations").getActualValue());

        monitor.worked(10);

        task.setOutputSimulationTable((String) map.get("outputallsimulations").getActualValue());

        monitor.worked(10);

        // The whole map, now holding the parsed numbers, is also given to the task.
        task.setParameters(this.map);

        monitor.worked(10);

        // decision method 0: equivalent cost analysis
        task.setDecisionMethod(0);

        // The last step brings progress to 130 of 130.
        monitor.worked(10);
    }
}

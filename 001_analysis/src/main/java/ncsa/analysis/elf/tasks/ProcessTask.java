package ncsa.analysis.elf.tasks;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.misc.PercentByTagProvider;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.ogrescript.IWorkIncrementProvider;
import ncsa.tools.ogrescript.data.ElementWrapper;
import ncsa.tools.ogrescript.tasks.container.Try;

import org.apache.log4j.Logger;

/**
 * Container task that shares its work evenly among the analyses and loops
 * 	it directly contains.
 */
public class ProcessTask extends Try {

	/** logger for this class */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** tag used to refer to this <code>ScriptTask</code> */
    public static final String TAG_SELF = "process";
    
    /** Subscript task provider */
  	protected PercentByTagProvider provider;
  	
  	/** Amount of work for this task */
  	protected int maxWork = 400;
    
    /**
     * Standard constructor. Sets rethrow to true by default.
     */
    public ProcessTask() {
    	super();

    	this.rethrow = true;
    }
    
    /**
     * Builds or returns the WorkIncrementProvider depending on existance.
     * 
     * @return Returns a Work Increment Provider for this task.
     */
    public IWorkIncrementProvider getWorkIncrementProvider() {
    	// Built once and cached, so child elements added after the first call get no share.
    	if (provider != null)
    		return provider;

		// Total work is getWorkUnits() times getWorkIncrement().
		provider = new PercentByTagProvider(getWorkUnits() * getWorkIncrement());
    	List<String> analyses = new LinkedList<String>();
    	countAnalysis(analyses);
    	// Analyses are listed before loops. A name appears once per matching child, so two "for"
    	// children add "for" twice.
    	countLoops(analyses);

    	for (String analysis : analyses) {
    		// Every entry gets an equal fraction, for example 0.25 each for four entries. With no
    		// matching children the loop never runs, so 1.0/0 is never evaluated.
    		provider.addMapping(analysis, 1.0/(double)analyses.size());
    	}

    	return provider;
    }


    
    /**
     * Counts analyses contained within this ScriptTask by iterating over child wrappers
     * looking for elements registered as analyses.
     * 
     * @param analyses	- List that will hold analyses.
     */
    private void countAnalysis(List<String> analyses) {
    	// Count analyses
    	for (ElementWrapper child : wrapper.getChildWrappers()) {
    		String eName = child.getElement().getName();
    		// A child counts as an analysis only if its element name is registered under the
    		// ncsa.analysis.newAnalyses extension point.
    		if (BaseDescriptorHelper.exists(eName, "ncsa.analysis.newAnalyses")) {
    			analyses.add(eName);
    		}
    	}
    }
    
    /**
     * Counts tasks contained within this ScriptTask by iterating over child wrappers
     * looking for loop elements.
     * 
     * @param analyses
     */
    private void countLoops(List<String> analyses) {
    	// Tasks that need work providers
    	List<String> tasks = new LinkedList<String>();
    	// Loop children are matched by exact element name.
    	tasks.add("for");
    	tasks.add("for-each");
    	tasks.add("feature-while");
    	// Calculate work for tasks
    	for (ElementWrapper child : wrapper.getChildWrappers()) {
    		String eName = child.getElement().getName();
    		if (tasks.contains(eName)) {
    			analyses.add(eName);
    		}
    	}
    }
}

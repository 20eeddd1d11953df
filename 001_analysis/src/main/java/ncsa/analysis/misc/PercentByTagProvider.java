package ncsa.analysis.misc;

import java.util.HashMap;
import java.util.Map;

import ncsa.tools.ogrescript.ITask;
import ncsa.tools.ogrescript.IWorkIncrementProvider;

import org.apache.log4j.Logger;

/**
 * This work increment provider looks up 
 * work increments by searching for a tag in the task's name.
 * tag: % Worked
 * 
 *
 */
public class PercentByTagProvider implements IWorkIncrementProvider {
	final private Logger logger = Logger.getLogger(this.getClass());
	
	protected Map<String, Double> tagMap = new HashMap<String, Double>();
	protected int maxWork = 100;
	
	public PercentByTagProvider(int maxWork) {
		logger.debug("Max work: " + maxWork);
		this.maxWork = maxWork;
	}
	
	public void addMapping(String tag, double percent) {
		logger.debug("Mapping: " + tag + " = " + percent);
		tagMap.put(tag, percent);
	}
	
	/* (non-Javadoc)
	 * @see ncsa.tools.ogrescript.IWorkIncrementProvider#getWorkIncrement(ncsa.tools.ogrescript.ITask)
	 */
	public int getWorkIncrement(ITask task) {
		Double percent = null;
		// Keys come in HashMap order, so when several tags match, which one is seen last does not
		// follow insertion order.
		for (String tag: tagMap.keySet()) {
			// the last matching tag found wins
			if (task.getTaskName().contains(tag))
				percent = tagMap.get(tag); 
		}
		int increment = -1;
		// A task name with no matching tag counts as no work.
		if (percent == null)
			increment = 0;
		else
			increment = (int) Math.round(percent * maxWork); 

		return increment;
	}

}

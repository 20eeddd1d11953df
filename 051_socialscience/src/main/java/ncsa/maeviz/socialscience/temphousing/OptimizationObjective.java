/*
 * Groups an optimization objective's name, ID, 1/0 maximize flag and list of ObjectiveMetric
 * entries, and renders them as a keyword=value text block. The constructor stores the given list
 * itself and getSubMetrics returns that same list, so metrics a caller adds through it change what
 * getNumberOfMetrics and toString report.
 */
package ncsa.maeviz.socialscience.temphousing;

import java.util.LinkedList;
import java.util.List;

public class OptimizationObjective 
{
	private static final String ID_KEYWORD = "ID=";
	private static final String DEFAULT_OBJECTIVE_KEYWORD = "Default_Objective=";
	private static final String MAXIMIZE_KEYWORD = "Maximize(1=True,0=False)=";
	private static final String NUMBER_OF_METRICS_KEYWORD = "Number_of_metrics=";
	
	private String name;
	private int id;
	private int maximize;
	private List<ObjectiveMetric> subMetrics;
	
	public OptimizationObjective() 
	{
		subMetrics = new LinkedList<ObjectiveMetric>();
		// A new objective starts with ID -1, not maximizing, and no metrics until they are set.
		id = -1;
		maximize = 0;
	}
	
	public OptimizationObjective(String name, int id, int maximize,
			List<ObjectiveMetric> subMetrics) {
		super();
		this.name = name;
		this.id = id;
		this.maximize = maximize;
		this.subMetrics = subMetrics;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMaximize() {
		return maximize;
	}

	public void setMaximize(int maximize) {
		this.maximize = maximize;
	}

	public int getNumberOfMetrics() {
		return subMetrics.size();
	}

	/**
	 * Returns the first metric in list order whose metric name or field name equals key, checking
	 * the metric name first for each entry; null when nothing matches, including for an empty
	 * list.
	 */
	public ObjectiveMetric getSubMetric(String key) 
	{
		for(int i=0;i<subMetrics.size();i++) {
			ObjectiveMetric metric = subMetrics.get(i);
			
			if (metric.getMetricName().equals(key)) {
				return metric;
			}
			
			if (key.equals(metric.getFieldName())) {
				return metric;
			}
		}
		
		return null;
	}
	
	public List<ObjectiveMetric> getSubMetrics() {
		return subMetrics;
	}

	public void setSubMetrics(List<ObjectiveMetric> subMetrics) {
		this.subMetrics = subMetrics;
	}

	@Override
	public String toString() 
	{
		StringBuilder s = new StringBuilder();
		
		s.append(name+":");
		s.append("\n");
		s.append("\t" + ID_KEYWORD + "\t\t\t\t\t" + id);
		s.append("\n");
		// The Default_Objective line repeats the objective's own id.
		s.append("\t"+DEFAULT_OBJECTIVE_KEYWORD+"\t\t\t" + id);
		s.append("\n");
		s.append("\t" + MAXIMIZE_KEYWORD + "\t\t" + maximize);
		s.append("\n");
		s.append("\t" + NUMBER_OF_METRICS_KEYWORD + "\t\t\t" + subMetrics.size());
		s.append("\n");
		
		// Metric blocks are joined by newlines with none after the last, so 3 metrics add 2
		// separators.
		for(int i=0;i<subMetrics.size();i++) {
			s.append(subMetrics.get(i).toString());
			if (i != subMetrics.size() -1)
				s.append("\n");
		}
		
		return s.toString();
	}
	
}

/*
 * Holds one metric of an optimization objective: a display name, the attribute field it reads, a
 * numeric ID, a 1/0 maximize flag and a weight, and renders itself as an indented block inside an
 * objective's text listing.
 */
package ncsa.maeviz.socialscience.temphousing;

/**
 * Model object for an objective metric.
 */
public class ObjectiveMetric 
{
	private static final String MAXIMIZE_KEYWORD = "Maximize(1=True,0=False)=";
	private static String ID_KEYWORD = "ID=";
	
	private String metricName;
	private String fieldName;
	private int id;
	private int maximize;
	/**
	 * Defaults to 1; toString does not write the weight.
	 */
	private double weight = 1;
	
	public ObjectiveMetric() {
		
	}

	public ObjectiveMetric(String metricName, String fieldName, int id,
			int maximize) {
		super();
		this.metricName = metricName;
		this.fieldName = fieldName;
		this.id = id;
		this.maximize = maximize;
	}

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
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
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		
		// The block is headed by the field name, not metricName, with the ID and maximize lines
		// one tab deeper. It ends without a newline, so OptimizationObjective inserts the
		// separators between metrics.
		s.append("\t" + fieldName + ":");
		s.append("\n");
		s.append("\t\t" + ID_KEYWORD + "\t\t\t\t" + id );
		s.append("\n");
		s.append("\t\t" + MAXIMIZE_KEYWORD + "\t" + maximize );
		
		return s.toString();
	}

	/**
	 * @return the weight
	 */
	public double getWeight() {
		return weight;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}

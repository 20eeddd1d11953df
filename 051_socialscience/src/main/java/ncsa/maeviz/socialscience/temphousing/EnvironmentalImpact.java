package ncsa.maeviz.socialscience.temphousing;

/**
 * An environmental area of the temporary housing model: its number, the relative weight the user
 * gives it, the highest impact (0 to 3) allowed on it, and the field of the temporary housing
 * alternatives that holds each alternative's impact on it ("Env_Area" and its number).
 */
public class EnvironmentalImpact {

	private int id;

	private double weight;

	private int maxAllowableImpact;

	private String fieldName;

	public EnvironmentalImpact(int id, double weight, int maxAllowableImpact, String fieldName) {
		this.id = id;
		this.weight = weight;
		this.maxAllowableImpact = maxAllowableImpact;
		this.fieldName = fieldName;
	}

	public int getId() {
		return id;
	}

	public double getWeight() {
		return weight;
	}

	public int getMaxAllowableImpact() {
		return maxAllowableImpact;
	}

	public String getFieldName() {
		return fieldName;
	}
}

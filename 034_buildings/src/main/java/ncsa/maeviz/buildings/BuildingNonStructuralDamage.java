package ncsa.maeviz.buildings;

/**
 * The non-structural damage of one building: the mean damage and its deviation of the
 * acceleration-sensitive (AS) and drift-sensitive (DS) components and of the contents, as the
 * non-structural and content damage analysis writes them (meandmg_as, mdmgdev_as, meandmg_ds,
 * mdmgdev_ds, meandmg_c and mdmgdev_c).
 */
public class BuildingNonStructuralDamage {

	private double meanDamageAS;
	private double meanDamageDevAS;
	private double meanDamageDS;
	private double meanDamageDevDS;
	private double meanDamageContent;
	private double meanDamageDevContent;

	public double getMeanDamageAS() {
		return meanDamageAS;
	}

	public void setMeanDamageAS(double meanDamageAS) {
		this.meanDamageAS = meanDamageAS;
	}

	public double getMeanDamageDevAS() {
		return meanDamageDevAS;
	}

	public void setMeanDamageDevAS(double meanDamageDevAS) {
		this.meanDamageDevAS = meanDamageDevAS;
	}

	public double getMeanDamageDS() {
		return meanDamageDS;
	}

	public void setMeanDamageDS(double meanDamageDS) {
		this.meanDamageDS = meanDamageDS;
	}

	public double getMeanDamageDevDS() {
		return meanDamageDevDS;
	}

	public void setMeanDamageDevDS(double meanDamageDevDS) {
		this.meanDamageDevDS = meanDamageDevDS;
	}

	public double getMeanDamageContent() {
		return meanDamageContent;
	}

	public void setMeanDamageContent(double meanDamageContent) {
		this.meanDamageContent = meanDamageContent;
	}

	public double getMeanDamageDevContent() {
		return meanDamageDevContent;
	}

	public void setMeanDamageDevContent(double meanDamageDevContent) {
		this.meanDamageDevContent = meanDamageDevContent;
	}
}

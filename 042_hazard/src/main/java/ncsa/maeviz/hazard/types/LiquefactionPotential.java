/*
 * Reads three coefficients for an event type, test type and hazard from a table. It combines
 * logistic curves for the cone and standard penetration tests into one weighted value. Rows are
 * matched on columns 0 to 2, and the coefficients are parsed from the strings in columns 3 to 5.
 */
package ncsa.maeviz.hazard.types;

import javax.swing.table.TableModel;

import ncsa.gis.datasets.TableDataset;

import org.apache.log4j.Logger;

/**
 * Class to handle Liquefaction Potential Index coefficients and computations
 * Can be used as a utility class
 * 
 */
public class LiquefactionPotential {


	private final Logger logger = Logger.getLogger(getClass());
    
	/**
	 * Default weights for the cone and standard penetration test curves, summing to 1.
	 */
	private double w1 = 1.0 / 3.0;
	private double w2 = 2.0 / 3.0;
    
	private TableDataset coefficients;
	private TableModel t;
	
	public LiquefactionPotential(TableDataset dataset) {
		coefficients = dataset;
		t = coefficients.getTableModel();
	}
	
	/**
	 * If either test has no matching row, 0 is returned. A first coefficient of 0 or -1 gives all
	 * the weight to the other test; the cone test is checked first.
	 */
	public double getValue(String hazard, String evType, double val) {
		double[] cpt = getCoefficients(hazard, evType, "Cone Penetration Test");
		double[] spt = getCoefficients(hazard, evType, "Standard Penetration Test");

		double eq_w1 = w1;
		double eq_w2 = w2;

		if (cpt == null || spt == null)
			return 0;

		if (cpt[0] == -1 || cpt[0] == 0) {
			eq_w1 = 0;
			eq_w2 = 1;
		}

		else if (spt[0] == -1 || spt[0] == 0) {
			eq_w1 = 1;
			eq_w2 = 0;
		}

		double value1 = getValue(eq_w1, cpt, val);
		double value2 = getValue(eq_w2, spt, val);

		return value1 + value2;
	}
	
	/**
	 * Computes w*a / (1 + b*e^(-c*val)). For example, w=1, a=1, b=1 and c=0 give 0.5.
	 */
	private double getValue(double w, double[] coeffs, double val) {
		return (w * coeffs[0]) / (1 + coeffs[1] * Math.exp(-1 * coeffs[2] * val)); 
	}
	
	public double[] getCoefficients(String hazard, String evType, String testType) {
		
		int rowIdx = -1;
		for (int i=0; i < t.getRowCount(); i++) {
			Object evType1 = t.getValueAt(i, 0);
			Object testType1 = t.getValueAt(i, 1);
			Object hazard1 = t.getValueAt(i, 2);
			
			if (evType1.equals(evType)) {
				if (testType1.equals(testType)) {
					if (hazard1.equals(hazard)) {
						rowIdx = i;
						// Moving i past the end stops the loop at the first matching row.
						i = t.getRowCount();
					}
				}
			}
		}
		
		if (rowIdx == -1)
			return null;
		
		double[] coeffs = new double[] { Double.parseDouble((String) t.getValueAt(rowIdx, 3)), Double.parseDouble((String) t.getValueAt(rowIdx, 4)),
				Double.parseDouble((String) t.getValueAt(rowIdx, 5)) };

		return coeffs;
	}
}

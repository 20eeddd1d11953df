package ncsa.maeviz.bridges;

import ncsa.gis.datasets.TableDataset;

/**
 * The Functionality class has two purposes: 1) to read in the functionality information from the functionality .csv file 
 * and 2) to use the information to derive the percentage of functionality for the set damage scenario.
 */
public class Functionality {

	//class defined variables
	private TableDataset functionality; //tabulated info from functionality file
	
	/**
	 * This method is used to set the functionality table for use in the algorithms.
	 * @param functionality TableDataset
	 */
	public void setFunctionality(TableDataset functionality){
		this.functionality = functionality;
	}
	
	/**
	 * This method returns an array representing the percentage of functionality lost at each step of a retrofit
	 * scenario if the damage state is known.
	 * @param DS damage state name (Slight, Moderate, Extensive or Complete; anything else means no damage)
	 * @return double[] (Percentage of functionality at each step of retrofit)
	 */
	public double[] getStepFunctionality(String DS){
		// Rows 0 to 4 run from no damage to complete and columns 2 to 6 are the five steps. Any
		// other name, including other capitalisation, reads row 0. A null name throws.
		double[] sumFunctionality = new double[5];
		int ds = 0;
		if(DS.equals("Slight"))
			ds = 1;
		else if(DS.equals("Moderate"))
			ds = 2;
		else if(DS.equals("Extensive"))
			ds = 3;
		else if(DS.equals("Complete"))
			ds = 4;
		for(int step=0; step < sumFunctionality.length; step++){
			// Each cell must be a String holding a number, or the cast or the parse fails.
			Double func = Double.parseDouble((String)functionality.getTableModel().getValueAt(ds, 2+step));
			sumFunctionality[step] = func;
		}
		return sumFunctionality;
	}
	
	/**
	 * This method returns an array representing the continuous percentage of functionality lost at each step of a retrofit
	 * scenario if the probability of exceeding all damage states is known.
	 * @param double[] exceed (Probability of being at a certain damage sector or higher)
	 * @return double[] (Percentage of functionality at each step of retrofit)
	 */
	public double[] getContinuousFunctionality(double[] exceed){//here exceed refers to exceedences of each state, not all damages
		double[] sumFunctionality = new double[5];
		for(int step=0; step < sumFunctionality.length; step++){
			double temp = 0.0;
			double end = 0.0;
			double mid = 0.0;
			double average = 0.0;
			double time = 0.0;
			// exceed needs at least five entries; each state row is weighted by its own entry.
			for(int state = 0; state < 5; state++){
			    Double func = Double.parseDouble((String)functionality.getTableModel().getValueAt(state, 2+step));	
				// Only cells exactly equal to 100 or 50 count. Any other value adds only through
				// the 1% floor below.
				if(func.doubleValue() == 100)
					temp += exceed[state];
				else if(func.doubleValue() == 50)
					mid += exceed[state];		
			}
			// For example, temp 0.6 and mid 0.2 give 0.6 + 0.1 + 0.01*0.2 = 0.702, so 70.2 after
			// scaling.
			average = temp + 0.5*mid + 0.01 * (1-(temp+mid));
			time = average*100;
			
			sumFunctionality[step] = time;
		}
		return sumFunctionality;
	}
}

/*
 * Scores a loss dataset with weighted utility curves read from a utility table. preProcess maps
 * each decision-attribute category to its dataset field. While fieldValues is null, it sums every
 * mapped field over all features into fieldValues. It then derives one scaling factor per field,
 * either from the user weights or from the table's Risk Averse rows scaled by conversion values
 * and normalized. For each feature, handleFeature calls computeUtility, which substitutes each
 * category's dataset total for x in the curve matching the category and riskAttitude, evaluates
 * and clamps it, and adds the scaled result to total_utility. The setters must run before
 * preProcess, which reads the table, conversions and weights.
 */
package ncsa.maeviz.decisionsupport.tasks;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.ExpressionEvaluationException;
import ncsa.gis.util.CalcUtil;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.decisionsupport.descriptors.VariableCategoryDescriptor;
import ncsa.maeviz.decisionsupport.types.DecisionAttribute;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * Task state lives in fields that the setters fill and preProcess rebuilds. attrib_scaling_factors
 * is keyed by dataset field name, while field_category_map and conversion_values are keyed by
 * category id.
 */
public class UtilityAnalysisTask extends SimpleFeatureTask {
    private final Logger logger     = Logger.getLogger(getClass());
    /**
     * Compared with column 2 of the utility table in getExpression to choose the curve row; it
     * plays no part in choosing which rows supply weights.
     */
    private String riskAttitude;
    // table defining the utility function curves
    private TableDataset utilityFunctionTable;
    /**
     * Multipliers for the table weight of the deaths, functionloss and injuries categories, copied
     * into conversion_values by populateFieldMap during preProcess.
     */
    private double death_conversion;
    private double function_loss_conversion;
    private double injury_conversion;
    /**
     * Scaling factor per dataset field name, built by initScalingFactors; a field absent here
     * contributes nothing to the utility.
     */
    private Map<String,Double> attrib_scaling_factors;
    /**
     * Category id from each attribute descriptor mapped to that category's DBF field name; only
     * the first attribute seen for a category is kept.
     */
    private Map<String,String> field_category_map;
    private Map<String,Double> conversion_values;
    /**
     * Dataset-wide sum of each mapped field, keyed by field name; once filled it survives later
     * preProcess calls, which only recompute it while it is null.
     */
    private Map<String,Double> fieldValues;
    /**
     * User weights, used as given, with no normalization and no conversion, when
     * userDefinedUtilityWeights is true.
     */
    private double deathWeight;
    private double injuryWeight;
    private double functionLossWeight;
    private double monetaryLossWeight;    
    private String weightSpecification;
    /**
     * Chooses between user weights and table weights in initScalingFactors; setWeightSpecification
     * also sets it.
     */
    private boolean userDefinedUtilityWeights;
    
	private static final String [] decision_fields = {"death", "injury", "funct_loss", "monet_loss"};
	private String run_name;
	private double total_utility;
    private boolean fieldsTotaled = false;
    
	/**
	 * Order matters: populateFieldMap must fill field_category_map and conversion_values before
	 * initScalingFactors reads them, and both maps are rebuilt on every call.
	 */
	protected void preProcess() {		
        run_name = "unknown";
        
        field_category_map = new HashMap<String,String>();
        conversion_values = new HashMap<String,Double>();
        populateFieldMap(getAttributeList());
        initScalingFactors();
		total_utility = 0;
		if(fieldValues == null) {
		    fieldValues = new HashMap<String,Double>();
		    summarizedFields();
		}
	}
	
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {

			// The score uses only the dataset-wide totals, never the current feature, so every
			// feature stores the same sum.
			double current_utility = computeUtility();             
            resultMap.put("utility",current_utility);
	}
    
	/**
	 * Walks every feature once and adds each mapped field's value to its running sum. Example:
	 * three features with deaths values 1, 0 and 2 leave 3.0 under that field name. A value
	 * parseDouble cannot read throws NumberFormatException, which this method does not catch.
	 */
	private void summarizedFields() {
	    FeatureCollection fc = null;
	    FeatureIterator fi = null;
	    try {
	        fc = iteratingDataset.getFeatures();
	        // Get an iterator to the features
	        fi = fc.features();
	        for (; fi.hasNext();) {
	            // Get the feature at the current position within the iterator
	            Feature feat = fi.next();
	            for(String attribute : field_category_map.keySet()) {
	                String attributeName = field_category_map.get(attribute);
	                double attributeValue = Double.parseDouble(FeatureUtils.getFieldValue(feat, attributeName));
	                // The first feature seeds the sum; each later feature adds to it.
	                if(fieldValues.containsKey(attributeName)) {
	                    attributeValue = attributeValue + fieldValues.get(attributeName);
	                    fieldValues.put(attributeName, attributeValue);
	                } else {
	                    fieldValues.put(attributeName, attributeValue);
	                }
	            }
	        }
	    } catch(IOException e){
	        // a read error discards the partial totals so the next run reads them again
	        fieldValues = null;
	        throw new RuntimeException("Could not read the features", e);
	    } finally {
	        // fc is null only if getFeatures threw; closing through the collection releases the
	        // iterator whether the loop finished or failed.
	        if (fc != null)
	            fc.close(fi);
	    }
	    fieldsTotaled = true;
	}
	
	/**
	 * Worked example: curve utilities 0.8 and 0.5 with factors 0.6 and 0.4 add 0.48 + 0.2 = 0.68
	 * to total_utility. An invalid expression stops the computation with an exception.
	 */
	public double computeUtility() {
		// Each category adds the clamped curve value at its dataset total, times the scaling
		// factor of its field.
		for (String attribute : field_category_map.keySet()) {
			String attributeFieldName = field_category_map.get(attribute);
			// get the current value for the risk index
			double indexValue = 0.0;
			// A category whose field was never summed is scored at an index of 0.
			if (fieldValues.containsKey(attributeFieldName)) {
				indexValue = fieldValues.get(attributeFieldName);
			} else {
				System.out.println("didn't find this field");
			}
			// get the expression for the same risk
			String expression = getExpression(attribute, riskAttitude,
					indexValue);	
			// get the scaling factor for the risk
			double scaling_factor = 0.0;
			// Looked up by field name, matching how initScalingFactors keys the map; a missing
			// factor stays 0, so that category adds nothing.
			if (attrib_scaling_factors.containsKey(attributeFieldName)) {
				scaling_factor = attrib_scaling_factors
						.get(attributeFieldName);	
			} 
			// get the utility from this expression and scale it by the scaling factor
			double current_utility = getUtility(expression);
			total_utility += current_utility * scaling_factor;    
		}


		return total_utility;
	}

	/**
	 * Table rows are matched on column 1 (category) and column 2 (attitude), and only Risk Averse
	 * rows supply a weight from column 5, whatever riskAttitude is. Each weight is multiplied by
	 * the category's conversion value, default 1, then all weights are divided by their sum.
	 * Example: deaths weight 2 with conversion 0.5 gives 1, monetary weight 3 gives 3; the total 4
	 * yields factors 0.25 and 0.75.
	 */
	private void initScalingFactors() {
		String riskAversion = "Risk Averse";		
		
		DefaultTableModel tableModel = utilityFunctionTable.getTableModel();
		attrib_scaling_factors = new HashMap<String, Double>();
		double totalWeight = 0;

		for (String attribute : field_category_map.keySet()) {
		    String attributeFieldName = field_category_map.get(attribute);
            // User mode maps the four fixed category ids to the four weight fields; any other
            // category gets no factor.
            if (userDefinedUtilityWeights) {
                // User-Defined weighting is used instead of the utility table weights
                if (attribute.equals("deaths")) {
                    // death
                    attrib_scaling_factors.put(attributeFieldName, deathWeight);                 
                } else if (attribute.equals("injuries")) {
                    // injury
                    attrib_scaling_factors.put(attributeFieldName, injuryWeight);                    
                } else if (attribute.equals("functionloss")) {
                    // function loss
                    attrib_scaling_factors.put(attributeFieldName, functionLossWeight);
                } else if (attribute.equals("totalmonetarycost")) {
                    // total monetary cost
                    attrib_scaling_factors.put(attributeFieldName, monetaryLossWeight);                    
                }
            } else {            
    			for(int i = 0; i < tableModel.getRowCount(); i++) {
    				String attr_name = (String)tableModel.getValueAt(i, 1);
    				String attr_attitude = (String)tableModel.getValueAt(i,2);
    				if(attribute.equals(attr_name)) {
    					if(attr_attitude.equals(riskAversion)) {
    						// toString lets the cell hold either a number or text before it is
    						// parsed.
    						String scaling_factor = tableModel.getValueAt(i,5).toString();
    						double scaling_factor_double = Double.parseDouble(scaling_factor);
    						double conversion_value = 1;
    						if(conversion_values.containsKey(attribute))
    							conversion_value = conversion_values.get(attribute);
    						scaling_factor_double *= conversion_value;
    						totalWeight += scaling_factor_double;
    						attrib_scaling_factors.put(field_category_map.get(attribute),scaling_factor_double);
    					}
    				} 
    			}
            }
		}
		if (!userDefinedUtilityWeights) {
            // only need to normalize these if the weights come from the utility table
            for (String s : attrib_scaling_factors.keySet()) {
                double score = attrib_scaling_factors.get(s);
                score /= totalWeight;
                attrib_scaling_factors.put(s, score);
            }		    
		}
	}

	/**
	 * Only categories seen for the first time are added, so a duplicate category keeps its first
	 * field name. totalmonetarycost and any other category get no conversion value, which
	 * initScalingFactors treats as 1.
	 */
	private void populateFieldMap(List<DecisionAttribute> attributes) {
		for(DecisionAttribute attribute : attributes) {
			String id = attribute.getDescriptor().getCategory();
			String fieldName = getFieldName(id);
			if(!field_category_map.containsKey(id)) {
				field_category_map.put(id,fieldName);
				if (id.equals("injuries")) {
					conversion_values.put(id,injury_conversion);					
				} else if(id.equals("deaths")) {
					conversion_values.put(id,death_conversion);
				} else if(id.equals("functionloss")) {
					conversion_values.put(id, function_loss_conversion);
				}
			}
		}
	}


	/**
	 * Creates one attribute per registered descriptor of the decisionAttribute extension point;
	 * ids that cannot be created are reported through error and left out of the list.
	 */
	private List<DecisionAttribute> getAttributeList() {
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.decisionsupport.decisionAttribute");
		List<DecisionAttribute> attributes = new ArrayList<DecisionAttribute>();

		for (BaseDescriptor d : descriptors) {
			String attribute_id = d.getId();
			DecisionAttribute attribute = createDecisionAttribute(attribute_id);
			if (attribute != null) {
				attributes.add(attribute);
			} else {
				error("Could not find decision attribute with id = "
						+ attribute_id, null);
			}
		}
		return attributes;
	}
	
	/**
	 * Returns null after reporting through error when the extension id is unknown.
	 */
	private DecisionAttribute createDecisionAttribute(String attribute_id) {
		try {
			DecisionAttribute attribute = (DecisionAttribute) 
				BaseDescriptorHelper.createNewById(attribute_id, "ncsa.maeviz.decisionsupport.decisionAttribute");
			return attribute;
		} catch(UnknownExtensionException e) {
			error("Unknown attribute ID: " + attribute_id, e);
            return null;
		}
		
	}

	/**
	 * Reads the DBF field name from the variableCategory descriptor whose id is the category;
	 * returns null after reporting if no such descriptor exists.
	 */
	private String getFieldName(String id) {
		String field_name;
		VariableCategoryDescriptor descriptor;
		try {
			descriptor = (VariableCategoryDescriptor)
						 BaseDescriptorHelper.getDescriptor(
								 id, "ncsa.maeviz.decisionsupport.variableCategory", 
								 VariableCategoryDescriptor.class);
			field_name = descriptor.getDBFFieldName();
			return field_name;
			
		} catch (UnknownExtensionException e1) {
			error("Error getting the decision variable category descriptor", e1);
			return null;
		}		
	}
	
	/**
	 * Finds the first table row whose category and attitude both match, and returns its column 8
	 * expression with the literal text "* x" replaced by the index value. The US-locale format
	 * always writes a dot and at least one decimal, and the large fraction limit avoids rounding:
	 * 12 becomes 12.0, and 0.125 stays 0.125. Only the exact "* x" spelling is replaced. Returns
	 * null after reporting when no row matches.
	 */
	private String getExpression(String attribute, String riskAttitude,
			double riskIndexValue) {
		int expression_column = 8;
		DefaultTableModel tableModel = utilityFunctionTable.getTableModel();

		for (int i = 0; i < tableModel.getRowCount(); i++) {
			String attr_name = (String) tableModel.getValueAt(i, 1);
			String attr_attitude = (String) tableModel.getValueAt(i, 2);
			// if there is a match
			if (attribute.equals(attr_name) && attr_attitude.equals(riskAttitude)) {
				String expression = (String) tableModel.getValueAt(i,expression_column);				
				DecimalFormat d = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
				d.setMaximumFractionDigits(9999);
				String index_string = d.format(riskIndexValue);
				expression = expression.replace("* x", "* " + index_string);
				return expression;
			}
		} // for
		error("did not find a utility curve match for attribute = " + attribute
				+ " and risk attitude = " + riskAttitude, null);
		return null;
	}

	/**
	 * Results outside 0..1 are clamped. An invalid expression is reported and then thrown.
	 */
	private double getUtility(String expression) {
		// Example: a curve value of 1.3 is returned as 1, and -0.2 as 0.
		try {
			double utility = CalcUtil.evaluate(expression);
			if (utility < 0)
				utility = 0;
			if (utility > 1)
				utility = 1;
			return utility;
		} catch (ExpressionEvaluationException e) {
			error("Utility expression was invalid: " + expression, e);
			throw new IllegalArgumentException("Utility expression was invalid: " + expression, e);
		}
	}

	/**
	 * Must be set before preProcess, since initScalingFactors and getExpression read its table
	 * model.
	 */
	public void setUtilityFunctionTable(TableDataset utilityFunctionTable) {
		this.utilityFunctionTable = utilityFunctionTable;
	}

	/**
	 * This and the other two conversion setters are read by populateFieldMap in preProcess, so a
	 * change takes effect on the next run.
	 */
	public void setDeathMonetaryConversion(double death_conversion) {
		this.death_conversion = death_conversion;
	}

	public void setInjuryMonetaryConversion(double injury_conversion) {
		this.injury_conversion = injury_conversion;
	}

	public void setFunctionLossMonetaryConversion(double function_loss_conversion) {
		this.function_loss_conversion = function_loss_conversion;
	}
	
	/**
	 * Must equal a table row's column 2 text exactly, because getExpression compares with equals.
	 */
	public void setRiskAttitude(String riskAttitude) {
		this.riskAttitude = riskAttitude;
	}

    public String getRiskAttitude() {
        return riskAttitude;
    }

    public double getDeathWeight() {
        return deathWeight;
    }

    public void setDeathWeight(double deathWeight) {
        this.deathWeight = deathWeight;
    }

    public double getInjuryWeight() {
        return injuryWeight;
    }

    public void setInjuryWeight(double injuryWeight) {
        this.injuryWeight = injuryWeight;
    }

    public double getFunctionLossWeight() {
        return functionLossWeight;
    }

    public void setFunctionLossWeight(double functionLossWeight) {
        this.functionLossWeight = functionLossWeight;
    }

    public double getMonetaryLossWeight() {
        return monetaryLossWeight;
    }

    public void setMonetaryLossWeight(double monetaryLossWeight) {
        this.monetaryLossWeight = monetaryLossWeight;
    }

    public boolean isUserDefinedUtilityWeights() {
        return userDefinedUtilityWeights;
    }

    /**
     * A later call to setWeightSpecification overwrites this flag.
     */
    public void setUserDefinedUtilityWeights(boolean userDefinedUtilityWeights) {
        this.userDefinedUtilityWeights = userDefinedUtilityWeights;
    }
    
    public String getWeightSpecification() {
        return weightSpecification;
    }
    
    /**
     * Only the exact, case-sensitive string User-Defined selects user weights; a null argument
     * throws NullPointerException from equals.
     */
    public void setWeightSpecification(String weightSpecification) {
        // if the user chooses the "User-Defined" option, then the weights set 
        // on this task are used.  otherwise, unnormalized weights are taken from 
        // the utility table 
        if(weightSpecification.equals("User-Defined")) {
            userDefinedUtilityWeights = true;
        } else {
            userDefinedUtilityWeights = false;
        }
        this.weightSpecification = weightSpecification;
    }
    
}

/*
 * Checks that every dataset in a list has the same type id. Values that are not lists, including a
 * single dataset and null, pass without checks.
 */
package ncsa.analysis.validators;

import java.util.Iterator;
import java.util.List;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;
import ncsa.gis.Dataset;

public class SchemasMatchValidator extends ParameterNodeValidator implements IValidatorListener {

	private final static String NON_DATASET = "non-dataset";

	private final static String DOESNT_MATCH = "doesnt-match";

	public SchemasMatchValidator() {
		
	}
	
	public SchemasMatchValidator(ParameterNode node) {
		super(node);
	}
	
	public void setOverrideOptional(boolean optional) {
		
	}
	
	public boolean checkIsValid(Object value) {
		// A single dataset is valid
		if(value instanceof List) {
			List<Object> datasets = (List)value;
			String prevType = null;
			// The first dataset's type id becomes the reference. The first non-dataset element
			// fails with non-dataset, and the first differing type id fails with doesnt-match. An
			// empty list passes.
			for(Object next : datasets) {
				if(!(next instanceof Dataset)) {
					error(NON_DATASET, Messages.getString("SchemasMatchValidator.mustBeDatasets"));
					return false;
				}
				String type = ((Dataset)next).getTypeId();
				if(prevType == null) {
					prevType = type;
				}
				else {
					if(prevType.equals(type) == false) {
						error(DOESNT_MATCH, Messages.getString("SchemasMatchValidator.mustBeSameType"));
						return false;
					}
				}
			}
			return true;
		}
		else {
			return true;
		}
	}
}

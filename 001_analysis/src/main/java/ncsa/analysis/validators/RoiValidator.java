/*
 * Passes only RegionOfInterest values. Anything else, including null (for which instanceof is
 * false), records a not-roi error with the bundle's RoiValidator.mustBeROI message.
 */
package ncsa.analysis.validators;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;
import ncsa.gis.locations.RegionOfInterest;

/**
 * Validator for Region of Interest
 *
 */
public class RoiValidator extends ParameterNodeValidator implements IValidatorListener {

	public RoiValidator() {
	}
	
	public RoiValidator(ParameterNode node) {
		super(node);
	}
	
	@Override
	public boolean checkIsValid(Object value) {
		if(value instanceof RegionOfInterest)
			return true;
		
		error("not-roi", Messages.getString("RoiValidator.mustBeROI"));
		return false;
	}
	
}

/*
 * Validates string parameters through the combination mechanism, adding only a RequiredValidator
 * bound to the node.
 */
package ncsa.analysis.validators;

import ncsa.analysis.types.ParameterNode;

public class StringNodeValidator extends CombinationValidator {
    
    public StringNodeValidator() {
        
    }
    
    public StringNodeValidator(ParameterNode node) {
        super(node);
    }
    
    protected void addValidators(ParameterNode node) {
        addValidator(new RequiredValidator(node));

    }
}

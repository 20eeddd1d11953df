/*
 * Contract for builders that lay out one parameter node's form and also act as Observers.
 */
package ncsa.analysis.ui.builders;

import java.util.Observer;

import ncsa.analysis.types.ParameterNode;

import org.eclipse.swt.widgets.Composite;

public interface IParameterNodeBuilder extends Observer{
    
    void build(Composite parent, ParameterNode parameterNode, GraphNodeDetailsBuilder parentBuilder);

}

package ncsa.maeviz.ui.mappingeditor.types;

import java.util.List;

/**
 * A specially-purposed MappingTreeNode that only is the root of the
 * tree.  It contains no rules but maintains a list of all RuleChains used
 * in the mapping.
 */
public class MappingTreeRoot extends MappingTreeNode {
    /**
     * Depth -1 makes the first children read index 0 of each chain. The list is kept, not copied.
     */
    public MappingTreeRoot(List<RuleChain> ruleChains){
        this.ruleChains = ruleChains;
        this.depth = -1;
    }
    
    @Override
    public String toString() {
        return "(All)";
    }
}

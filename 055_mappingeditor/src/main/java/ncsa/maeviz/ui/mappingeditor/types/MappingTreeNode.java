package ncsa.maeviz.ui.mappingeditor.types;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * MappingTreeNode objects represent the nodes in a rooted tree constructed
 * out of RuleChain objects.  Leaves represent individual RuleChain objects
 * while intermediate nodes represent Rules (field + rule_string).
 */
public class MappingTreeNode {
    
    /**
     * The chains that pass through this node. depth is the index, within each chain, of the Rule
     * this node stands for; the root uses -1.
     */
    protected List<RuleChain> ruleChains = new LinkedList<RuleChain>();
    int depth = 0;
    
    protected MappingTreeNode[] children;
    protected MappingTreeNode parent;

    /**
     * Children are built on first request and cached until update() rebuilds them.
     */
    public MappingTreeNode[] getChildren() {
        if (children == null){
            createChildren();
        }
        return children;
    }
    
    /**
     * Rebuilding replaces every child object. equals and hashCode compare by parent, depth and
     * text, so rebuilt nodes still equal the old ones.
     */
    protected void update(){
        // in this implementation, children are simply recreated.
        createChildren();
    }
    
    protected void createChildren(){
        // Map Rules to a list of RuleChain objects that use it
        int newDepth = depth + 1;
        // Chains are grouped by their Rule at the next depth using Rule.equals, so chains sharing
        // that Rule share one child. Chains with no Rule at that depth end below this node.
        Map<Rule, List<RuleChain>> childRuleChains = new HashMap<Rule, List<RuleChain>>();
        for (RuleChain chain : ruleChains){
            if (newDepth < chain.size()){
                Rule rule = chain.get(newDepth);
                List<RuleChain> list = childRuleChains.get(rule);
                if (list == null) {
                    list = new LinkedList<RuleChain>();
                    childRuleChains.put(rule, list);
                }
                list.add(chain);
            }
        }

        // Create child nodes.
        children = new MappingTreeNode[childRuleChains.size()];
        // Child order follows HashMap iteration, not chain order, and can differ between rebuilds.
        int i = 0;
        for (Rule rule: childRuleChains.keySet()){
            List<RuleChain> childRuleChain = childRuleChains.get(rule);
            MappingTreeNode child = new MappingTreeNode();
            child.ruleChains = childRuleChain;
            child.depth = newDepth;
            child.parent = this;
            children[i] = child;
            ++i;
        }
    }
    
    /**
     * Returns true when obj is a MappingTreeNode with the same parent, 
     * depth, and display string (toString())
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MappingTreeNode)) {
            return false;
        }
        
        MappingTreeNode other = (MappingTreeNode)obj;
        // Equality is checked up the whole parent chain, so two nodes are equal only if every
        // ancestor is equal too.
        if (parent == null){
            if (other.parent != null){
                return false;
            }
        } else if (!(depth == other.depth && parent.equals(other.parent))){
            return false;
        }
    
        return depth == other.depth && toString().equals(other.toString());
    }
    
    /**
     * See equals(Object obj)
     */
    @Override
    public int hashCode() {
        // Sums hashes up the parent chain to stay consistent with equals.
        int ret = 0;
        if (parent != null) {
            ret += parent.hashCode();
        }
            
        ret += depth + toString().hashCode();
        return ret;
    }
    
    /**
     * @return The human-readable tree node description
     */
    @Override
    public String toString() {
        // Needs at least one chain; an empty list throws IndexOutOfBoundsException. "(deleted
        // node)" appears when editing has made the chain shorter than this node's depth.
        RuleChain ruleChain = this.getLeafRuleChain();
        if (depth >= ruleChain.size()) {
            return "(deleted node)";
        } else {
            return ruleChain.get(depth).toString();
        }
    }
    
    /**
     * Since multiple rule chains may descend from this node, we arbitrarily 
     * choose the first one.  DO NOT USE THE KEYS FROM THIS RULECHAIN.
     * Since this rule chain just happens to be the first in this.ruleChains,
     * there is no logical presumption those keys will be any more correct 
     * than any other of this.ruleChains.
     * @return The first rule chain descending from this node
     */
    public RuleChain getLeafRuleChain(){
        return this.ruleChains.get(0);
    }
    
    /**
     * @return The rule chains descending from this node (the internal list itself)
     */
    public List<RuleChain> getRuleChains() {
        return ruleChains;
    }

    public boolean isLeaf() {
        // A leaf has exactly one chain and stands for that chain's last Rule. A single chain
        // passing through a middle rule is not a leaf.
        if (this.ruleChains.size() == 1){
            int chainLength = this.ruleChains.get(0).size();
            if (this.depth == chainLength - 1){
                return true;
            }
        }
        return false;
    }
    
    public MappingTreeNode getParent() {
        return parent;
    }

    public int getDepth() {
        return depth;
    }
}

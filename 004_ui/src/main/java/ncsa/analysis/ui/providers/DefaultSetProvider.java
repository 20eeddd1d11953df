/*
 * Acts as both content and label provider for a tree rooted at a DefaultSetManager. The manager's
 * members form the top level, and each DefaultSet expands to one node per analysis category. Each
 * category node expands to one node per analysis description in that category, tagged with the set
 * it was reached from. Categories and descriptions come from the new-analyses extension point;
 * they are read on first use and cached for the provider's lifetime. Children are rebuilt on every
 * request, so new node objects come back each time. getParent always returns null, so the tree
 * cannot walk upward from a node.
 */
package ncsa.analysis.ui.providers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.NewAnalysisDescriptor;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.analysis.ui.providers.nodes.DefaultSetAnalysisNode;
import ncsa.analysis.ui.providers.nodes.DefaultSetCategoryNode;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.types.AbstractMember;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.exceptions.DeserializationException;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class DefaultSetProvider extends LabelProvider implements
        ITreeContentProvider {

    private final Logger logger = Logger.getLogger(getClass());
    /**
     * Maps each category name to the descriptions in it; it stays null until the first call to
     * getAllAnalyses fills it.
     */
    private Map<String, List<AnalysisDescription>> analysisCache;
    /**
     * When false, the member named EMPTY_DEFAULTS is left out of the manager's children.
     */
    private boolean showEmpty = true;

    public Object[] getChildren(Object element) {
        // Tree children use the same lookup as the root elements.
        return getElements(element);
    }

    public Object getParent(Object element) {
        return null;
    }

    public boolean hasChildren(Object element) {
        // Builds the whole child array only to test its length; for a set this also loads the
        // analysis cache on first use.
        if (getElements(element).length > 0)
            return true;
        return false;
    }

    public Object[] getElements(Object element) {
        if (element instanceof DefaultSetManager) {
            DefaultSetManager mgr = (DefaultSetManager) element;
            AbstractMember[] m = mgr.getAllMembers();

            if (!showEmpty) {
                // The array is one shorter than the member list, leaving room for everything
                // except the EMPTY_DEFAULTS member that is skipped. For example, with 4 members,
                // one of them the empty set, the loop copies the other 3 in order.
                Object[] newM = new Object[m.length - 1];
                int j = 0;
                for (int i = 0; i < m.length; i++) {
                    if (!m[i].getName().equals(
                            DefaultSetManager.EMPTY_DEFAULTS)) {
                        newM[j] = m[i];
                        j++;
                    }
                }
                return newM;
            }
            return m;
        } else if (element instanceof DefaultSet) {
            return getCategoryNodes((DefaultSet) element);
        } else if (element instanceof DefaultSetCategoryNode) {
            return getAnalysisNodes((DefaultSetCategoryNode) element);
        } else {
            return new Object[0];
        }
    }

    public void dispose() {
        // Nothing to do here.
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Nothing to do here.
    }

    private Map<String, List<AnalysisDescription>> getAllAnalyses() {
        if (analysisCache == null) {
            // Reads every descriptor registered under the new-analyses id; each one is then cast
            // to NewAnalysisDescriptor.
            BaseDescriptor[] a = BaseDescriptorHelper.getDescriptorsForId(
                            "ncsa.analysis.newAnalyses", //$NON-NLS-1$
                            NewAnalysisDescriptor.class);
            analysisCache = new HashMap<String, List<AnalysisDescription>>();
            for (BaseDescriptor baseDesc : a) {
                NewAnalysisDescriptor desc = (NewAnalysisDescriptor) baseDesc;
                String category = desc.getCategory();
                List<AnalysisDescription> descList = analysisCache.get(category);
                // A category's list is created before its descriptor is deserialized. A category
                // whose descriptions all fail therefore still appears as a node, with no children.
                if (descList == null) {
                    descList = new LinkedList<AnalysisDescription>();
                    analysisCache.put(category, descList);
                }
                // Build an analysis description from each descriptor.
                try {
                    descList.add(new AnalysisDescription(desc));
                } catch (DeserializationException e) {
                    // A descriptor that cannot become a description is logged by tag and skipped,
                    // and the others still load.
                    logger.error("Could not deserialize analysis description for " + desc.getTag());
                }
            }
        }
        return analysisCache;
    }

    private Object[] getCategoryNodes(DefaultSet set) {
        Map<String, List<AnalysisDescription>> aM = getAllAnalyses();
        // Builds one category node per map key, in HashMap iteration order, so category order is
        // not fixed. Each node keeps the set so that its children can carry it.
        Object[] n = new Object[aM.keySet()
                .size()];

        int i = 0;
        for (String s : aM.keySet()) {
            n[i] = new DefaultSetCategoryNode(s, set);
            i++;
        }
        return n;
    }

    private Object[] getAnalysisNodes(DefaultSetCategoryNode node) {
        // Category nodes are built from the cache keys, so this lookup finds the list that was
        // built for the node's category.
        List<AnalysisDescription> list = getAllAnalyses().get(
                node.getCategory());

        Object[] n = new Object[list.size()];

        int i = 0;
        for (AnalysisDescription desc : list) {
            // Each analysis node pairs a description with the DefaultSet taken from its category
            // node.
            n[i] = new DefaultSetAnalysisNode(desc, node.getDefaultSet());
            i++;
        }
        return n;
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof DefaultSet) {
            return Activator.getImage("documentMultiple.png"); //$NON-NLS-1$
        } else if (element instanceof DefaultSetAnalysisNode) {
            return Activator.getImage("cog.png"); //$NON-NLS-1$
        } else if (element instanceof DefaultSetCategoryNode) {
            return Activator.getImage("multi_analyses.png");
        } else {
            return super.getImage(element);
        }
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DefaultSet) {
            return ((DefaultSet) element).getName();
        } else if (element instanceof DefaultSetAnalysisNode) {
            AnalysisDescription desc = ((DefaultSetAnalysisNode) element)
                    .getAnalysisDescription();
            return desc.getFriendlyName();
        } else if (element instanceof DefaultSetCategoryNode) {
            return ((DefaultSetCategoryNode) element).getCategory();
        } else {
            return element.toString();
        }
    }

    /**
     * Affects only later getElements calls for a manager; nothing here refreshes a viewer.
     */
    public void showEmptyDefaults(boolean value) {
        this.showEmpty = value;
    }
}

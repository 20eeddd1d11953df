/*
 * Feeds a JFace tree with the provenance of a dataset: a Dataset is replaced by its DatasetId, and
 * a DatasetId that has a recipe expands either into one analysis node parsed from the recipe
 * script or into two group arrays, the input DatasetIds and the other AnalysisParameters. Group
 * arrays expand to their own elements, StringMapParameters expand to "key: value" strings,
 * analysis nodes expand to parameter nodes, and a parameter node expands to its value. A uri value
 * becomes a DatasetId, so the walk recurses into that dataset's own recipe, and
 * DatasetProvenanceLabelProvider renders each of these element kinds.
 */
package ncsa.gis.ui.providers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ncsa.gis.Dataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.DatasetArrayParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.StringMapParameter;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Specialized ITreeContentProvider to provide a nice representation of a dataset's provenance
 */
public class DatasetProvenanceContentProvider implements ITreeContentProvider {

    private final Logger logger = Logger.getLogger(this.getClass());

    /**
     * The parent composite is accepted but not kept; the logger is the only state.
     */
    public DatasetProvenanceContentProvider(Composite parent) {
	super();
    }

    @Override
    public Object[] getChildren(Object inputElement) {

	// A Dataset is unwrapped first so that the code below treats it exactly like its DatasetId.
	if (inputElement instanceof Dataset) {
	    inputElement = ((Dataset) inputElement).getDataId();
	}

	// The group arrays built at the end of the DatasetId branch are their own children, so each
	// input dataset or parameter sits under its folder row.
	if (inputElement instanceof DatasetId[]) {
	    return (DatasetId[]) inputElement;
	}

	if (inputElement instanceof AnalysisParameter[]) {
	    return (AnalysisParameter[]) inputElement;
	}

	if (inputElement instanceof StringMapParameter) {

	    // Unchecked cast: the actual value is taken to be a String-to-String map. Rows follow the
	    // map's key iteration order, e.g. {width=10} gives the single row "width: 10".
	    Map<String, String> values = (Map<String, String>) ((StringMapParameter) inputElement).getActualValue();

	    String[] result = new String[values.size()];
	    int i = 0;
	    for (String key : values.keySet()) {
		result[i] = key + ": " + values.get(key);
		i++;
	    }
	    return result;
	}

	if (inputElement instanceof DatasetId) {

	    Recipe recipe = ((DatasetId) inputElement).getRecipe();

	    // A dataset without a recipe is a leaf; hasChildren returns false for the same case.
	    if (recipe == null) {
		return new Object[0];
	    }

	    List<DatasetId> inputDataIds = new LinkedList<DatasetId>();
	    List<AnalysisParameter> inputAttributes = new LinkedList<AnalysisParameter>();

	    List<AnalysisParameter> parameters = recipe.getParameters();
	    String recipeScript = recipe.getScript();
	    // A script takes precedence: the parameter list fetched above is not used, and the result
	    // is a single analysis node rather than the two group arrays.
	    if (recipeScript != null) {
		// pull the inputs out of the script
		return getScriptChildren(recipeScript);
	    } else {
		for (AnalysisParameter param : parameters) {
		    if (param instanceof DatasetParameter) {
			DatasetId dsid = ((DatasetParameter) param).getDatasetId();
			// A null id is only logged and is still added, so the tree gets a null row that the
			// label provider shows with its blank text.
			if (dsid == null)
			    logger.debug("null datasetid");

			inputDataIds.add(dsid);
		    } else if (param instanceof DatasetArrayParameter) {
			for (DatasetId dsid : ((DatasetArrayParameter) param).getDatasetId()) {
			    inputDataIds.add(dsid);
			}
		    } else {
			inputAttributes.add(param);
		    }
		}
	    }

	    DatasetId[] inputDataIdArray = inputDataIds.toArray(new DatasetId[0]);
	    AnalysisParameter[] inputAttributeArray = inputAttributes.toArray(new AnalysisParameter[0]);
	    // Both arrays are returned even when empty, and hasChildren reports any array as
	    // expandable, so an empty group shows an expander with no rows beneath it.
	    return new Object[] { inputDataIdArray, inputAttributeArray };
	}

	if (inputElement instanceof ProvAnalNode) {
	    ProvAnalNode node = (ProvAnalNode) inputElement;
	    return node.params;
	}

	if (inputElement instanceof ProvParamNode) {
	    ProvParamNode param = (ProvParamNode) inputElement;
	    return new Object[] { param.value };
	}

	return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
	// Elements carry no back-references, so no parent is ever reported.
	return null;
    }

    @Override
    public boolean hasChildren(Object element) {

	if (element instanceof Dataset) {
	    element = ((Dataset) element).getDataId();
	}

	if (element instanceof DatasetId) {
	    if (((DatasetId) element).getRecipe() == null) {
		return false;
	    } else {
		return true;
	    }
	}

	if (element instanceof DatasetId[]) {
	    return true;
	}

	if (element instanceof AnalysisParameter[]) {
	    return true;
	}

	if (element instanceof StringMapParameter) {
	    return true;
	}

	// An analysis node is expandable only if the script yielded at least one declaration.
	if (element instanceof ProvAnalNode) {
	    if (((ProvAnalNode) element).params.length > 0) {
		return true;
	    }
	    return false;
	}

	// True even when the value regex did not match and value is null; getChildren then returns a
	// single null child.
	if (element instanceof ProvParamNode) {
	    return true;
	}

	return false;
    }

    @Override
    public Object[] getElements(Object inputElement) {

	// A null input yields an empty tree; any other input goes through getChildren, so a Dataset
	// input shows its recipe's contents as the top level rather than itself.
	if (inputElement == null) {
	    return new Object[0];
	}
	return getChildren(inputElement);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * Package-visible so the label provider can choose its icon; name comes from a
     * "(x).resultName" declaration and stays null if there is none.
     */
    class ProvAnalNode {
	String name; // e.g. "gs+ Buffer acre d46179..."
	ProvParamNode[] params; // the buffer distance etc.

	@Override
	public String toString() {
	    return name;
	}
    }

    class ProvParamNode {

	String name, type;
	public Object value = null;

	/**
	 * Group 2 is the type attribute (null if absent) and group 3 is the text from the end of the
	 * first opening tag up to the last closing tag, because (.*) is greedy. For <value
	 * type="uri">abc</value>, type is "uri" and value is "abc"; with no match both stay null.
	 */
	ProvParamNode(String pname, String xmlparam) {
	    this.name = pname;

	    // TODO: use proper XML parsing?
	    Matcher matchValue = Pattern.compile("<value( type=\"(.*?)\")?.*?>(.*)</value>").matcher(xmlparam);
	    if (matchValue.find()) {
		this.type = matchValue.group(2);
		this.value = matchValue.group(3);
	    }

	    // a uri value refers to another dataset
	    if ("uri".equals(type)) {
		DatasetId v = new DatasetId();
		v.setLocation(value.toString());
		value = v;
	    }
	}

	@Override
	public String toString() {
	    return name;
	}
    }

    private Object[] getScriptChildren(String recipeScript) {

	ProvAnalNode parent_node = new ProvAnalNode();

	// TODO: use proper XML parsing?
	Matcher matchEach = Pattern.compile("<declare name=\"param.([^\"]*)\">(.*?)</declare>").matcher(recipeScript);
	List<ProvParamNode> nodes = new LinkedList<ProvParamNode>();
	while (matchEach.find()) {

	    String name = matchEach.group(1);
	    String value = matchEach.group(2);

	    // "(name).resultName" gives the analysis node its name
	    Matcher matchName = Pattern.compile("(.*).resultName").matcher(name);
	    if (matchName.find()) {
		name = Messages.getString("DatasetProvenanceContentProvider.resultName");
		parent_node.name = matchName.group(1);
	    }

	    ProvParamNode child = new ProvParamNode(name, value);
	    nodes.add(child);
	}
	parent_node.params = nodes.toArray(new ProvParamNode[nodes.size()]);

	// The single analysis node is wrapped in an array so it appears as the DatasetId's only child.
	return new Object[] { parent_node };
    }
}

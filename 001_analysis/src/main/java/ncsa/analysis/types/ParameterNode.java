package ncsa.analysis.types;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import ncsa.analysis.utils.ParamSelectorUtils;
import ncsa.analysis.validators.AlwaysValidValidator;
import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.serializers.StringSerializer;
import ncsa.gis.types.AnalysisParameterSerializer;
import ncsa.tools.common.UserFacing;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * One input of an analysis node in a use case, described by a ParameterDescription. Its value
 * (the bean property "actualValue") is what the user or the use case gave: a string, number,
 * dataset, map... For a dataset input it may also be the analysis node that will produce the
 * dataset, or, for cardinality "multiple", a list of datasets and nodes. Observers are told of
 * every change of the value with "ACTUAL_VALUE".
 * <p>
 * The validator and the serializer of the value are the contributions at
 * ParameterNodeValidator.EXT_PT and AnalysisParameterSerializer.EXT_PT that best fit the
 * description's cardinality, format, phylum and types (see ParamSelectorUtils); the validator
 * named by the description's validator tag comes first.
 */
public class ParameterNode extends Observable implements UserFacing, IDatasetAcceptor {

	public static final String TAG_SELF = "parameter";
	public static final String TAG_DESCRIPTION_KEY = "description-key";
	public static final String ACTUAL_VALUE = "ACTUAL_VALUE";

	private ParameterDescription description;
	private AnalysisNode analysisNode;
	private Object actualValue;
	private Object sourceAnalysisOption;
	private ParameterNodeValidator validator;
	private boolean bound = false;
	private boolean showing = true;
	private boolean groupShowing = true;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	public ParameterNode(ParameterDescription description) {
		this.description = description;
	}

	public ParameterDescription getDescription() {
		return description;
	}

	public AnalysisNode getAnalysisNode() {
		return analysisNode;
	}

	public void setAnalysisNode(AnalysisNode analysisNode) {
		this.analysisNode = analysisNode;
	}

	public Object getActualValue() {
		return actualValue;
	}

	/**
	 * Sets the value. An analysis description stands for a new analysis node of the use case that
	 * feeds this input: the node is made, connected to this input and becomes the value.
	 */
	public void setActualValue(Object value) {
		if (value instanceof AnalysisDescription)
			value = createSourceNode((AnalysisDescription) value);
		Object old = actualValue;
		actualValue = value;
		changed(old);
	}

	/**
	 * Adds a value to those of an input of cardinality "multiple"; an analysis description is
	 * turned into a node as in setActualValue.
	 */
	@SuppressWarnings("unchecked")
	public void addValue(Object value) {
		if (value instanceof AnalysisDescription)
			value = createSourceNode((AnalysisDescription) value);
		Object old = actualValue;
		List<Object> values = new LinkedList<Object>();
		if (actualValue instanceof Collection)
			values.addAll((Collection<Object>) actualValue);
		else if (actualValue != null)
			values.add(actualValue);
		values.add(value);
		actualValue = values;
		changed(old);
	}

	/**
	 * Removes a value: the value itself or, of a list, the element.
	 */
	@SuppressWarnings("unchecked")
	public void removeValue(Object value) {
		Object old = actualValue;
		if (actualValue == value) {
			actualValue = null;
		} else if (actualValue instanceof Collection) {
			List<Object> values = new LinkedList<Object>((Collection<Object>) actualValue);
			values.remove(value);
			actualValue = values;
		} else {
			return;
		}
		changed(old);
	}

	/**
	 * Makes the analysis node the value, or adds it to the values of an input of cardinality
	 * "multiple".
	 */
	public void smartSetValue(AnalysisNode node) {
		if (isCardinalityMultiple())
			addValue(node);
		else
			setActualValue(node);
	}

	private AnalysisNode createSourceNode(AnalysisDescription description) {
		AnalysisNode node = new AnalysisNode(description);
		return analysisNode.getUseCase().addAnalysisNodeConnection(node, this);
	}

	private void changed(Object old) {
		setChanged();
		notifyObservers(ACTUAL_VALUE);
		support.firePropertyChange("actualValue", old, actualValue);
	}

	/**
	 * Forces observers to be notified with the given argument.
	 */
	public void forceUpdate(Object data) {
		setChanged();
		notifyObservers(data);
	}

	/**
	 * @return the analysis nodes among the values, in order
	 */
	public List<AnalysisNode> getSourceAnalysisNodes() {
		List<AnalysisNode> nodes = new LinkedList<AnalysisNode>();
		if (actualValue instanceof AnalysisNode) {
			nodes.add((AnalysisNode) actualValue);
		} else if (actualValue instanceof Collection) {
			for (Object value : (Collection<?>) actualValue) {
				if (value instanceof AnalysisNode)
					nodes.add((AnalysisNode) value);
			}
		}
		return nodes;
	}

	/**
	 * @return the dataset the value stands for: the value itself, or the first result of a
	 *         completed analysis node; null when there is none yet
	 */
	public Dataset getDatasetValue() {
		if (actualValue instanceof Dataset)
			return (Dataset) actualValue;
		if (actualValue instanceof AnalysisNode) {
			List<Dataset> results = ((AnalysisNode) actualValue).getResultDatasets();
			if (results != null && !results.isEmpty())
				return results.get(0);
		}
		return null;
	}

	/**
	 * @return the analysis chosen to produce the value (an AnalysisDescription), or null
	 */
	public Object getSourceAnalysisOption() {
		return sourceAnalysisOption;
	}

	public void setSourceAnalysisOption(Object sourceAnalysisOption) {
		this.sourceAnalysisOption = sourceAnalysisOption;
	}

	public boolean isCardinalityMultiple() {
		return ParameterDescription.CARDINALITY_MULTIPLE.equals(description.getCardinality());
	}

	/**
	 * @return the input of the same analysis this one depends on (see
	 *         ParameterDescription.getDependency), or null
	 */
	public ParameterNode getDependencyNode() {
		if (description.getDependency() == null || analysisNode == null)
			return null;
		return analysisNode.getParameter(description.getDependency());
	}

	/**
	 * @return whether this input depends on another whose dataset is not there yet
	 */
	public boolean isUnresolvedDependentNode() {
		ParameterNode dependency = getDependencyNode();
		return dependency != null && dependency.getDatasetValue() == null;
	}

	/**
	 * @return the validator of the input, made on first use: the one the description's validator
	 *         tag names, else the best fit
	 */
	public ParameterNodeValidator getValidator() {
		if (validator == null) {
			Iterator<String> tags = description.getCustomValidators().keySet().iterator();
			Object found = ParamSelectorUtils.findObjectForParameter(this, ParameterNodeValidator.EXT_PT,
					tags.hasNext() ? tags.next() : null);
			validator = found instanceof ParameterNodeValidator ? (ParameterNodeValidator) found : new AlwaysValidValidator();
			validator.setParameterNode(this);
		}
		return validator;
	}

	public boolean isValid() {
		return getValidator().isValid(actualValue);
	}

	/**
	 * Gives an input without a value its default (see AnalysisNode.getDefaultFor).
	 */
	public void loadDefaults() {
		if (actualValue != null || analysisNode == null)
			return;
		Object value = analysisNode.getDefaultFor(description.getKey());
		if (value != null)
			setActualValue(value);
	}

	/**
	 * @return the serializer of the value, made for each use
	 */
	public AnalysisParameterSerializer getSerializer() {
		Object found = ParamSelectorUtils.findObjectForParameter(this, AnalysisParameterSerializer.EXT_PT);
		if (found instanceof AnalysisParameterSerializer)
			return (AnalysisParameterSerializer) found;
		return new StringSerializer();
	}

	/**
	 * @param detailed true for the value as it is saved (with serializer id and node ids), false
	 *            for the value as a script reads it
	 * @return the value written by its serializer; null for no value
	 */
	public Element getSerializedValue(boolean detailed) {
		if (actualValue == null)
			return null;
		return getSerializer().valueAsSerializedElement(detailed, description.getKey(), actualValue);
	}

	public void setValueFromSerializedElement(Element element) {
		setActualValue(AnalysisParameterSerializer.deserialize(element));
	}

	/**
	 * Written as a "parameter" element naming its description's key, holding the value as its
	 * serializer writes it in detail.
	 */
	public Element asElement() {
		Element element = new DefaultElement(TAG_SELF);
		element.addAttribute(TAG_DESCRIPTION_KEY, description.getKey());
		Element value = getSerializedValue(true);
		if (value != null)
			element.add(value);
		return element;
	}

	public void initializeFromElement(Element element) {
		if (!element.elements().isEmpty())
			setValueFromSerializedElement((Element) element.elements().get(0));
	}

	/**
	 * @return the dataset types the input accepts: those of its description, else those of its
	 *         dataset format
	 */
	public String[] getAcceptedTypes() {
		List<String> types = description.getTypes();
		if (types.isEmpty() && description.getFormat() != null)
			types = Arrays.asList(SchemaProvider.getTypesFromDatasetFormat(description.getFormat()));
		String[] accepted = new String[types.size()];
		for (int i = 0; i < accepted.length; i++)
			accepted[i] = SchemaProvider.getTypeByFullId(types.get(i));
		return accepted;
	}

	/**
	 * Takes the datasets as values: the first one for a single input, all of them added for a
	 * multiple one.
	 */
	public void acceptDatasets(Dataset[] datasets) {
		if (datasets.length == 0)
			return;
		if (!isCardinalityMultiple()) {
			setActualValue(datasets[0]);
			return;
		}
		for (Dataset dataset : datasets)
			addValue(dataset);
	}

	/**
	 * @return whether the source is a dataset of an accepted type
	 */
	public boolean canAccept(Object source) {
		if (!(source instanceof Dataset))
			return false;
		String typeId = ((Dataset) source).getTypeId();
		List<String> accepted = Arrays.asList(getAcceptedTypes());
		return accepted.isEmpty() || accepted.contains(typeId) || accepted.contains(SchemaProvider.getTypeByFullId(typeId));
	}

	public boolean isBound() {
		return bound;
	}

	/**
	 * @param bound whether a form field is bound to the value
	 */
	public void setBound(boolean bound) {
		this.bound = bound;
	}

	/**
	 * @return whether the input shows: it is not hidden itself nor is its group
	 */
	public boolean isShowing() {
		return showing && groupShowing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public void setGroupShowing(boolean groupShowing) {
		this.groupShowing = groupShowing;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public String toString() {
		return description.getKey() + "=" + actualValue;
	}
}

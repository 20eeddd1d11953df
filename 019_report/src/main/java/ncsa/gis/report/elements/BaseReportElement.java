package ncsa.gis.report.elements;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ncsa.gis.Dataset;
import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.report.types.Dimensions;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.UserFacing;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Any element that is to be part of a report must extend this class
 * 
 * Instances of this class represent an element of a report, with position
 * and size information.
 * 
 * Every report element is a nested container, and all of its elements are
 * attached to it for serialization. All of these report elements may have
 * childs of their own.
 * 
 */
public abstract class BaseReportElement implements UserFacing {

	public static final String EXT_PT = "ncsa.gis.reports.reportElements";
	/**
	 * The logger is keyed by the runtime subclass, so messages appear under the concrete element
	 * type.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private List<BaseReportElement> children = new LinkedList<BaseReportElement>();

	/**
	 * Indicates that there is no spacial size information about this object.
	 * Used in methods like getHeight
	 */
	public static final int POSITION_DEFAULT = -1;

	/**
	 * Indicates that the element should be right aligned
	 */
	public static final int POSITION_RIGHT_ALIGN = -2;

	public static final String PROP_HEIGHT = "height";

	public static final String PROP_WIDTH = "width";

	public static final String PROP_X = "x";
	public static final String PROP_Y = "y";

	public static final String PROP_SCENARIO = "scenario";
	public static final String PROP_DATASET = "dataset";

	public static final String SIZE_PROP = "SIZE_PROP";
	public static final String LOCATION_PROP = "LOCATION_PROP";

	public static final String CHILD_ADDED_PROP = "CHILD_ADDED_PROP";
	public static final String CHILD_REMOVED_PROP = "CHILD_REMOVED_PROP";

	public static final String TAG_DS_SCHEMA = "dataset-schema";
	public static final String ELEM_CHILDREN = "children";

	private Scenario scenario;

	private Dataset dataset;

	/**
	 * Schema document id of a dataset. This is the programmatically selected
	 * way of associating this report element with a specific Dataset
	 */
	protected String datasetSchema;

	/**
	 * -1 marks a value as unset, so a real coordinate or size of -1 cannot be told apart from
	 * unset. The right-align value -2 passes through the getters unchanged.
	 */
	private float x = POSITION_DEFAULT;
	private float y = POSITION_DEFAULT;
	private float height = POSITION_DEFAULT;
	private float width = POSITION_DEFAULT;

	/**
	 * A link to the objects parent. For the report body, this will be null.
	 */
	private BaseReportElement parent;

	public BaseReportElement() {
	}

	/**
	 * The list of child objects.
	 * 
	 * @return
	 */
	public List<BaseReportElement> getChildren() {
		// This is the live list, so changes made through it skip setParent and the child events.
		// reorderChildren replaces this list, so a reference taken before rendering stops tracking
		// the children afterwards.
		return children;
	}

	/**
	 * Add a child object. This sets up mirrored links.
	 * 
	 * @param element
	 */
	public void addChild(BaseReportElement element) {
		// A child inherits the dataset only when it also had no scenario. A child that already has
		// a scenario keeps a null dataset. The dataset check is needed because setDataset
		// dereferences its argument.
		if (element.getScenario() == null) {
			element.setScenario(this.getScenario());
			if (element.getDataset() == null && this.getDataset() != null) {
				element.setDataset(this.getDataset());
			}
		}

		// The list accepts the same element twice. The element is not taken out of any former
		// parent's list.
		children.add(element);
		element.setParent(this);
		// With a null old value PropertyChangeSupport always fires. Listeners receive the live
		// list, not a snapshot.
		firePropertyChange(CHILD_ADDED_PROP, null, children);
	}

	/**
	 * Remove the child object.
	 * 
	 * @param element
	 * @return
	 */
	public boolean removeChild(BaseReportElement element) {
		// The event fires even when the element was absent, and the removed child keeps its parent
		// link.
		boolean wasThere = children.remove(element);
		firePropertyChange(CHILD_REMOVED_PROP, null, children);
		return wasThere;
	}

	/**
	 * Called by the parent to set the link back to itself
	 * 
	 * @param parent
	 */
	protected void setParent(BaseReportElement parent) {
		this.parent = parent;
	}

	/**
	 * The element that this object is chained to. This is used for traversing
	 * up the report model tree.
	 * 
	 * @return
	 */
	protected BaseReportElement getParent() {
		return parent;
	}

	/**
	 * Traverses up the chain of parents until it finds the report body.
	 * 
	 * @return the ReportBody element
	 * @throws ReportRenderException
	 *             if the element or any of its fathers is not contained in a
	 *             report body.
	 */
	public ReportBody getReportBody() throws ReportRenderException {
		// Recursion stops at the nearest ReportBody. An element with no ReportBody anywhere up the
		// chain throws.
		if (this instanceof ReportBody) {
			return (ReportBody) this;
		}

		if (parent == null) {
			throw new ReportRenderException("Element is not contained in a ReportBody");
		} else {
			return parent.getReportBody();
		}
	}

	/**
	 * What scenario is the element bound to. May be null if element is not tied
	 * to a scenario.
	 * 
	 * @return useful for dataset binding
	 */
	public Scenario getScenario() {
		return scenario;
	}

	/**
	 * What dataset (if any) is this report element bound to
	 * 
	 * @return
	 */
	public Dataset getDataset() {
		return dataset;
	}

	/**
	 * Set the scenario
	 * 
	 * @param scn
	 *            scenario to bind the report elements to
	 * @param force
	 *            if true, the scenario is also set on all child elements
	 *            recursively. If false, only this element's scenario is set
	 */
	public void setScenario(Scenario scn, boolean force) {
		Scenario old = this.scenario;
		this.scenario = scn;
		// PropertyChangeSupport suppresses the event when the old and new values are equal and
		// non-null.
		firePropertyChange(PROP_SCENARIO, old, scn);

		// With force, every descendant is overwritten, including ones that had their own scenario.
		if (force) {
			for (BaseReportElement child : children) {
				child.setScenario(scn, true);
			}
		}
	}

	/**
	 * Set the scenario without changing the children
	 * 
	 * @param scn
	 */
	public void setScenario(Scenario scn) {
		this.setScenario(scn, false);
	}

	/**
	 * Bind this report element to a dataset and remember the dataset's schema
	 * type id. This method should be overridden if the child element holds
	 * some kind of schema object.
	 * 
	 * @param dataset
	 */
	public void setDataset(Dataset dataset) {
		Dataset old = this.dataset;
		this.dataset = dataset;
		// The event fires before datasetSchema changes, so listeners still see the old schema id.
		// The argument must be non-null.
		firePropertyChange(PROP_DATASET, old, dataset);
		datasetSchema = dataset.getTypeId();
	}

	/**
	 * This makes a recursive call to the entire report tree and associates
	 * datasets to report elements that specify a schema. This is the
	 * programmatically sane way of setting a dataset
	 */
	public void setDatasetsBySchemaTypes(Map<String, Dataset> datasetsForSchemaIds) {
		// Elements without a schema look up a null key, and maps that reject null keys, such as
		// TreeMap, throw here.
		Dataset tmp = datasetsForSchemaIds.get(datasetSchema);
		if (tmp != null) {
			// setDataset replaces datasetSchema with the dataset's own type id.
			setDataset(tmp);
		}
		for (BaseReportElement child : children) {
			child.setDatasetsBySchemaTypes(datasetsForSchemaIds);
		}
	}

	/**
	 * Traverse the element tree and get a list of all dataset ids that are
	 * required by this element.
	 * 
	 * @return
	 */
	public Set<String> getAllSchemas() {
		Set<String> ret = new HashSet<String>();
		if (datasetSchema != null) {
			ret.add(datasetSchema);
		}

		for (BaseReportElement child : children) {
			ret.addAll(child.getAllSchemas());
		}

		return ret;
	}

	/**
	 * Fill in any default data that the dataset argument can infer.
	 */
	public void setToDatasetDefaults() {
		// Only this element and its direct children are configured; grandchildren are not reached.
		autoConfigDatasetDefaults();
		for (BaseReportElement child : children) {
			child.autoConfigDatasetDefaults();
		}
	}

	/**
	 * To be overridden if needed. Called by all report elements that have had
	 * setToDatasetDefaults() called.
	 */
	protected void autoConfigDatasetDefaults() {
	}

	/**
	 * @return X value of the element
	 */
	public float getX() {
		return x;
	}

	/**
	 * Get an X if not set. Useful when positioning things automatically.
	 * 
	 * @param defaultX
	 *            position returned when no X is set
	 * @return
	 */
	public float getX(float defaultX) {
		// Only exactly -1 counts as unset, so a right-aligned x of -2 is returned as is.
		if (x == POSITION_DEFAULT) {
			return defaultX;
		}
		return getX();
	}

	/**
	 * Set the X position of the element. Defaults to POSITION_DEFAULT.
	 * 
	 * @param x
	 *            - x position of the element
	 */
	public void setX(float x) {
		float old = this.x;
		this.x = x;
		firePropertyChange(PROP_X, old, x);
	}

	public float getY() {
		return y;
	}

	/**
	 * Get a Y if not set. Useful when positioning things automatically.
	 * 
	 * @param defaultY
	 *            position returned when no Y is set
	 * @return
	 */
	public float getY(float defaultY) {
		if (y == POSITION_DEFAULT) {
			return defaultY;
		}
		return getY();
	}

	/**
	 * Set the Y position of the element.
	 * 
	 * @param y
	 *            - y position of the element
	 */
	public void setY(float y) {
		float old = this.y;
		this.y = y;
		firePropertyChange(PROP_Y, old, y);
	}

	/**
	 * Set of the X and Y coordinates
	 * 
	 * @param x
	 *            value
	 * @param y
	 *            value
	 * 
	 * @see #setY(float) and #setX(float)
	 */
	public void setLocation(float x, float y) {
		setX(x);
		setY(y);
		// This fires after the separate x and y events. The old value is an Integer and the new
		// one a Float, so they never compare equal and the event always fires.
		firePropertyChange(LOCATION_PROP, POSITION_DEFAULT, x);
	}

	/**
	 * Setter for height and width
	 * 
	 * @param width
	 *            value
	 * @param height
	 *            value
	 * @see #setHeight(float) and #setWidth(float)
	 */
	public void setSize(float width, float height) {
		setWidth(width);
		setHeight(height);
		// As with LOCATION_PROP, the Integer -1 and the Float width never compare equal, so this
		// always fires after the width and height events.
		firePropertyChange(SIZE_PROP, POSITION_DEFAULT, width);
	}

	/**
	 * The height of the element. Subclasses should override for type specific
	 * calculations
	 * 
	 * @return height of element
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * Get the height, or return the default
	 * 
	 * @param defaultHeight
	 * @return
	 */
	public float getHeight(float defaultHeight) {
		// This tests the stored field, not getHeight(), so an overriding getHeight() is bypassed
		// while the field is unset.
		if (height == POSITION_DEFAULT) {
			return defaultHeight;
		}
		return getHeight();
	}

	/**
	 * Set the height of the element
	 * 
	 * @param height
	 */
	public void setHeight(float height) {
		float old = this.height;
		this.height = height;
		firePropertyChange(PROP_HEIGHT, old, height);
	}

	/**
	 * Get the width of the element.
	 * 
	 * @return
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * Get the width, or return the default
	 * 
	 * @param defaultWidth
	 * @return the default width if not already set
	 */
	public float getWidth(float defaultWidth) {
		if (width == POSITION_DEFAULT) {
			return defaultWidth;
		}
		return getWidth();
	}

	public void setWidth(float width) {
		float old = this.width;
		this.width = width;
		firePropertyChange(PROP_WIDTH, old, width);
	}

	/**
	 * The largest y + height of this element and all of its descendants. If
	 * the bounding box is not accurate with the size of the elements, then
	 * this method should be overridden.
	 * 
	 * @return coordinate of the bottom of the boundary box for this element
	 */
	public float getBottom() {
		return getBottom(this);
	}

	/**
	 * The furthest down element from the parent
	 * 
	 * @param parent
	 * @return the Y coordinate of the bottom of the lowest element within the
	 *         parent that is contained within the parent
	 */
	protected float getBottom(BaseReportElement parent) {
		// Starting at 0 means the result is never negative. An element whose dimensions fail to
		// compute contributes 0.
		float max = 0;
		try {
			// Unset values come back as 1, so an untouched element has bottom 1 + 1 = 2.
			Dimensions dim = parent.getComputedDimensions();
			max = dim.height + dim.y;
		} catch (ReportRenderException e) {
			logger.error("Could not compute dimensions while getting bottom of element", e);
		}

		for (BaseReportElement child : parent.getChildren()) {
			// This calls this object's overload with the child as argument. A subclass override of
			// this method therefore governs the whole walk, not the child's own override.
			float tmp = getBottom(child);
			if (tmp > max) {
				max = tmp;
			}
		}

		return max;
	}

	/**
	 * Set the Y coordinate of this element to the bottom of the given element,
	 * including its children.
	 * 
	 * @param element
	 */
	public void setBelow(BaseReportElement element) {
		this.setBelow(element, 0);
	}

	/**
	 * Set the element at offset units below the parent.
	 * 
	 * @param parent
	 * @param offset
	 */
	public void setBelow(BaseReportElement parent, int offset) {
		// Example: a subtree ending at 120 with offset 10 places this element at y = 130.
		this.setY(parent.getBottom() + offset);
	}

	/**
	 * Render this element and then all of its children to the report.
	 * 
	 * @param rendered
	 * @param monitor
	 */
	public void renderToReport(RenderedReport rendered, IProgressMonitor monitor) throws ReportRenderException {
		// The sub-monitor takes one unit of the caller's monitor and splits it into 1 + child
		// count units. The element itself and each child consume one sub-monitor unit through
		// their own SubProgressMonitor.
		SubProgressMonitor tmpMonitor = new SubProgressMonitor(monitor, 1);
		tmpMonitor.beginTask(Messages.getString("BaseReportElement.renderingReportElement"), 1 + getChildren().size());
		renderElementToReport(rendered, new SubProgressMonitor(tmpMonitor, 1));
		for (BaseReportElement element : getChildren()) {
			element.renderToReport(rendered, tmpMonitor);
		}
		tmpMonitor.done();
	}

	/**
	 * Overrides of the size getters take part here. An element whose getHeight() never returns -1
	 * never counts as default-positioned.
	 */
	protected boolean useDefaultPositioning() {
		// Anything default here means that the element hasn't been touched in
		// the editor.
		if (this.getX() == POSITION_DEFAULT && getY() == POSITION_DEFAULT && getHeight() == POSITION_DEFAULT
				&& getWidth() == POSITION_DEFAULT) {
			// no specific size constraints
			return true;
		}
		return false;
	}

	/**
	 * Add the element itself to the report. Children are rendered separately
	 * by renderToReport.
	 * 
	 * @param rendered
	 * @param monitor
	 */
	public abstract void renderElementToReport(RenderedReport rendered, IProgressMonitor monitor)
			throws ReportRenderException;

	/**
	 * Save report element thyself, including position, size, dataset schema
	 * and all children.
	 * 
	 * @return
	 */
	public Element asElement() {
		// Subclass data comes first, then the base properties are appended to the same element,
		// then the children. The element's name is the tag used to recreate it on load.
		Element ret = asXmlElement();
		addSerializedStringProperty(ret, Float.toString(x), PROP_X);
		addSerializedStringProperty(ret, Float.toString(y), PROP_Y);
		addSerializedStringProperty(ret, Float.toString(width), PROP_WIDTH);
		addSerializedStringProperty(ret, Float.toString(height), PROP_HEIGHT);

		if (datasetSchema != null) {
			addSerializedStringProperty(ret, datasetSchema, TAG_DS_SCHEMA);
		}

		// children are serialized here so that subclasses don't have to
		Element childElem = ret.addElement(ELEM_CHILDREN);
		for (BaseReportElement child : this.getChildren()) {
			childElem.add(child.asElement());
		}

		return ret;
	}

	/**
	 * Initialize self from the saved element, including position, size,
	 * dataset schema and all children.
	 * 
	 * @param elem
	 */
	public void initializeFromElement(Element elem) {
		// Subclass state is restored first. Base fields are assigned directly, so no change events
		// fire.
		initializeFromXmlElement(elem);
		// All four position properties must be present. A missing one reaches parseFloat as null
		// and throws.
		x = Float.parseFloat(restoreSerializedStringProperty(elem, PROP_X));
		y = Float.parseFloat(restoreSerializedStringProperty(elem, PROP_Y));
		width = Float.parseFloat(restoreSerializedStringProperty(elem, PROP_WIDTH));
		height = Float.parseFloat(restoreSerializedStringProperty(elem, PROP_HEIGHT));

		// This is null when the saved element has no schema, which leaves the element unbound.
		datasetSchema = restoreSerializedStringProperty(elem, TAG_DS_SCHEMA);

		// add all of the children of the element
		Iterator<Element> it = elem.element(ELEM_CHILDREN).elementIterator();
		while (it.hasNext()) {
			Element cur = it.next();
			try {
				// The tag name picks the implementation from the extension point. An unknown tag
				// is logged and skipped, so the remaining children still load.
				BaseReportElement child = (BaseReportElement) BaseDescriptorHelper.createNew(cur.getName(),
						EXT_PT);
				child.initializeFromElement(cur);
				// The child is added only after it is fully restored, so its own children are
				// attached when CHILD_ADDED_PROP fires.
				addChild(child);
			} catch (UnknownExtensionException e) {
				logger.error("could not find report element with tag: " + cur.getName(), e);
			}
		}
	}

	/**
	 * Subclasses put their information into a dom4j element. The base class
	 * then fills in other data in this object.
	 * 
	 * @return
	 */
	public abstract Element asXmlElement();

	/**
	 * Subclasses restore their own information from the saved element.
	 * 
	 * @param savedSelf
	 */
	public abstract void initializeFromXmlElement(Element savedSelf);

	public void addPropertyChangeListener(PropertyChangeListener list) {
		listeners.addPropertyChangeListener(list);
	}

	public void removePropertyChangeListener(PropertyChangeListener list) {
		listeners.removePropertyChangeListener(list);
	}

	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		listeners.firePropertyChange(property, oldValue, newValue);
	}

	/**
	 * Compute the dimensions of this element according to the report.
	 * 
	 * @return
	 * @throws ReportRenderException
	 */
	public Dimensions getComputedDimensions() throws ReportRenderException {
		// Unset values are replaced by 1, while the right-align value -2 passes through unchanged.
		return new Dimensions(getX(1), getY(1), getWidth(1), getHeight(1));
	}

	/**
	 * a convenience to get the y coordinate mirrored against the height of
	 * the report body
	 * 
	 * @param originalY
	 *            the original y coordinate
	 * @return body height - originalY
	 * @throws ReportRenderException
	 *             if the attempt to get the body height fails
	 */
	protected float getMirroredY(float originalY) throws ReportRenderException {
		// Example: a body height of 800 and y of 100 give 700.
		return getReportBody().getHeight() - originalY;
	}

	/**
	 * Calls beforeRender() on this element and then, recursively, on all of
	 * its children.
	 */
	public void internalBeforeRender() {
		// beforeRender reorders the children before this loop, so they are visited in the new
		// order. An override of beforeRender that does not call super skips the reorder.
		this.beforeRender();
		// propagate to all of the children
		for (BaseReportElement r : children) {
			r.internalBeforeRender();
		}
	}

	/**
	 * To be called before rendering begins;
	 */
	protected void beforeRender() {
		reorderChildren();
	}

	/**
	 * Calls beforeClose on this element and on its direct children.
	 * 
	 * @throws ReportRenderException
	 */
	public void onCloseDocument(RenderedReport context) throws ReportRenderException {
		// This reaches direct children only; grandchildren get no beforeClose from here.
		beforeClose(context);

		for (BaseReportElement r : children) {
			r.beforeClose(context);
		}
	}

	/**
	 * To be called before closing the report
	 * 
	 * @throws ReportRenderException
	 *             anticipated client cleanup exception
	 */
	protected void beforeClose(RenderedReport context) throws ReportRenderException {

	}

	/**
	 * Change the order of the children so that the "floating" elements are
	 * placed and rendered first.
	 * 
	 * first item: elements that repeat every page or have no positioning
	 * information, in their current order.
	 * 
	 * second item: all other elements, sorted by y + height (tables that span
	 * pages are sorted by a heavily scaled key)
	 */
	private void reorderChildren() {
		// Floating children keep their relative order, and the fixed children follow in ascending
		// key order.
		final List<BaseReportElement> floatingElements = new ArrayList<BaseReportElement>(children.size());

		final Map<Float, List<BaseReportElement>> fixedChildren = new TreeMap<Float, List<BaseReportElement>>();

		for (BaseReportElement child : children) {
			if (child instanceof TableReportElement) {
				float key = child.getHeight() + child.getY();
				if (((TableReportElement) child).getSpanPages()) {
					// This pushes spanning tables behind the others. Example: y 100 and height 50
					// give 150 × 200000 = 30,000,000. Math.abs keeps an unset table (-1 + -1 = -2)
					// positive, at 400,000.
					key = Math.abs(key * 200000);
				}
				putFixedChild(fixedChildren, key, child);
			} else if (child instanceof PageRepeatableReportElement
					&& ((PageRepeatableReportElement) child).isRepeatEveryPage()) {
				// Page repeatable elements that currently repeat every page
				floatingElements.add(child);
			} else if (child.useDefaultPositioning()) {
				// other elements that are not tables and do not have any
				// size or positioning information
				floatingElements.add(child);
			} else {
				putFixedChild(fixedChildren, child.getHeight() + child.getY(), child);
			}
		}

		// floating elements always go first; all fixed child elements are
		// added to the end of the list
		for (List<BaseReportElement> e : fixedChildren.values()) {
			floatingElements.addAll(e);
		}
		// The list object is replaced rather than refilled.
		this.children = floatingElements;
	}

	private static void putFixedChild(Map<Float, List<BaseReportElement>> map, float key, BaseReportElement child) {
		List<BaseReportElement> list = map.get(key);
		if (list == null) {
			list = new ArrayList<BaseReportElement>();
			map.put(key, list);
		}
		list.add(child);
	}

	/**
	 * This adds a "property" element to the child that can be read back with
	 * restoreSerializedStringProperty. This method does not do any lookups,
	 * so the name of the property should be correct, or the expected
	 * attribute will not exist.
	 * 
	 * @param child
	 * @param propertyValue
	 * @param propertyName
	 */
	protected void addSerializedStringProperty(Element child, String propertyValue, String propertyName) {
		// The value is stored as <property name=... value=...>, the form
		// restoreSerializedStringProperty reads.
		Element tmp = child.addElement("property");
		tmp.addAttribute("name", propertyName);
		tmp.addAttribute("value", propertyValue);
	}

	/**
	 * Returns the value of the first matching property, or null if the name is null or nothing
	 * matches.
	 */
	protected String restoreSerializedStringProperty(Element child, String propertyName) {
		if (propertyName == null) {
			return null;
		}

		Iterator<Element> it = child.elementIterator("property");
		while (it.hasNext()) {
			Element tmp = it.next();
			if (propertyName.equals(tmp.attributeValue("name"))) {
				return tmp.attributeValue("value");
			}
		}

		return null;
	}
}

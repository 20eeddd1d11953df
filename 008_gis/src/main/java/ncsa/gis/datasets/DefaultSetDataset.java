package ncsa.gis.datasets;

import ncsa.gis.defaults.DefaultSet;
import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Simple, dumb dataset, basically just the same thing as the wrapper DefaultSet
 * class, but it has the appropriate stuff to hook into Paradise.
 */
public class DefaultSetDataset extends AbstractDataset implements
		UserFacing {

	private final Logger logger = Logger.getLogger(this.getClass());

	public final static String TAG_SELF = "defaultset-dataset";
	public final static String TAG_SETS = "dataset-sets";

	public static final String TAG_FORMAT = "defaultset";
	public static final String TAG_ID = "ncsa.gis.schemas." + TAG_FORMAT;




	private DefaultSet defaultSet;


	public DefaultSetDataset() {
		super();
		// Set directly rather than through setTypeId, so no standard metadata is applied.
		this.typeId = TAG_ID;
	}

	public DefaultSetDataset(DefaultSet defaultSet) {
		// this() runs first so the type id is set before the set is stored.
		this();
		this.setDefaultSet(defaultSet);
	}

	/**
	 * @return the defaultSet
	 */
	public DefaultSet getDefaultSet() {
		return defaultSet;
	}

	/**
	 * @param defaultSet
	 *            the defaultSet to set
	 */
	public void setDefaultSet(DefaultSet defaultSet) {
		this.defaultSet = defaultSet;
	}




	@Override
	public Element asElement() {
		// The self tag and each individual defaultSet are meaningless, other
		// than
		// to contain the minimum information to be able to link the match-set
		// to its property-set.

		Element retVal = new DefaultElement(TAG_SELF);

		// With no set the element has no children.
		if (this.defaultSet != null) {
			retVal.add(defaultSet.asElement());
		}

		return retVal;
	}

	@Override
	public void initializeFromElement(Element e) {
		// Expects the set's data in the default-set child that asElement writes.
		Element d = e.element("default-set");
		defaultSet = new DefaultSet(d);
	}



	/**
	 * This gets the handy default format type.
	 */
	@Override
	public String getDataFormat() {
		return TAG_FORMAT;
	}

	public String getDefaultSetName() {
		if(this.defaultSet == null){
			logger.error("null default set");
			// Returns a placeholder instead of throwing.
			return "(null)";
		}else{
		return defaultSet.getName();
		}
	}

	public long getDefaultSetTimestamp() {
		if(this.defaultSet == null){
			logger.error("null default set");
			// Returns 1 instead of throwing when no set is held.
			return 1;
		}else{
		return defaultSet.getTimeStamp();
		}
	}




	/**
	 * Uses the default set's name.
	 */
	@Override
	public String getFriendlyName() {
		// Overrides the stored name, so setFriendlyName and renameLocally do not change what this
		// returns, while getOriginalFriendlyName still returns the stored field.
		if(defaultSet == null){
			return "(null)";
		}else{
		return defaultSet.getName();
		}
	}



	





}

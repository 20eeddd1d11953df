/*
 * Holds one analysis entry read from an Eclipse extension configuration element: the inherited
 * category, an id, a description and a comma-separated list of produced types. The element
 * constructor stores the element and then runs init to fill these fields; the no-argument
 * constructor leaves them unset until setters are called.
 */
package ncsa.gis.descriptors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;

public class AnalysisDescriptor extends CategoryDescriptor {

	protected static final Logger logger = Logger.getLogger(AnalysisDescriptor.class);

	public final static String TAG_PRODUCED_TYPES = "producedTypes";
	public final static String TAG_DESCRIPTION = "description";

	protected String producedTypes;
	protected String description;

	/**
	 * Constructor
	 */
	public AnalysisDescriptor() {

	}

	/**
	 * Constructor
	 */
	public AnalysisDescriptor(IConfigurationElement element) {
		// This assignment must come before init, since every attribute read in init goes through
		// this element.
		this.element = element;
		init();
	}

	// ==========================================================================
	// Parse the data from the extension tag
	// ==========================================================================
	@Override
	public void init() {
		super.init();
		id = getAttribute(element, "id", null);
		description = getAttribute(element, TAG_DESCRIPTION, "");
		// An IllegalArgumentException from this read is swallowed. The field then stays null on a
		// new instance, and getProducedTypeArray returns null.
		try {
			producedTypes = getAttribute(element, TAG_PRODUCED_TYPES, null);
		} catch (IllegalArgumentException iae) {
		}
	}

	// *** Getters and Setters ***

	public String getProducedTypes() {
		return producedTypes;
	}

	public void setProducedTypes(String producedTypes) {
		this.producedTypes = producedTypes;
	}

	public String[] getProducedTypeArray() {
		// Splits on commas, skipping empty tokens, and then trims each piece, so "a, b,,c" gives
		// {"a","b","c"}; null text gives null.
		return StringUtils.stripAll(StringUtils.split(producedTypes, ","));
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}

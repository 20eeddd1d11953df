/*
 * Describes one entry of the ncsa.gis.unitConversionCustom extension point, adding a unit type to
 * the inherited category and id. The element constructor stores the element and runs init. init
 * does the full parent parsing, then reads the id and the unit type, passing an empty string as
 * the unit type's fallback.
 */
package ncsa.gis.descriptors;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;

public class UnitConversionCustomDescriptor extends CategoryDescriptor {

	protected static final Logger logger = Logger.getLogger(UnitConversionCustomDescriptor.class);

	public static final String UNIT_TYPE = "unitType";
	public static final String EXT_PT = "ncsa.gis.unitConversionCustom";

	protected String unitType;

	/**
	 * Constructor
	 */
	public UnitConversionCustomDescriptor() {

	}

	/** Constructor */
	public UnitConversionCustomDescriptor(IConfigurationElement element) {
		// This assignment is needed before init, which reads all attributes from this element.
		this.element = element;
		init();
	}

	// ============================================================================
	// Parse the data from the extension tag
	// ============================================================================
	@Override
	public void init() {
		super.init();
		id = getAttribute(element, "id", null);
		// An IllegalArgumentException from this read is swallowed, so unitType keeps its previous
		// value, which is null on a fresh instance.
		try {
			unitType = getAttribute(element, UNIT_TYPE, "");
		} catch (IllegalArgumentException iae) {
		}
	}

	// *** Getters and Setters ***

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

}

package ncsa.gis.units;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

/**
 * Descriptor for one unit registered at extension point ncsa.gis.unit. It holds the abbreviation,
 * the unit type, the factor to that type's default unit and a display pattern.
 */
public class UnitDescriptor extends BaseDescriptor {
	public static final String EXT_PT = "ncsa.gis.unit";
	
	public static final String TAG_ABBREVIATION = "abbreviation";
	public static final String TAG_CONVERSION = "conversionToDefault";
	public static final String TAG_UNIT_TYPE = "unitType";
	public static final String TAG_DISPLAY_PATTERN = "displayPattern";
	
	protected String abbreviation;
	protected String unitType;
	
	
	/**
	 * This is the conversion factor to get from this unit to the default unit of this type.
	 */
	protected double conversion;
	protected String displayPattern;
	
	
	@Override
	public void init() {
		super.init();
		initUnits();
	}
	
	public void initUnits() {
		abbreviation = getAttribute(element, TAG_ABBREVIATION, "");
		unitType = getAttribute(element, TAG_UNIT_TYPE, "");
		// A missing conversion attribute gives 0.0, which findConversionFactor treats as "cannot
		// convert". A non-numeric value throws NumberFormatException here.
		conversion = Double.parseDouble(getAttribute(element, TAG_CONVERSION, "0.0"));		
		displayPattern = getAttribute(element, TAG_DISPLAY_PATTERN, "");
	}
	
	/**
	 * Getter for the attribute 'abbreviation'.
	 * @return The abbreviation value.
	 */
	public String getAbbreviation() {
		return abbreviation;
	}
	/**
	 * Setter for the attribute 'abbreviation'.
	 * @param abbreviation The value to set.
	 */
	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}
	/**
	 * Getter for the attribute 'conversion'.
	 * @return The conversion value.
	 */
	public double getConversion() {
		return conversion;
	}
	/**
	 * Setter for the attribute 'conversion'.
	 * @param conversion The value to set.
	 */
	public void setConversion(double conversion) {
		this.conversion = conversion;
	}

	
	
	/**
	 * Getter for the attribute 'unitType'.
	 * @return The unitType value.
	 */
	public String getUnitType() {
		return unitType;
	}

	/**
	 * Setter for the attribute 'unitType'.
	 * @param unitType The value to set.
	 */
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	/**
	 * The number of sig figs based on the length of the conversion rate's string
	 * form, not counting the decimal point. So a conversion rate of 12.0 gives 3 sig figs.
	 */
	public int getConversionSigFigs() {
		// Every character but one is counted, so leading zeros count too: 0.001 gives "0.001" and
		// 4. Below 1e-3 Double.toString switches to a form like "1.0E-4", which gives 5. The 0.0
		// default gives 2.
		String convStr = Double.toString(conversion);
		return (convStr.length()) - 1;
	}

	public String getDisplayPattern() {
		return displayPattern;
	}

	public void setDisplayPattern(String displayPattern) {
		this.displayPattern = displayPattern;
	}

	
	
	
	
}

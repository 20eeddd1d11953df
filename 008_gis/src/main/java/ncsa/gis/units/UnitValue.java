package ncsa.gis.units;

import ncsa.gis.exceptions.BadUnitException;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

/**
 * A value of a specific physical unit type and the units themselves.
 * Weight values can be expressed as kg or grams or ounces or whatever,
 * but they will always be of unit type weight.
 */
public class UnitValue {
private final Logger logger = Logger.getLogger(getClass());

    private double value;
    private String unit;
    private String type;

    /**
     * The type is resolved from the unit here, so an unknown unit fails at construction with
     * BadUnitException.
     */
    public UnitValue(double value, String unit) throws BadUnitException {
        this(unit);
        this.value = value;
    }

    public UnitValue(String unit) throws BadUnitException {
        this.unit = unit;
        type = UnitUtil.getTypeForUnit(unit);
    }

    public double getValue() {
        return value;
    }
    
    public void setValue(double value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public String getType() {
        return type;
    }

    
    /**
     * The number of sig figs of this unit's conversion rate, or 0 if the
     * unit is unknown.
     */
    public int getConversionSigFigs() {
		try {
			// An unknown unit gives 0 rather than an exception.
			UnitDescriptor desc = (UnitDescriptor)BaseDescriptorHelper.getDescriptor(unit, UnitDescriptor.EXT_PT, UnitDescriptor.class);
			return desc.getConversionSigFigs();
		} catch (UnknownExtensionException e) {
			return 0;
		}
    	
    }

    /**
     * This type check is the guard against mixing types. convertUnitValue does not compare types
     * and returns the value unchanged when it cannot convert.
     */
    public double valueAs(String otherUnit) throws BadUnitException {
        if (!UnitUtil.getTypeForUnit(otherUnit).equals(getType())) {
            throw new BadUnitException("Units types must match");
        }
        return UnitUtil.convertUnitValue(value, getUnit(), otherUnit);
    }
    
    
    
    /**
     * The value is converted before the unit is replaced, so a failed conversion leaves both
     * unchanged.
     */
    public void convertUnitTo(String toUnit) throws BadUnitException {
    	value = valueAs(toUnit);
    	unit = toUnit;
    }
    
    
    /**
     * Multiplies by this unit's factor to reach its type's default unit, without consulting custom
     * conversions. Both lookups come before either assignment, so on failure value and unit stay
     * as they were.
     */
    public void convertUnitToDefault() {
    	try {

        	double conversion = UnitUtil.getConversionForUnit(getUnit());
        	String defaultUnit = getDefaultUnitForType(type);
    		value = value * conversion;
    		unit = defaultUnit;
		} catch (BadUnitException e) {
			logger.error("Could not convert unit to base unit type", e);
		}
    }
    
    
    /**
     * Returns the absoluteName of the unit in this type that is the
     * default.
     */
    private String getDefaultUnitForType(String unitType) throws BadUnitException {
    	try {
            UnitTypeDescriptor desc = (UnitTypeDescriptor)BaseDescriptorHelper.getDescriptor(unitType, UnitTypeDescriptor.EXT_PT, UnitTypeDescriptor.class);
            return desc.getBaseUnit();
        } catch (UnknownExtensionException e) {
        	throw new BadUnitException(e);
        }
    }
    
    

}

package ncsa.gis.units;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.descriptors.UnitConversionCustomDescriptor;
import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.types.IUnitConversionCustom;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

/**
 * Utility for converting units to other units.
 */
@SuppressWarnings("unchecked")
public class UnitUtil {
	private final static Logger logger = Logger.getLogger(UnitUtil.class);
    
    /**
     * The lookup failure is wrapped as BadUnitException, so callers handle a single exception
     * type.
     */
    public static UnitDescriptor getUnitDescriptor(String unitName) throws BadUnitException {
        try {
            return (UnitDescriptor)BaseDescriptorHelper.getDescriptor(unitName, UnitDescriptor.EXT_PT, UnitDescriptor.class);
        } catch (UnknownExtensionException e) {
        	throw new BadUnitException(e);
        }
    }
    
    public static UnitTypeDescriptor getUnitTypeDescriptor(String unitType) throws BadUnitException {
    	try {
            return (UnitTypeDescriptor)BaseDescriptorHelper.getDescriptor(unitType, UnitTypeDescriptor.EXT_PT, UnitTypeDescriptor.class);
        } catch (UnknownExtensionException e) {
        	throw new BadUnitException(e);
        }
    }
    
    public static String getTypeForUnit(String unitName) throws BadUnitException {
        UnitDescriptor desc = getUnitDescriptor(unitName);
        return desc.getUnitType();
    }
    
    
    
    /**
     * A null unitType returns every registered unit; otherwise only units whose type equals it
     * exactly are returned.
     */
    public static UnitDescriptor[] getUnitsForUnitType(String unitType) {
    	BaseDescriptor[] baseDescriptors = BaseDescriptorHelper.getDescriptorsForId(UnitDescriptor.EXT_PT, UnitDescriptor.class);
    	List<UnitDescriptor> returnList = new LinkedList<UnitDescriptor>();
    	for (BaseDescriptor baseDesc : baseDescriptors) {
    		UnitDescriptor desc = (UnitDescriptor)baseDesc;
    		if ((unitType == null) || (desc.getUnitType().equals(unitType))) {
    			returnList.add(desc);
    		}
    	}
    	return returnList.toArray(new UnitDescriptor[0]);
    }

    
    public static String getUnitFriendlyName(String unitCode) {
        try {
            return getUnitDescriptor(unitCode).getName();
        } catch (BadUnitException e) {
        	logger.warn("Bad units getting friendly name: " + unitCode, e);
            return null;
        }
    }

    /**
     * With getRaw the abbreviation comes back unchanged. Otherwise one starting with a digit is
     * wrapped in parentheses, e.g. "2x" becomes "(2x)".
     */
    public static String getUnitAbbreviation(String unitCode, boolean getRaw) {
        String abbreviation = UnitUtil.getUnitAbbreviation(unitCode);
        if (getRaw) {
        	return abbreviation;
        }
        
        if (abbreviation != null && abbreviation.matches("[0-9].*")) {
        	return "(" + abbreviation + ")";
        }
        
        return abbreviation;

    }

    public static String getUnitAbbreviation(String unitCode) {
    	try {
    		
            if (unitCode == null) {
                return null;
            }

            UnitDescriptor uDesc = getUnitDescriptor(unitCode);
            return uDesc.getAbbreviation();
    	} catch (BadUnitException e) {
    		logger.warn(e);
    		return null;
    	}
    	
    }
    
    

/**
 * Converts the specified number of 'fromUnits' value to 'toUnits' and returns the
 * value in toUnits. The types of fromUnits and toUnits must match.
 */
    public static double convertUnitValue(double fromValue, String fromUnits, String toUnits) {
        // If either unit is unknown or has a zero factor, the value is returned unchanged rather
        // than failing.
        try {
            // multiply value by the conversion factor: that is, the amount of the new
            // unit each old unit is worth
            double conversion = findConversionFactor(fromUnits, toUnits);
            return fromValue * conversion;
        } catch (BadUnitException e) {
            return fromValue;
        }
    }
    
	
    public static double getConversionForUnit(String unitName) throws BadUnitException {
        UnitDescriptor desc = getUnitDescriptor(unitName);
        return desc.getConversion();
    }
    

/**
 * Finds the factor which is passed to convertUnitValue to convert a number from
 * 'fromUnits' to 'toUnits':
 * toValue = fromValue * conversionFactor
 * The conversion factor is the number of 'toUnits' each 'fromUnit' is worth. 
 * @throws BadUnitException if either unit has no conversion factor
 */
    public static double findConversionFactor(String fromUnits, String toUnits) throws BadUnitException {
    	// Both factors lead to the type's default unit, so their ratio converts directly. A from
    	// factor of 1000 and a to factor of 1 give 1000 to-units per from-unit.
    	double toConversion = UnitUtil.getConversionForUnit(toUnits);
        double fromConversion = UnitUtil.getConversionForUnit(fromUnits);
        // A zero factor, which is also the parse default for a missing attribute, means no
        // conversion is possible. Throwing here also keeps the division below from dividing by
        // zero.
        if ((toConversion == 0) || (fromConversion == 0)) {
        	throw new BadUnitException("Can't convert this unit type");
        }
        double fromToDefaultConversion = fromConversion / toConversion;
        return getCustomConversionRate(fromUnits, toUnits, fromToDefaultConversion);
    }


/**
 * Returns a custom conversion rate from the conversionCustom extension if one exists
 * for the type of the units, otherwise the default conversion.
 * @param fromToDefaultConversion The default conversion if no custom conversion is needed
 */
private static double getCustomConversionRate (String fromUnits, String toUnits, double fromToDefaultConversion) {
	// With no custom conversion extensions registered, the plain ratio is used.
	BaseDescriptor[] descs = BaseDescriptorHelper.getDescriptorsForId("ncsa.gis.unitConversionCustom", 
			UnitConversionCustomDescriptor.class);

	if (descs.length == 0) {
		return fromToDefaultConversion;
	}

	/** Find the custom conversion that is in the same type as the from/to units */
	UnitConversionCustomDescriptor customDesc = null;
	// If several custom descriptors match the type, the last one wins. An unknown type for the
	// from unit abandons custom handling and returns the plain ratio.
	for (BaseDescriptor baseDesc : descs) {
		UnitConversionCustomDescriptor d = (UnitConversionCustomDescriptor)baseDesc;
		try {
			UnitTypeDescriptor unitType = getUnitTypeDescriptor(getTypeForUnit(fromUnits));
			if (d.getUnitType().equals(unitType.getId())) {
				customDesc = d;
			}
		} catch (BadUnitException e) {
			return fromToDefaultConversion;
		}
	}

	if (customDesc == null) {
		return fromToDefaultConversion;
	}

	// Get a default, present-value for the conversion
	String key = fromUnits + "-_-" + toUnits;
	// A rate saved in an earlier session replaces the computed ratio as the default handed to the
	// custom converter.
	fromToDefaultConversion = CustomUnitConversionCache.getInstance().getDefaultConversion(key, fromToDefaultConversion);
	// A rate already obtained in this session is reused without calling the converter again;
	// startNewSession clears these.
	Double existingConversion = CustomUnitConversionCache.getInstance().get(key);
	if (existingConversion != null) {
		return existingConversion.doubleValue();
	}				

	try {

		String extPt = "ncsa.gis.unitConversionCustom";
		IUnitConversionCustom conversion = 
			(IUnitConversionCustom)BaseDescriptorHelper.createNew(customDesc.getTag(), extPt);		
		double rate = conversion.getConversionRate(fromUnits, toUnits, fromToDefaultConversion);
		// Stored both in memory and on disk, so later sessions start from this rate.
		CustomUnitConversionCache.getInstance().put(key, rate);
		return rate;
	} catch (UnknownExtensionException e) {
		logger.error(e);
		// As with the other fallbacks in this method, the plain ratio is returned.
		return fromToDefaultConversion;
	}
}


/**
 * If this is a unit with a standard abbreviation, return that abbreviation. If it has
 * no standard abbrev, return unitName, stripped of a leading "_..._" prefix.
 */
public static String unitStandardAbbrev(String unitName) {
    // Any failure counts as an unknown unit. Then a name like "_grp_kg" loses its leading "_grp_"
    // segment and gives "kg", while other names come back unchanged.
    try {
    	UnitDescriptor desc = (UnitDescriptor)BaseDescriptorHelper.getDescriptor(unitName, UnitDescriptor.EXT_PT, UnitDescriptor.class);
    	return desc.getAbbreviation();
    } catch (Exception e) {
        if (unitName.startsWith("_")) {
            return unitName.replaceAll("^_[^_]*_", "");
        } else {
        	return unitName;
        }
    }
}

}

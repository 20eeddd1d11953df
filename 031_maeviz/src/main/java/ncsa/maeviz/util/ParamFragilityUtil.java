package ncsa.maeviz.util;

/**
 * ParamFragilityUtil is a utility class created to store a set of static parameters
 * that are used to identify a set of fragility datasets that pertain to the
 * type of parametric fragility.  These parameters will be mapped against a
 * building dataset.  The name of the parameters from the building dataset that
 * are consistent with the desired parameter will be stored in the dataset
 * mapping files that accompany this set of fragility datasets.
 */
public class ParamFragilityUtil {
	/**
	 * These strings must match the property names used in the fragility datasets and their mapping
	 * files exactly, because lookups go by name.
	 */
	private final static String DESCRIPTION_KEY = "Description";
	private final static String DAMAGE_TYPE_KEY = "DamageType";
	private final static String AUTHOR_KEY = "Author";
	private final static String LIMIT_STATE_KEY = "LimitStates";
	/**
	 * TEqnType and TEqnParam0 to TEqnParam2 are the keys for the period equation type and its
	 * three parameters.
	 */
	private final static String T_EQN_TYPE_KEY = "TEqnType";
	private final static String DEMAND_TYPE_KEY = "DemandType";
	/**
	 * The getter for "Code" is named getBuildingCodeKey.
	 */
	private final static String CODE_KEY = "Code";
	private final static String T_EQN_PARAM0_KEY = "TEqnParam0";
	private final static String T_EQN_PARAM1_KEY = "TEqnParam1";
	private final static String T_EQN_PARAM2_KEY = "TEqnParam2";
	private final static String DEMAND_UNITS_KEY = "DemandUnits";
	private final static String EQUATION_TYPE_KEY = "EquationType";
	private final static String GROUND_MOTION_KEY = "GroundMotions";
	/**
	 * The getter for "StructureType" is named getStructureTypeDescriptionKey, but the value has no
	 * description suffix.
	 */
	private final static String STRUCTURE_TYPE_DESC_KEY = "StructureType";
	private final static String ID_KEY = "ID";
	private final static String STORIES_KEY = "Stories";
	private final static String PARAMETERS_KEY = "Parameters";

	/** Get the description key */
	public static String getDescriptionKey() {
		return DESCRIPTION_KEY;
	}
	
	/** Get the damage type key */
	public static String getDamageTypeKey() {
		return DAMAGE_TYPE_KEY;
	}
	
	/** Get the author key */
	public static String getAuthorKey() {
		return AUTHOR_KEY;
	}
	
	/** Get limit state key */
	public static String getLimitStateKey() {
		// The value is the plural "LimitStates", while the getter name is singular.
		return LIMIT_STATE_KEY;
	}
	
	/** Get the period equation type key */
	public static String getPeriodEquationTypeKey() {
		return T_EQN_TYPE_KEY;
	}
	
	/** Get the demand type key */
	public static String getDemandTypeKey() {
		return DEMAND_TYPE_KEY;
	}

	/** Get the building code key */
	public static String getBuildingCodeKey() {
		return CODE_KEY;
	}

	/** Get the period parameter 0 key */
	public static String getPeriodParameter0Key() {
		return T_EQN_PARAM0_KEY;
	}

	/** Get the period parameter 1 key */
	public static String getPeriodParameter1Key() {
		return T_EQN_PARAM1_KEY;
	}

	/** Get the period parameter 2 key */
	public static String getPeriodParameter2Key() {
		return T_EQN_PARAM2_KEY;
	}
	
	/** Get the demand units key */
	public static String getDemandUnitsKey() {
		return DEMAND_UNITS_KEY;
	}

	/** Get the equation type key */
	public static String getEquationTypeKey() {
		return EQUATION_TYPE_KEY;
	}

	/** Get the ground motion key */
	public static String getGroundMotionKey() {
		return GROUND_MOTION_KEY;
	}

	/** Get the structure type key */
	public static String getStructureTypeDescriptionKey() {
		return STRUCTURE_TYPE_DESC_KEY;
	}

	/** Get the ID key */
	public static String getIDKey() {
		return ID_KEY;
	}

	/** Get the stories key */
	public static String getStoriesKey() {
		return STORIES_KEY;
	}

	/** Get the parameters key */
	public static String getParametersKey() {
		return PARAMETERS_KEY;
	}
}

/*
 * Supplies fixed test values for three structure types, C2M, C2L and URML, at four hazard levels
 * named Pre, Low, Mod and High. Damage lookups pick one stored four-value probability array by
 * damage kind, level and type. Collapse lookups pick one yes or no flag, and the value and area
 * lookups return a fixed number per type. All lookups are static branches over string comparisons,
 * falling back to null, no or 0 when nothing matches.
 */
package ncsa.maeviz.decisionsupport.test;

/**
 * Holds only static data and static methods. Each damage lookup returns the stored array itself,
 * not a copy, so writing into it changes what later calls return.
 */
public class TestData {
	//structural damages fragility vulnerability curves for C2 medium code seismic hazard levels
	//the four entries are the probability estimates for none, slight, moderate, and severe
	
	
	//structural fragilities curves
	private static double [] c2m_strdmg_pre = {0.968001683, 0.031066818, 0.000687841, 0.000243658};
	/**
	 * The Pre row above sums to exactly 1.000000000, and this Low row to 1.000000001, so a row
	 * reads as a distribution over the four states up to rounding.
	 */
	private static double [] c2m_strdmg_low  = {0.985174046, 0.014417918, 0.000290411, 0.000117626};
	/**
	 * Example: the C2M Mod row puts 0.992632604 on the first state and 1.28742E-07 on the last,
	 * the same last value as the High row below.
	 */
	private static double [] c2m_strdmg_mod  = {0.992632604, 0.007341435, 2.58333E-05, 1.28742E-07};
	private static double [] c2m_strdmg_high = {0.990833313, 0.007104332,0.002062226, 1.28742E-07};

	//drift sensitive nonstructural fragility curves
	private static double [] c2m_ds_nonstrdmg_pre = {0.947926855, 0.046308225, 0.004728455, 0.001036465};
	/**
	 * These drift-sensitive arrays are what getDamage returns for noiseType 1.
	 */
	private static double [] c2m_ds_nonstrdmg_low = {0.953629562, 0.041736386, 0.003694274, 0.000939778};
	private static double [] c2m_ds_nonstrdmg_mod = {0.964875378, 0.034627828, 0.000473093, 2.37004E-05};
	private static double [] c2m_ds_nonstrdmg_high = {0.962757315, 0.037023816, 0.000195168, 2.37004E-05};
	
	//acceleration Sensitive nonstructural fragility curves
	private static double [] c2m_as_nonstrdmg_pre = {0.989504711, 0.010080454, 0.000408826, 6.00931E-06};
	/**
	 * These acceleration-sensitive arrays are what getDamage returns for noiseType 2.
	 */
	private static double [] c2m_as_nonstrdmg_low = {0.990438536, 0.009276519, 0.000281733, 3.21195E-06};
	private static double [] c2m_as_nonstrdmg_mod = {0.997155047, 0.002727474, 0.000117338, 1.40528E-07};
	private static double [] c2m_as_nonstrdmg_high = {0.998663191, 0.001313237, 2.3432E-05, 1.40528E-07};	
	
//structural damages fragility vulnerability curves for C2 low code seismic hazard levels
	private static double [] c2l_strdmg_pre = {0.961911317, 0.034546826, 0.003521069, 2.07885E-05};
	/**
	 * Returned by getStructuralDamage when the type is C2L in any letter case.
	 */
	private static double [] c2l_strdmg_low  = {0.982577883, 0.016565365, 0.000845928, 1.08242E-05};
	private static double [] c2l_strdmg_mod  = {0.992222887, 0.007216305, 0.000560439, 0.000000368919};
	private static double [] c2l_strdmg_high = {0.992355046, 0.002400092, 0.005244156, 0.000000706728};

	//drift sensitive nonstructural fragility curves
	private static double [] c2l_ds_nonstrdmg_pre = {0.692743501, 0.265924210, 0.032593759,0.008738530};
	/**
	 * Example: the C2L drift-sensitive Pre row above sums to 0.692743501 + 0.265924210 +
	 * 0.032593759 + 0.008738530 = 1.0.
	 */
	private static double [] c2l_ds_nonstrdmg_low  = {0.697781936, 0.264017955,	0.030014211,0.008185898};
	private static double [] c2l_ds_nonstrdmg_mod  = {0.706756321,0.237109853, 0.049952054, 0.006181772};
	private static double [] c2l_ds_nonstrdmg_high = {0.731747283,0.226920429, 0.033146391, 0.008185898};
	
	//acceleration Sensitive nonstructural fragility curves
	private static double [] c2l_as_nonstrdmg_pre = {0.989407032, 0.010172872, 0.000413990, 0.000006106500};
	private static double [] c2l_as_nonstrdmg_low  = {0.989407031, 0.010243246, 0.000345225, 0.000004497540};
	private static double [] c2l_as_nonstrdmg_mod  = {0.996293186, 0.003558513, 0.000146539, 0.000001762540};
	private static double [] c2l_as_nonstrdmg_high = {0.998191851, 0.001777027, 3.10288E-05, 9.32522E-08};
	
//structural damages fragility vulnerability curves for URML seismic hazard levels
	private static double [] urml_strdmg_pre = {0.915401255, 0.067776129, 0.014823801, 0.001998815};
	/**
	 * getStructureType returns URML, so callers that pass its result on reach these URML arrays.
	 */
	private static double [] urml_strdmg_low  = {0.961437455, 0.032736681, 0.005425356, 0.000400508};
	private static double [] urml_strdmg_mod  = {0.994890094,0.004771129, 0.000338622, 0.000000154922};
	private static double [] urml_strdmg_high = {0.994874318,0.001522430, 0.003602891, 0.000000361762};

	//drift sensitive nonstructural fragility curves
	private static double [] urml_ds_nonstrdmg_pre = {0.618294578, 0.272090330, 0.093383389, 0.016231704};
	private static double [] urml_ds_nonstrdmg_low  = {0.628408962, 0.275255168,0.081744430,0.014591439};
	private static double [] urml_ds_nonstrdmg_mod  = {0.744704576, 0.210316048, 0.040603195, 0.004376182};
	private static double [] urml_ds_nonstrdmg_high = {0.772659539, 0.195395015, 0.026004892, 0.005940554};
	
	//acceleration Sensitive nonstructural fragility curves
	private static double [] urml_as_nonstrdmg_pre = {0.994628172, 0.005222987, 0.000147433, 1.40879E-06};
	/**
	 * The URML acceleration-sensitive Pre and Low rows differ only in their first entry,
	 * 0.994628172 versus 0.994628171.
	 */
	private static double [] urml_as_nonstrdmg_low  = {0.994628171, 0.005222987, 0.000147433, 1.40879E-06};
	private static double [] urml_as_nonstrdmg_mod  = {0.997816606, 0.00210681, 7.58119E-05, 7.72956E-07};
	private static double [] urml_as_nonstrdmg_high = {0.998964832, 0.001020389, 1.47441E-05, 3.51485E-08};
	
	/**
	 * Four damage-state labels per structure type; the C2L and URML arrays hold the same sequence.
	 */
	private static String [] c2m_damage_states = {"Heavy","Heavy","Moderate","Insignificant"};
	private static String [] c2l_damage_states = {"Moderate","Heavy","Moderate","Heavy"};
	private static String [] urml_damage_states = {"Moderate","Heavy","Moderate","Heavy"};
	
	/**
	 * Collapse flags that getCollapse reads at index 0 for Pre, 1 for Low, 2 for Mod and 3 for
	 * High; all three types hold the sequence no, yes, yes, no.
	 */
	private static String [] c2m_collapse_state = {"no","yes","yes","no"};
	private static String [] c2l_collapse_state = {"no","yes","yes","no"};
	private static String [] urml_collapse_state = {"no","yes","yes","no"};	
	
	/**
	 * Compares the level first and the type second, both ignoring case. Example: (c2l, LOW) reads
	 * c2l_collapse_state[1] and returns yes. An unknown type or level leaves the default no. A
	 * null level throws NullPointerException, as does a null type once the level matches.
	 */
	public static String getCollapse(String structure_type, String EQ_level)
	{
		String collapse_state = "no";
		if(EQ_level.equalsIgnoreCase("Pre"))
		{
			if(structure_type.equalsIgnoreCase("C2M"))
			{
				collapse_state = c2m_collapse_state[0];
			}
			else if(structure_type.equalsIgnoreCase("C2L"))
			{
				collapse_state = c2l_collapse_state[0];
			}
			else if(structure_type.equalsIgnoreCase("URML"))
			{
				collapse_state = urml_collapse_state[0];
			}			
		}
		else if(EQ_level.equalsIgnoreCase("Low"))
		{
			if(structure_type.equalsIgnoreCase("C2M"))
			{
				collapse_state = c2m_collapse_state[1];
			}
			else if(structure_type.equalsIgnoreCase("C2L"))
			{
				collapse_state = c2l_collapse_state[1];
			}
			else if(structure_type.equalsIgnoreCase("URML"))
			{
				collapse_state = urml_collapse_state[1];
			}						
		} 
		else if(EQ_level.equalsIgnoreCase("Mod"))
		{
			if(structure_type.equalsIgnoreCase("C2M"))
			{
				collapse_state = c2m_collapse_state[2];
			}
			else if(structure_type.equalsIgnoreCase("C2L"))
			{
				collapse_state = c2l_collapse_state[2];
			}
			else if(structure_type.equalsIgnoreCase("URML"))
			{
				collapse_state = urml_collapse_state[2];
			}						
		}		
		else if(EQ_level.equalsIgnoreCase("High"))
		{
			if(structure_type.equalsIgnoreCase("C2M"))
			{
				collapse_state = c2m_collapse_state[3];
			}
			else if(structure_type.equalsIgnoreCase("C2L"))
			{
				collapse_state = c2l_collapse_state[3];
			}
			else if(structure_type.equalsIgnoreCase("URML"))
			{
				collapse_state = urml_collapse_state[3];
			}						
		}
		return collapse_state;
		
	}
	
	/**
	 * noiseType selects the damage kind: 0 is structural, 1 drift-sensitive nonstructural and 2
	 * acceleration-sensitive nonstructural; any other value returns null without reading the
	 * strings. Example: (URML, 1, mod) returns urml_ds_nonstrdmg_mod, whose first entry is
	 * 0.744704576.
	 */
	public static double [] getDamage(String structure_type, int noiseType,
							   String level) {
		
	    if(noiseType == 0)
	    {
	        return getStructuralDamage(structure_type, level);
	    }
	    else if(noiseType == 1)
	    {
	        return getDSNonStructuralDamage(structure_type, level);
	    }
	    //acceleration Sensitive
	    else if(noiseType == 2)
	    {
	    	return getASNonStructuralDamage(structure_type, level);
	    }
	    
	 return null;
   }
	
	/**
	 * Same branch layout as getCollapse, level then type, both ignoring case; returns null when
	 * either string matches none of the known names.
	 */
	private static double [] getStructuralDamage(String structure_type, String level)
	{
		double [] damage = null;
        // The level must be one of the four names apart from case; any other spelling or
        // abbreviation yields null.
        if(level.equalsIgnoreCase("Pre"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_strdmg_pre;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_strdmg_pre;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_strdmg_pre;
            }            
        } else if(level.equalsIgnoreCase("Low"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_strdmg_low;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_strdmg_low;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_strdmg_low;
            }                        
        } else if(level.equalsIgnoreCase("Mod")) 
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_strdmg_mod;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_strdmg_mod;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_strdmg_mod;
            }                        
        } else if(level.equalsIgnoreCase("High"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_strdmg_high;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_strdmg_high;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_strdmg_high;
            }                        
        }		
        return damage;
   }	
	
	/**
	 * Mirrors getStructuralDamage over the drift-sensitive arrays, with the same null result for
	 * unknown names.
	 */
	private static double [] getDSNonStructuralDamage(String structure_type, String level) {
		double [] damage = null;
        if(level.equalsIgnoreCase("Pre"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_ds_nonstrdmg_pre;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_ds_nonstrdmg_pre;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_ds_nonstrdmg_pre;
            }           
        } else if(level.equalsIgnoreCase("Low"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_ds_nonstrdmg_low;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_ds_nonstrdmg_low;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_ds_nonstrdmg_low;
            }                        
        } else if(level.equalsIgnoreCase("Mod")) 
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_ds_nonstrdmg_mod;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_ds_nonstrdmg_mod;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_ds_nonstrdmg_mod;
            }                        
        } else if(level.equalsIgnoreCase("High"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_ds_nonstrdmg_high;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_ds_nonstrdmg_high;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_ds_nonstrdmg_high;
            }                        
        }	    
	    return damage;
	}
	
	/**
	 * Mirrors getStructuralDamage over the acceleration-sensitive arrays, with the same null
	 * result for unknown names.
	 */
	private static double [] getASNonStructuralDamage(String structure_type, String level)
	{
		double [] damage = null;
        if(level.equalsIgnoreCase("Pre"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_as_nonstrdmg_pre;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_as_nonstrdmg_pre;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_as_nonstrdmg_pre;
            }            
        } else if(level.equalsIgnoreCase("Low"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_as_nonstrdmg_low;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_as_nonstrdmg_low;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_as_nonstrdmg_low;
            }                        
        } else if(level.equalsIgnoreCase("Mod")) 
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_as_nonstrdmg_mod;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_as_nonstrdmg_mod;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_as_nonstrdmg_mod;
            }                        
        } else if(level.equalsIgnoreCase("High"))
        {
            if(structure_type.equalsIgnoreCase("C2M"))
            {
                damage = c2m_as_nonstrdmg_high;
            }
            else if(structure_type.equalsIgnoreCase("C2L"))
            {
                damage = c2l_as_nonstrdmg_high;
            }
            else if(structure_type.equalsIgnoreCase("URML"))
            {
                damage = urml_as_nonstrdmg_high;
            }                        
        }
	    return damage;
	}
	
	
	/* hard-coded for testing */
	public static String getStructureType() {
		
		// Passing this result to getAppraisedValue yields 100439.
		return "URML";
	}
	
	/**
	 * Unlike the damage lookups, this comparison is case-sensitive, so urml or c2m returns 0
	 * rather than a value. Any other unknown type also gives 0, and a null type throws
	 * NullPointerException.
	 */
	public static double getAppraisedValue(String structure_type) {
		
		if(structure_type.equals("C2M"))
		{
			return 186186;
		}
		else if(structure_type.equals("C2L"))
		{
			return 316018;
		}
		else if(structure_type.equals("URML"))
		{
			return 100439;
		}
		return 0;
	}
	
	/**
	 * Private and case-sensitive like getAppraisedValue; each of the three known types gives
	 * 10000, and any other type gives 0.
	 */
	private static double getBuildingArea(String structure_type)
	{
		if(structure_type.equals("C2M"))
		{
			return 10000;
		}
		else if(structure_type.equals("C2L"))
		{
			return 10000;
		}
		else if(structure_type.equals("URML"))
		{
			return 10000;
		}
		return 0;		
	}
	
}

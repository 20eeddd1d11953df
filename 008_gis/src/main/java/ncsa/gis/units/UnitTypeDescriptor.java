/*
 * Descriptor for a unit type that reads its baseUnit attribute during init, and uses an empty
 * string when that attribute is absent.
 */
package ncsa.gis.units;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

public class UnitTypeDescriptor extends BaseDescriptor {
	public static final String EXT_PT = "ncsa.gis.unitType";
	
	public static final String TAG_BASE = "baseUnit";
	
	
	protected String baseUnit;
	
	
	@Override
	public void init() {
		super.init();
		initUnits();
	}
	
	public void initUnits() {
		baseUnit = getAttribute(element, TAG_BASE, "");
	}

	
	public String getBaseUnit() {
		return baseUnit;
	}
	public void setBaseUnit(String baseUnit) {
		this.baseUnit = baseUnit;
	}
	
	
	
}

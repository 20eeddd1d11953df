/*
 * Supplies the rate for converting a value from one unit to another.
 */
package ncsa.gis.types;

public interface IUnitConversionCustom
{
	public double getConversionRate(String unit, String outputUnit, Double value);
}

/*
 * Declares a census tract type with no fields and no methods besides the default constructor.
 */
package ncsa.gis.location.us;

public class CensusTract {
}

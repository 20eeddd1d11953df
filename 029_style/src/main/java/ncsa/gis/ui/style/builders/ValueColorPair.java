/*
 * Declares an empty public class with no fields or methods.
 */
package ncsa.gis.ui.style.builders;

public class ValueColorPair {

}

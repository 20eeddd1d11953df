/*
 * Defines the Turkey country named "Turkey", whose direct sub-locations are cities. INSTANCE is
 * the copy City returns, and ID, the class name, tags each serialized Property.
 */
package ncsa.gis.location.turkey;

import ncsa.gis.locations.Country;

/**
 * The Country Class for Turkey
 */
public class Turkey extends Country {

  public static final Turkey INSTANCE = new Turkey();

  public static final String ID = Turkey.class.getName();

  public Turkey() {
    this.name = "Turkey";
  }

  public String getSubLocationType() {
    return "city";
  }
}

package ncsa.gis.location.us;

import ncsa.gis.locations.Country;

/**
 *
 * This is a representation of the United States of America. The contained
 * elements are its {@link State}s.
 */
public class UnitedStates
    extends Country {
  /**
   * Returned by State.getCountry. ID is the class name and is passed to every State and County
   * Property.
   */
  public static final UnitedStates INSTANCE = new UnitedStates();
  public static final String ID = UnitedStates.class.getName();

  public UnitedStates() {
    this.name = "United States of America"; //$NON-NLS-1$
  }

  public String getSubLocationType() {
    return State.TAG_SELF;
  }
}

/*
 * Declares an empty utility class with no fields or methods.
 */
package ncsa.gis.vtk.utils;

public class VTKUtils {
}

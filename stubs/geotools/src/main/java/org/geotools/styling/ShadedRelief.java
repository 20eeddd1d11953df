/* Stand-in for GeoTools 2.4's org.geotools.styling.ShadedRelief, written from this program's callers. */
package org.geotools.styling;

/**
 * Hill shading of a raster; this program only ever sets none.
 */
public interface ShadedRelief {
}

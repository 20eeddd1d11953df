/* Stand-in for GeoTools 2.4's org.geotools.filter.FilterType, written from this program's callers. */
package org.geotools.filter;

/**
 * The kinds of filter, as returned by Filter.getFilterType. The program's code tests some of them
 * by number: 1 is OR, 7 intersects, 10 within, 15 to 18 the ordering comparisons.
 */
public interface FilterType {

	short LOGIC_OR = 1;

	short LOGIC_AND = 2;

	short LOGIC_NOT = 3;

	short GEOMETRY_BBOX = 4;

	short GEOMETRY_EQUALS = 5;

	short GEOMETRY_DISJOINT = 6;

	short GEOMETRY_INTERSECTS = 7;

	short GEOMETRY_TOUCHES = 8;

	short GEOMETRY_CROSSES = 9;

	short GEOMETRY_WITHIN = 10;

	short GEOMETRY_CONTAINS = 11;

	short GEOMETRY_OVERLAPS = 12;

	short COMPARE_EQUALS = 14;

	short COMPARE_LESS_THAN = 15;

	short COMPARE_GREATER_THAN = 16;

	short COMPARE_LESS_THAN_EQUAL = 17;

	short COMPARE_GREATER_THAN_EQUAL = 18;

	short BETWEEN = 19;

	short LIKE = 20;

	short FID = 22;

	short COMPARE_NOT_EQUALS = 23;
}

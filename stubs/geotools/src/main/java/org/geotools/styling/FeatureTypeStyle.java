/* Stand-in for GeoTools 2.4's org.geotools.styling.FeatureTypeStyle, written from this program's callers. */
package org.geotools.styling;

/**
 * The rules that style the features of one type.
 */
public interface FeatureTypeStyle {

	String getName();

	void setName(String name);

	String getTitle();

	void setTitle(String title);

	String getFeatureTypeName();

	void setFeatureTypeName(String name);

	/** Identifiers of the kind of data the style suits, such as "generic:geometry". */
	String[] getSemanticTypeIdentifiers();

	void setSemanticTypeIdentifiers(String[] types);

	Rule[] getRules();

	void setRules(Rule[] rules);

	void addRule(Rule rule);
}

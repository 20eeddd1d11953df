/* Stand-in for GeoTools 2.4's org.geotools.styling.FeatureTypeStyleImpl, written from this program's callers. */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureTypeStyleImpl implements FeatureTypeStyle {

	private String name;
	private String title;
	private String featureTypeName = "Feature";
	private String[] semanticTypeIdentifiers = { "generic:geometry" };
	private final List<Rule> rules = new ArrayList<Rule>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFeatureTypeName() {
		return featureTypeName;
	}

	public void setFeatureTypeName(String name) {
		this.featureTypeName = name;
	}

	public String[] getSemanticTypeIdentifiers() {
		return semanticTypeIdentifiers.clone();
	}

	public void setSemanticTypeIdentifiers(String[] types) {
		this.semanticTypeIdentifiers = types.clone();
	}

	public Rule[] getRules() {
		return rules.toArray(new Rule[rules.size()]);
	}

	public void setRules(Rule[] rules) {
		this.rules.clear();
		this.rules.addAll(Arrays.asList(rules));
	}

	public void addRule(Rule rule) {
		rules.add(rule);
	}
}

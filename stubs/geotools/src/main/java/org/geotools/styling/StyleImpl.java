/* Stand-in for GeoTools 2.4's org.geotools.styling.StyleImpl, written from this program's callers. */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StyleImpl implements Style {

	private String name;
	private String title;
	private final List<FeatureTypeStyle> featureTypeStyles = new ArrayList<FeatureTypeStyle>();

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

	public FeatureTypeStyle[] getFeatureTypeStyles() {
		return featureTypeStyles.toArray(new FeatureTypeStyle[featureTypeStyles.size()]);
	}

	public void setFeatureTypeStyles(FeatureTypeStyle[] styles) {
		featureTypeStyles.clear();
		featureTypeStyles.addAll(Arrays.asList(styles));
	}

	public void addFeatureTypeStyle(FeatureTypeStyle style) {
		featureTypeStyles.add(style);
	}
}

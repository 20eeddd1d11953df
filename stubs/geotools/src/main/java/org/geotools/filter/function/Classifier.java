/* Stand-in for GeoTools 2.4's org.geotools.filter.function.Classifier, written from this program's callers. */
package org.geotools.filter.function;

/**
 * Sorts values into numbered classes, each with a title.
 */
public abstract class Classifier {

	protected String[] titles;

	/**
	 * The number of classes.
	 */
	public abstract int getSize();

	/**
	 * The class the value falls in, or -1 when it falls in none.
	 */
	public abstract int classify(Object value);

	public String getTitle(int index) {
		return titles[index];
	}

	public String[] getTitles() {
		return titles;
	}

	public void setTitle(int index, String title) {
		titles[index] = title;
	}
}

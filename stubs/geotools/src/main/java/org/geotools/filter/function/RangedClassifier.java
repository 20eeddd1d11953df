/* Stand-in for GeoTools 2.4's org.geotools.filter.function.RangedClassifier, written from this program's callers. */
package org.geotools.filter.function;

/**
 * Classes given by ranges [min, max); the last class also takes its max. Titles read "min..max".
 */
public class RangedClassifier extends Classifier {

	private final Comparable[] min;

	private final Comparable[] max;

	public RangedClassifier(Comparable[] min, Comparable[] max) {
		this.min = min;
		this.max = max;
		titles = new String[min.length];
		for (int i = 0; i < min.length; i++) {
			titles[i] = min[i] + ".." + max[i];
		}
	}

	public int getSize() {
		return min.length;
	}

	public Object getMin(int index) {
		return min[index];
	}

	public Object getMax(int index) {
		return max[index];
	}

	public int classify(Object value) {
		if (!(value instanceof Comparable)) {
			return -1;
		}
		for (int i = 0; i < min.length; i++) {
			int low = compare((Comparable) value, min[i]);
			int high = compare((Comparable) value, max[i]);
			if (low >= 0 && (high < 0 || (high == 0 && i == min.length - 1))) {
				return i;
			}
		}
		return -1;
	}

	private static int compare(Comparable value, Comparable bound) {
		if (value instanceof Number && bound instanceof Number) {
			return Double.compare(((Number) value).doubleValue(), ((Number) bound).doubleValue());
		}
		return value.compareTo(bound);
	}
}

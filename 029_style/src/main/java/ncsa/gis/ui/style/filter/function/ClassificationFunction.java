package ncsa.gis.ui.style.filter.function;

import org.geotools.util.NullProgressListener;
import org.opengis.filter.expression.Expression;

/**
 * Breaks the values of a numeric expression over a feature collection into a number of classes.
 * evaluate takes the collection and returns a RangedClassifier with one range per class, or null
 * when it is given anything else or the run is cancelled.
 */
public abstract class ClassificationFunction {

	private String name;

	/** The value that is classified, usually an attribute of the features. */
	private Expression expression;

	/** The number of classes to break the values into. */
	private int classes = 5;

	/** Watches the passes over the features; a null one is replaced before the first pass. */
	protected NullProgressListener progress;

	/**
	 * The expression and the number of classes.
	 */
	public int getArgCount() {
		return 2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	public int getClasses() {
		return classes;
	}

	public void setClasses(int classes) {
		this.classes = classes;
	}

	public abstract Object evaluate(Object featureCollection);
}

/*
 * Checked exception carrying an optional message and cause; each constructor passes them straight
 * to Exception.
 */
package ncsa.gis.chart.exceptions;

@SuppressWarnings("serial")
public class DatasetAdaptationException extends Exception{

	public DatasetAdaptationException() {
		super();
	}

	public DatasetAdaptationException(String arg0) {
		super(arg0);
	}

	public DatasetAdaptationException(Throwable arg0) {
		super(arg0);
	}

	public DatasetAdaptationException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}

/*
 * Feeds a combo viewer a fixed array of strings taken from the viewer's input, labels each with
 * its plain text, and turns the current selection into an attribute parameter. The value list is
 * set only by inputChanged, so getElements and getInitialValue depend on that call having happened
 * first.
 */
package ncsa.gis.analysis.ui.fields;

import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class StringValuePopulator extends BaseAnalysisParameterPopulator {
	private final Logger logger = Logger.getLogger(getClass());
	private final LabelProvider labelProvider = new LabelProvider();
	private String[] values;
	
	public StringValuePopulator() {
		// Nothing to do
	}

	@Override
	public ViewerFilter getFilter() {
		return null;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer must be a ComboViewer, or the cast throws.
		this.viewer = (ComboViewer) viewer;
		if (newInput instanceof String[]) {
			this.values = (String[]) newInput;
		} else {
			// Any input other than a String array, including null, gives an empty list rather than
			// keeping the old values.
			this.values = new String[0];
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return values;
	}

	@Override
	public String getText(Object element) {
		return labelProvider.getText(element);
	}
	
	public AnalysisParameter getAnalysisParameter() {
		AttributeParameter parameter = new AttributeParameter();

		// Before inputChanged has run, the parameter is returned with no value set.
		if (viewer != null) {
			parameter
					.setActualValue(((String) ((IStructuredSelection) viewer
							.getSelection()).getFirstElement()));
		}
		return parameter;
	}

	@Override
	public Object getInitialValue() {
		// Uses the first value as the default, or null when there are no values.
		if (this.values == null || this.values.length == 0) {
			return null;
		}
		return this.values[0];
	}
}

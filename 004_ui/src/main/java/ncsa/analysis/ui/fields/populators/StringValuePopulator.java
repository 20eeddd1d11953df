/*
 * Fills a combo viewer from an array of strings and reports the selected string as an attribute
 * parameter. The plain JFace label provider shows each string through toString.
 */
package ncsa.analysis.ui.fields.populators;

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

	}
	
	public ViewerFilter getFilter() {
		return null;
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (ComboViewer)viewer;
		// Any input that is not a string array clears the choices.
		if (newInput instanceof String[]) {
			this.values = (String[])newInput;
		} else {
			this.values = new String[0];
		}
		
	}

	public Object[] getElements(Object inputElement) {
		return this.values;
	}
	
	public String getText(Object element) {
		return labelProvider.getText(element);
	}

	public AnalysisParameter getAnalysisParameter() {
		AttributeParameter param = new AttributeParameter();
		if (viewer != null) {			
			// Casts the first selected element to String. With an empty selection this passes
			// null.
			param.setActualValue((String)((IStructuredSelection)viewer.getSelection()).getFirstElement());
		}
		return param;
	}

	public Object getInitialValue() {
		// Requires inputChanged to have supplied at least one string.
		return values[0];
	}
}

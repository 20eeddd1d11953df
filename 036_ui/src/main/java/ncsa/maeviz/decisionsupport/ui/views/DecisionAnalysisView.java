/*
 * Eclipse view, identified by its fully qualified class name, which the perspective places; it
 * builds no widgets and ignores focus.
 */
package ncsa.maeviz.decisionsupport.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class DecisionAnalysisView extends ViewPart {

	public static final String ID = DecisionAnalysisView.class.getName();
	
	
	public void createPartControl(Composite parent) {

	}

	@Override
	public void setFocus() {

	}

}

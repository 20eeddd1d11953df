/*
 * Sets the starting layout: hides the editor area and docks the decision analysis view below it at
 * a 0.33 split ratio.
 */
package ncsa.maeviz.decisionsupport.ui;

import ncsa.maeviz.decisionsupport.ui.views.DecisionAnalysisView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addView(DecisionAnalysisView.ID, IPageLayout.BOTTOM, 0.33f, layout.getEditorArea());

	}

}

package ncsa.maeviz.ui;

import ncsa.gis.ui.views.RendererView;
import ncsa.gis.ui.views.RepositoryView;
import ncsa.maeviz.ui.views.MAEVizScenariosView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * The Default Perspective for the Projects and Analysis Views
 */
public class MAEVizPerspective implements IPerspectiveFactory {

	public MAEVizPerspective() {
		super();
	}

    /**
     * The Scenario view and, below it, the Repository view take up the left
     * side of the window; the right side is left open for renderer and
     * analysis views.
	 */
	public void createInitialLayout(IPageLayout layout) {
		// The editor area is hidden but still used as the anchor that the views below are placed
		// against.
		layout.setEditorAreaVisible(false);

        // The scenario view gets the left 0.33 of the window.
        layout.addView(MAEVizScenariosView.ID, IPageLayout.LEFT, 0.33f, layout.getEditorArea());
        // The scenario view keeps the top 0.66 of the left column, and the repository view gets
        // the lower 0.34.
        layout.addView(RepositoryView.ID, IPageLayout.BOTTOM, 0.66f, MAEVizScenariosView.ID);

        IPlaceholderFolderLayout folder = layout.createPlaceholderFolder("scenarioFolder", IPageLayout.RIGHT, 0.66f, layout.getEditorArea());
        // ":*" matches any secondary id, so every instance of the view opens in this folder.
        folder.addPlaceholder(RendererView.ID + ":*");
        folder.addPlaceholder("ncsa.analysis.ui.views.PrototypeAnalysisView:*");
        // With no wildcard, only the primary instance of this view is placed in the folder.
        folder.addPlaceholder("ncsa.analysis.ui.views.DefaultSetEditorView");
    }
}

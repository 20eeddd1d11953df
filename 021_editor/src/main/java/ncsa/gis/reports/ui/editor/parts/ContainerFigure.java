/*
 * Lays out child figures in a vertical stack, aligned top-left at their natural widths, with
 * 2-pixel gaps.
 */
package ncsa.gis.reports.ui.editor.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.ToolbarLayout;

public class ContainerFigure extends Figure {

	public ContainerFigure() {
		
		ToolbarLayout layout = new ToolbarLayout();
		layout.setMinorAlignment(ToolbarLayout.ALIGN_TOPLEFT);
		layout.setStretchMinorAxis(false);
		layout.setSpacing(2);
		this.setLayoutManager(layout);
		
	}

	
}

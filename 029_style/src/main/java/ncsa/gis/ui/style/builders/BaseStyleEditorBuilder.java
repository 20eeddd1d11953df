/*
 * Builds a scrolling panel that shows a style editor for the selected layer, or a message label
 * when none applies. build creates the scroller and its inner container, then either shows the
 * message or calls update; setLayer also calls update, which clears the old message container and
 * asks the subclass to add a symbolizer editor for the dataset's geometry type. updateMap and
 * getStyle pass straight to that editor.
 */
package ncsa.gis.ui.style.builders;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.controlbuilders.ControlBuilder;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.geotools.styling.Style;

public abstract class BaseStyleEditorBuilder implements ControlBuilder {

	private final Logger logger = Logger.getLogger(this.getClass());

	protected List<AbstractStyleEditor> editors = new LinkedList<AbstractStyleEditor>();

	protected Composite main, container;
	protected GISMapLayer layer;

	protected SymbolizerEditor editor;
	protected ScrolledComposite scroller;

	public BaseStyleEditorBuilder() {

	}

	public void refresh() {

		try {
			if (editor != null)
				editor.refresh();
			// The loop variable shadows the field of the same name, so these calls go to each item
			// of editors.
			for (AbstractStyleEditor editor : editors) {
				if (editor != null)
					editor.refresh();
			}
		} catch (RuntimeException x) {
			// A runtime failure skips the remaining refreshes and is only logged.
			logger.error("Failed refreshing", x);
		}
	}

	public void updateMap() {
		// Needs editor to have been set by the subclass's addSymbolizerEditor.
		editor.updateMap();
	}

	public Style getStyle() {
		return editor.getStyle();
	}

	public void setLayer(GISMapLayer l) {
		layer = l;
		update();
	}

	@Override
	public Composite build(Composite parent, Layout layout) {
		return null;
	}

	public Composite build(Composite parent) {

		scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		GridData sdata = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.VERTICAL_ALIGN_FILL);
		scroller.setLayoutData(sdata);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);

		parent = EclipseUtils.createFormishContainer(scroller);
		main = parent;
		// main is kept so later calls to update, such as from setLayer, have a parent to rebuild
		// into.
		scroller.setContent(parent);

		if (layer == null || layer.getStyle() == null) {
			createEmptyContainer(parent);
		} else {
			update();
		}

		return scroller;

	}

	protected void createEmptyContainer(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		Label label = new Label(container, SWT.CENTER);
		if (layer == null) {
			label.setText("No layer is selected!");
		} else if (layer.getDataset() instanceof RasterDataset) {
			label.setText("This style is not applicable for raster dataset!");
		} else {
			label.setText("This style is not applicable for vector dataset!");
		}
		container.setLayout(new RowLayout());
		// lays out the label that replaces a disposed editor
		parent.layout();
	}

	public void dispose() {
		if (container != null)
			container.dispose();
	}

	protected void update() {
		if (container != null)
			container.dispose();
		// setLayer before build reaches here with main null, so nothing is shown until build runs.
		if (main == null) {
			logger.error("Parent is null...returning");
			return;
		}
		if (layer != null && layer.getStyle() != null) {
			if (layer.getDataset() instanceof RasterDataset) {
				createEmptyContainer(main);
			} else {
				addSymbolizerEditor(layer.getDataset().getFeatureGeometryType());
				// The content's preferred size becomes the scroller's minimum, so scroll bars
				// appear when the view is smaller than the editor.
				Point size = main.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				scroller.setMinSize(size);
			}
		} else {
			logger.error("Style is null.");
			createEmptyContainer(main);
		}
	}

	protected abstract void addSymbolizerEditor(String geomType);

}

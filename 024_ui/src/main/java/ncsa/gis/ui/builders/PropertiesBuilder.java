/*
 * Shows a map context and each of its layers in a two-column table, listing each row's kind and
 * its coordinate reference system as WKT text. build creates the viewer and attaches the private
 * content and label providers. setInput may be called before or after build: the input is stored
 * and handed to the viewer once one exists. A MapContext input expands into the context followed
 * by its layers, and any other input yields an empty table.
 */
package ncsa.gis.ui.builders;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.controlbuilders.ControlBuilder;
import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;

public class PropertiesBuilder implements ControlBuilder {
    private TableViewer viewer;
    private Object input;

    @Override
    public Composite build(Composite parent, Layout layout) {
        return null;
    }

    @Override
    public Composite build(Composite parent) {
        this.viewer = new TableViewer(parent, SWT.NONE);
        this.viewer.setContentProvider(new MyContentProvider());
        this.viewer.setLabelProvider(new MyLabelProvider());
        // Before any input is set, the empty string is used as input, which the content provider
        // turns into zero rows.
        this.viewer.setInput((this.input == null) ? "" : this.input);
        EclipseUtils.addTableColumn(viewer, "Name", SWT.LEFT)
                .setWidth(100);
        EclipseUtils.addTableColumn(viewer, "CRS", SWT.LEFT)
                .setWidth(1000);
        return viewer.getTable();
    }

    public void setInput(Object input) {
        this.input = input;
        // When called before build there is no viewer yet, so the input is only stored and build
        // applies it later.
        if (this.viewer != null) {
            this.viewer.setInput(this.input);
            this.viewer.refresh();
        }
    }

    @Override
    public void dispose() {
    }

    private class MyContentProvider extends StructuredContentAdapter {

        @Override
        public Object[] getElements(Object inputElement) {
            List<Object> elems = new LinkedList<Object>();
            if (inputElement instanceof MapContext) {
                MapContext map = (MapContext) inputElement;
                // The context is added before its layers, so a context with two layers gives three
                // rows: the context first, then the layers in getLayers order.
                elems.add(map);
                MapLayer[] layers = map.getLayers();
                for (MapLayer layer : layers) {
                    elems.add(layer);
                }
            }
            return elems.toArray(new Object[elems.size()]);
        }
    }

    private class MyLabelProvider extends TableLabelAdapter {
        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof MapContext) {
                MapContext map = (MapContext) element;
                switch (columnIndex) {
                case 0:
                    return "MapContext";
                case 1:
                    // Column 1 holds the WKT with surrounding whitespace stripped, so the text in
                    // the cell starts with the definition itself.
                    return StringUtils.strip(map.getCoordinateReferenceSystem()
                            .toWKT());
                default:
                    return "oops";
                }
            } else if (element instanceof MapLayer) {
                MapLayer layer = (MapLayer) element;
                switch (columnIndex) {
                case 0:
                    return "Layer";
                case 1:
                    return StringUtils.strip(layer.getFeatureSource().getSchema()
                        .getDefaultGeometry().getCoordinateSystem().toWKT());
                default:
                    return "oops";
                }
            }
            // Elements that are neither a context nor a layer get their text from the adapter.
            return super.getColumnText(element, columnIndex);
        }
    }
}

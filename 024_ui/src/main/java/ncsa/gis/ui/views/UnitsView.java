/*
 * Lists every UnitDescriptor supplied by BaseDescriptorContentProvider in a five-column table of
 * type, name, abbreviation, tag and conversion factor. Rows are grouped by a numeric category
 * derived from the unit type, and the label provider maps each column index to one descriptor
 * property.
 */
package ncsa.gis.ui.views;

import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.units.UnitDescriptor;
import ncsa.tools.common.util.StringUtils;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.ViewPart;

public class UnitsView extends ViewPart {
    public final static String ID = UnitsView.class.getName();

    public void createPartControl(Composite parent) {
        TableViewer tableViewer = new TableViewer(parent);
        tableViewer.setComparator(new MyComparator());
        
        Table table = tableViewer.getTable();
        table.setLinesVisible(true); table.setHeaderVisible(true);
        
        EclipseUtils.addTableColumn(tableViewer, "Unit Type", 100, SWT.LEFT);
        EclipseUtils.addTableColumn(tableViewer, "Unit Name", 150, SWT.LEFT);
        EclipseUtils.addTableColumn(tableViewer, "Abbreviation", 100, SWT.LEFT);
        EclipseUtils.addTableColumn(tableViewer, "tag", 100, SWT.LEFT);
        EclipseUtils.addTableColumn(tableViewer, "Conversion to base", 100, SWT.LEFT);
        
        
        tableViewer.setContentProvider(new BaseDescriptorContentProvider(UnitDescriptor.class));
        tableViewer.setLabelProvider(new MyLabelProvider());
        
        // The string input goes to BaseDescriptorContentProvider, which builds the rows from it
        // together with the UnitDescriptor class given above.
        tableViewer.setInput("ncsa.gis.unit");
    }

    public void setFocus() {
    }
    
    private class MyComparator extends ViewerComparator {
        @Override
        public int category(Object element) {
            if (element instanceof UnitDescriptor) {
                return StringUtils.stringToDecimal(((UnitDescriptor)element).getUnitType());
            } else {
                return 0;
            }
        }
        
        
        @Override
        public int compare(Viewer v, Object e1, Object e2) {
            return super.compare(v, e1, e2);
        }
        
        
        
        @Override
        public void sort(Viewer viewer, Object[] elements) {
            super.sort(viewer, elements);
            
        }
    }
    
    private class MyLabelProvider extends TableLabelAdapter {

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof UnitDescriptor) {
                UnitDescriptor unitDescriptor = (UnitDescriptor)element;
                // Column indexes follow the order of the addTableColumn calls above; any other
                // index, or an element that is not a descriptor, yields null.
                switch (columnIndex) {
                    case 0: return unitDescriptor.getUnitType();
                    case 1: return unitDescriptor.getName();
                    case 2: return unitDescriptor.getAbbreviation();
                    case 3: return unitDescriptor.getTag();
                    // For example, a conversion of 0.3048 shows as "0.3048", while very small
                    // values appear in exponent form such as "1.0E-4".
                    case 4: return Double.toString(unitDescriptor.getConversion());
                }

            }
            return null;
        }
    }
}

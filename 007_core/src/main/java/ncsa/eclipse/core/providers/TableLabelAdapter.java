package ncsa.eclipse.core.providers;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for tables and lists: every column shows the element's text and no image
 * unless a subclass overrides the column methods.
 */
public class TableLabelAdapter extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		return getText(element);
	}
}

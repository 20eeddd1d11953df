/*
 * Supplies the icon and text for the rows of a table viewer that lists analysis inputs. The column
 * index is ignored, so every column of a row looks the same. Datasets get a document icon and
 * their friendly name. Analysis descriptions and analysis nodes get a cog icon, and a node is
 * unwrapped to its description for its text.
 */
package ncsa.analysis.ui.providers;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.gis.Dataset;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class AnalysisInputLabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof Dataset) {
			return Activator.getImage("document.png"); //$NON-NLS-1$
		} else if (element instanceof AnalysisDescription) {
			return Activator.getImage("cog.png"); //$NON-NLS-1$
		} else if (element instanceof AnalysisNode) {
			return Activator.getImage("cog.png");
		} else {
			return Activator.getImage("help-browser.png"); //$NON-NLS-1$
		}
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof Dataset) {
			return ((Dataset)element).getFriendlyName();
		} else if (element instanceof AnalysisNode) {
			element = ((AnalysisNode)element).getAnalysisDescription();
		}
		if (element instanceof AnalysisDescription) {
			return ((AnalysisDescription)element).getFriendlyName();
		} else {
			// Elements of any other type, such as those given the help icon, are labelled by their
			// toString text.
			return element.toString();
		}
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	/**
	 * Returning false tells the viewer that no property change ever needs a relabel.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}

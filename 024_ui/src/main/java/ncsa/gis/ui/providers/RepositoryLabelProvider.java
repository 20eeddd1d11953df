/*
 * Labels repository-browser rows: repositories by friendly name with a state icon, dataset
 * properties by name with a document icon, and other elements by text with a folder icon.
 */
package ncsa.gis.ui.providers;

import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class RepositoryLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {

        if (element instanceof DatasetProperties) {
            return ((DatasetProperties) element).getName();
        }

        if (element instanceof String) {
            // The greedy pattern removes everything up to and including the last "__", e.g.
            // "group__sub__Roads" becomes "Roads"; strings without "__" are unchanged.
            return ((String) element).replaceFirst(".*__", "");
        }

        if (element instanceof Repository) {
            return ((Repository) element).getFriendlyName();
        }

        return element.toString();
    }

    @Override
    public Image getImage(Object element) {

        if (element instanceof Repository) {

            Repository r = (Repository) element;
            // Disabled is checked first, so a disabled writable repository still shows the offline
            // icon; enabled read-only repositories get the locked icon.
            if (r.isDisabled()) {
                return UIPlugin.getDefault().getImageRegistry().get("repository-offline.gif");
            }
            if (r.isWritable()) {
                return UIPlugin.getDefault().getImageRegistry().get("repository.gif");  //$NON-NLS-1$
            }
            return UIPlugin.getDefault().getImageRegistry().get("repository-locked.gif");
        }
        if (element instanceof DatasetProperties) {
            return UIPlugin.getDefault().getImageRegistry().get("document.png");  //$NON-NLS-1$
        }

        return UIPlugin.getDefault().getImageRegistry().get("folder.gif");  //$NON-NLS-1$
    }

}

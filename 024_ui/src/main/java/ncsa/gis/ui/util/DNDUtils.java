package ncsa.gis.ui.util;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DatasetCreationException;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers for dropping datasets dragged from the repository and catalog views.
 */
public class DNDUtils {

	private static final Logger logger = Logger.getLogger(DNDUtils.class);

	private DNDUtils() {
	}

	/**
	 * Loads the datasets whose properties were dropped (the data of a DatasetPropertiesTransfer).
	 * A dataset that cannot be loaded is reported to the user and left out, so the list may be
	 * shorter than the drop, or empty.
	 */
	public static List<Dataset> getDatasetsFromProperties(Shell shell, DropTargetEvent event) {
		List<Dataset> datasets = new LinkedList<Dataset>();
		DatasetProperties[] dropped = getProperties(event.data);
		for (DatasetProperties props : dropped) {
			try {
				datasets.add(UIUtils.loadDataset(shell, props.getDatasetUniqueId()));
			} catch (DatasetCreationException e) {
				logger.error("Could not load dropped dataset " + props.getName(), e); //$NON-NLS-1$
			}
		}
		return datasets;
	}

	/**
	 * The dataset properties carried by a drop or the clipboard: an array or a single one.
	 */
	public static DatasetProperties[] getProperties(Object data) {
		if (data instanceof DatasetProperties[])
			return (DatasetProperties[]) data;
		if (data instanceof DatasetProperties)
			return new DatasetProperties[] { (DatasetProperties) data };
		return new DatasetProperties[0];
	}
}

package ncsa.gis.ui.providers;

import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.SchemaCreationException;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels datasets and dataset properties by name, for example "Buildings [Building Inventory]
 * (Local)": the name, then the schema name of the dataset type unless turned off (viewers that
 * list a single type turn it off), then the repository when asked for.
 */
public class DatasetLabelProvider extends LabelProvider {

	private final Logger logger = Logger.getLogger(getClass());

	private final boolean showType;
	private boolean showRepository = false;

	public DatasetLabelProvider() {
		this(true);
	}

	public DatasetLabelProvider(boolean showType) {
		this.showType = showType;
	}

	public void setShowRepository(boolean showRepository) {
		this.showRepository = showRepository;
	}

	public String getText(Object element) {
		if (element == null)
			return ""; //$NON-NLS-1$
		StringBuffer text = new StringBuffer(getNameText(element));
		if (showType) {
			String typeName = getTypeName(element);
			if (typeName != null)
				text.append(" [").append(typeName).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (showRepository && element instanceof DatasetProperties) {
			Repository repository = ((DatasetProperties) element).getRepository();
			if (repository != null)
				text.append(" (").append(repository.getFriendlyName()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text.toString();
	}

	/**
	 * The name alone; subclasses name their own element types.
	 */
	public String getNameText(Object element) {
		if (element instanceof Dataset) {
			String name = ((Dataset) element).getFriendlyName();
			return name != null ? name : Messages.getString("DatasetLabelProvider.unnamed"); //$NON-NLS-1$
		} else if (element instanceof DatasetProperties) {
			String name = ((DatasetProperties) element).getName();
			return name != null ? name : Messages.getString("DatasetLabelProvider.unnamed"); //$NON-NLS-1$
		}
		return element.toString();
	}

	private String getTypeName(Object element) {
		String typeId = null;
		if (element instanceof Dataset)
			typeId = ((Dataset) element).getTypeId();
		else if (element instanceof DatasetProperties)
			typeId = ((DatasetProperties) element).getTypeId();
		if (typeId == null)
			return null;
		try {
			return SchemaProvider.getSchemaDescriptor(typeId).getName();
		} catch (SchemaCreationException e) {
			logger.debug("No schema for " + typeId); //$NON-NLS-1$
			return null;
		}
	}
}

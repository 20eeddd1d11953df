package ncsa.gis.ui.wizards.ingest;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.TableDatasetProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Dataset page for a table: one CSV file (a header line of column names, a line of column types,
 * then the rows), which the table dataset factory reads.
 */
public class TableDatasetIngestPage extends SelectDatasetPage {
	public static final String INPUT_FILE = "INPUT_FILE"; //$NON-NLS-1$

	public TableDatasetIngestPage() {
		setTitle(Messages.getString("TableDatasetIngestPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("TableDatasetIngestPage.description")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		registerFileBrowsingText(container, INPUT_FILE, Messages.getString("TableDatasetIngestPage.tableFileLabel"), //$NON-NLS-1$
				new String[] { "*.csv", "*" }, SWT.NONE, true, new ModifyListener() { //$NON-NLS-1$ //$NON-NLS-2$
					public void modifyText(ModifyEvent e) {
						dialogModified();
					}
				});
		dialogModified();
		setControl(container);
	}

	protected void dialogModified() {
		setPageComplete(false);
		if (getValue(INPUT_FILE).equals("") || !(new File(getValue(INPUT_FILE))).isFile()) //$NON-NLS-1$
			setErrorMessage(Messages.getString("TableDatasetIngestPage.mustChooseFile")); //$NON-NLS-1$
		else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	@Override
	public String[] getDatasetSchemaFields() {
		return new String[0];
	}

	@Override
	public String getFeatureTypeName() {
		return null;
	}

	@Override
	public String getGeometryType() {
		return null;
	}

	@Override
	public List<URI> getSourceFiles() {
		List<URI> files = new LinkedList<URI>();
		files.add((new File(getValue(INPUT_FILE))).toURI());
		return files;
	}

	@Override
	public DatasetProperties initializeDatasetProperties() {
		return new TableDatasetProperties();
	}
}

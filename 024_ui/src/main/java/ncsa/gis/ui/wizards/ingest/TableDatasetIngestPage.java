package ncsa.gis.ui.wizards.ingest;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.TableDatasetProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Dataset page for a table: one CSV file (a header line of column names, a line of column types,
 * then the rows), which the table dataset factory reads. It is chosen like a mapping file.
 */
public class TableDatasetIngestPage extends MappingDatasetIngestPage {

	@Override
	public void init() {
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

	/**
	 * The column names of the CSV's header line.
	 */
	@Override
	public String[] getDatasetSchemaFields() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(getValue(INPUT_FILE)));
			try {
				String header = reader.readLine();
				return header == null ? new String[0] : header.split(","); //$NON-NLS-1$
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return new String[0];
		}
	}

	@Override
	public DatasetProperties initializeDatasetProperties() {
		return new TableDatasetProperties();
	}
}

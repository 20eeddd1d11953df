/*
 * Wizard page that asks for a folder and offers each entry in it as a source file for ingest.
 * createControl registers a directory-browsing field under INPUT_DIR. Every edit to that field
 * reruns dialogModified, which marks the page complete only when the path is non-empty and exists.
 * getSourceFiles turns the folder's direct entries into URIs. The schema fields are empty, the
 * feature type and geometry type are null, and the dataset properties are file-based.
 */
package ncsa.gis.ui.wizards.ingest;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.FileDatasetProperties;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class TextFilesDatasetIngestPage extends SelectDatasetPage {
	
	public static final String INPUT_DIR = "INPUT_DIR";

	public TextFilesDatasetIngestPage() {
		init();
	}

	public void init() {
		this.setTitle("Select text files");
		this.setDescription("Select a folder containing the text files you want to import");
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);

		registerDirectoryBrowsingText(container, INPUT_DIR, "Select folder", true).addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					dialogModified();
				}
			}
		);

		// Validates once before any edit, so the completion state and error message match the
		// field's initial value.
		dialogModified();
		setControl(container);
	}

	@Override protected void dialogModified() {
		setPageComplete(false);
		if (getValue(INPUT_DIR).equals("") ||
			!(new File(getValue(INPUT_DIR)).exists())) {
			setErrorMessage(Messages.getString("TableDatasetIngestPage.mustChoosePath"));
			return;
		}
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	public String[] getDatasetSchemaFields() {
		return new String[0];
	}

	public String getFeatureTypeName() {
		return null;
	}

	public String getGeometryType() {
		return null;
	}

	public List<URI> getSourceFiles() {
		List<URI> lsFiles = new LinkedList<URI>();
		File dir = new File(getValue(INPUT_DIR));
		// listFiles returns null when the path is not a readable directory, and that gives an
		// empty list. Otherwise every entry, subfolders included, is added unfiltered.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				lsFiles.add(f.toURI());
		return lsFiles;
	}

	@Override
	public DatasetProperties initializeDatasetProperties() {
		return new FileDatasetProperties();
	}

}

/*
 * Lets the user pick one mapping file and completes only when that path exists. The file becomes
 * the only source, the page reports no schema fields, and its feature type name and geometry type
 * are null. initializeDatasetProperties returns empty mapped dataset properties.
 */
package ncsa.gis.ui.wizards.ingest;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.MappedDatasetProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class MappingDatasetIngestPage extends SelectDatasetPage {
	public static final String INPUT_FILE = "INPUT_FILE"; //$NON-NLS-1$
	
	public MappingDatasetIngestPage() {
		init();
	}
	
	public void init() {
		setTitle(Messages.getString("MappingDatasetIngestPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("MappingDatasetIngestPage.description")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		
		// No extension filter is passed here, unlike the raster and hazard pages; each edit
		// revalidates.
		registerFileBrowsingText(container, INPUT_FILE, 
				Messages.getString("MappingDatasetIngestPage.mappingFileLabel"), SWT.NONE, true, new ModifyListener() { //$NON-NLS-1$
					public void modifyText(ModifyEvent e) {
						dialogModified();
					}
		});
		
		// Initial check so the page starts incomplete with the prompt shown.
		dialogModified();
		setControl(container);
	}
	
	protected void dialogModified() {
		setPageComplete(false);
		
		// Empty path or a file that doesn't exist keeps the page incomplete with an error.
		if(getValue(INPUT_FILE).equals("") || !(new File(getValue(INPUT_FILE))).exists()) //$NON-NLS-1$
			setErrorMessage(Messages.getString("MappingDatasetIngestPage.mustChooseValidPath")); //$NON-NLS-1$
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
		// Returns null, not "", so callers must allow for a missing name.
		return null;
	}

	@Override
	public String getGeometryType() {
		return null;
	}

	@Override
	public List<URI> getSourceFiles() {
		List<URI> files = new LinkedList<URI>();
		// Builds the URI from the current path, which page completion has checked exists.
		files.add((new File(getValue(INPUT_FILE))).toURI());
		return files;
	}

	@Override
	public DatasetProperties initializeDatasetProperties() {
		return new MappedDatasetProperties(); 
	}
}

/*
 * A dataset-ingest wizard page for a fragility mapping file. It is built like the fragility file
 * page but has no extension patterns and no schema fields. Every edit to its single file-browsing
 * field reruns dialogModified, which completes the page only for an existing path. getSourceFiles
 * wraps that path's URI in a one-element list, and the dataset properties are the fragility type.
 */
package ncsa.maeviz.ui.wizards.ingest;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.ui.wizards.ingest.SelectDatasetPage;
import ncsa.maeviz.types.FragilityDatasetProperties;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class FragilityMappingDatasetIngestPage extends SelectDatasetPage {
	
	public static final String INPUT_FILE = "INPUT_FILE";
	
	public FragilityMappingDatasetIngestPage() {
		init();
	}
	
	public void init() {
		this.setTitle("Ingest a Fragility Mapping File");
		this.setDescription("Please enter the path to the fragility mapping file");
	}

	@Override
	public void createControl(Composite window) {
		Composite container = EclipseUtils.createFormishContainer(window);
		// This overload takes no file-extension patterns, so browsing is not narrowed to any file
		// type.
		registerFileBrowsingText(container, INPUT_FILE, "Fragility Mapping File", 0, true, new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogModified();
			}
		});
		dialogModified();
		setControl(container);
	}

	@Override
	protected void dialogModified() {
		
		/*At least an input path is provided*/
		setPageComplete(false);
		if (getValue(INPUT_FILE).equals("") || !new File(getValue(INPUT_FILE)).exists()) {
			setErrorMessage("You must choose a valid file path");
			return;
		}
		
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	@Override
	public String[] getDatasetSchemaFields() {
		// Nothing is read from the mapping file, so callers always get an empty array, never null.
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
				
		/*Read in the selected source file*/
		LinkedList<URI> list = new LinkedList<URI>();
		list.add(new File(getValue(INPUT_FILE)).toURI());
		
		return list;
	}

	@Override
	public DatasetProperties initializeDatasetProperties() {
		return new FragilityDatasetProperties();
	}
}

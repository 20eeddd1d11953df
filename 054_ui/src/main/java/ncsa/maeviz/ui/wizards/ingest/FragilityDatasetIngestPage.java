/*
 * A dataset-ingest wizard page for a fragility file. It has one file-browsing text field, offered
 * with *.csv and *.xml patterns, and every other method reads that path through
 * getValue(INPUT_FILE). Each edit reruns dialogModified, which marks the page complete only when
 * the path names an existing file. Schema fields come from a CSV header line or, for other
 * extensions, from the property keys of the first fragility set the factory reads. The source list
 * holds just that file's URI.
 */
package ncsa.maeviz.ui.wizards.ingest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.ui.wizards.ingest.SelectDatasetPage;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.types.FragilityDatasetProperties;
import ncsa.maeviz.types.FragilitySet;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class FragilityDatasetIngestPage extends SelectDatasetPage {
	
	public static final String INPUT_FILE = "INPUT_FILE";
	
	public FragilityDatasetIngestPage() {
		init();
	}
	
	public void init() {
		this.setTitle("Ingest a Fragility File");
		this.setDescription("Please enter the path to the fragility file");
	}

	@Override
	public void createControl(Composite window) {
		Composite container = EclipseUtils.createFormishContainer(window);
		registerFileBrowsingText(container, INPUT_FILE, "Fragility File", new String[] {"*.csv", "*.xml"}, 0, true, new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogModified();
			}			
		});
		// Validating once up front sets the completeness flag and the error message before the
		// user edits anything.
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
		
		/*Load the selected file*/
		String filePath = getValue(INPUT_FILE);
		
		/*If the user entered a csv file.*/
		if (filePath.endsWith("csv")) {
			File file = new File(filePath);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				
				/*First, see if there is a header*/
				if ((line = reader.readLine()) == null)
					return null;

				// The first line is split on commas with no quote handling, so the header "a,b,c"
				// gives three names. String.split drops trailing empty strings, so "a,b," gives
				// two.
				return line.split(",");
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			} finally {
				// The finally block closes the reader on every path, including the returns inside
				// the try.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// nothing more to do if closing fails
					}
				}
			}
		}
		else {
			File file = new File(filePath);
			URI uri = file.toURI();
			
			/*Try to load the file*/
			FragilityDataset dataset = null;
			try {
				dataset = new FragilityDatasetFactory().readFragilityDatasetFromFile(uri);
			} catch (DatasetCreationException e) {
				// A read failure in this branch returns an empty array, whereas the CSV branch
				// returns null.
				return new String[0];
			}
			
			/*Take the first fragility set to get the fields from*/
			FragilitySet fragilitySet = dataset.getFragilitySet((String)dataset.getFragilitySets().keySet().toArray()[0]);
			
			// The zero-length array only supplies the String element type for toArray.
			String[] arr = new String[0];
			
			/*Get all the properties from the first fragilitySet*/
			return fragilitySet.getProperties().keySet().toArray(arr);
		}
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

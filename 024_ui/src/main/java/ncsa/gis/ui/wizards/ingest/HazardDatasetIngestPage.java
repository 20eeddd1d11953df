/*
 * Lets the user pick one hazard file and set a location-tag flag, and completes only when the path
 * names an existing file. The file name serves as the feature type name, the geometry type is
 * always "Raster", the single file is the only source, and the page reports no schema fields.
 * initializeDatasetProperties bundles these with the flag into raster dataset properties.
 */
package ncsa.gis.ui.wizards.ingest;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.properties.RasterDatasetProperties;
import ncsa.tools.common.types.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class HazardDatasetIngestPage extends SelectDatasetPage {

	public static final String INPUT_GEO_REGISTER = "INPUT_HAZARD_GEO_REGISTER"; //$NON-NLS-1$	
	public static final String INPUT_HAZARD_FILE = "INPUT_HAZARD_FILE"; //$NON-NLS-1$

	/**
	 * Leaves the page name to be set later with setPageName, as SelectDatasourceTypePage does for
	 * pages it builds from the extension point.
	 */
	public HazardDatasetIngestPage() {
		init();
	}

	public HazardDatasetIngestPage(AbstractUIPlugin plugin, String pageName) {
		super(plugin, pageName);
		init();
	}

	public void init() {
		setTitle("Select hazard data to ingest");
		setDescription("Data can either be a hazard raster, or Scenario Earthquake xml file");
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);

		// The catch-all "*" filter lets any file be chosen; the listener revalidates on every edit
		// of the path.
		registerFileBrowsingText(
				container,
				INPUT_HAZARD_FILE,
				"Hazard Files",
				new String[] { "*.asc", "*.txt", "*.gz", "*.xml", "*" },
				SWT.NONE, true, new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						dialogModified();
					}
				});
		// The flag starts off and is read back as a string when the properties are built.
		registerHistoryButton(container, INPUT_GEO_REGISTER, Messages
				.getString("RasterFileDatasetIngestPage.addLocationTagsLabel"), false); //$NON-NLS-1$
	
		// Run once so a fresh page starts incomplete, showing the prompt to choose a file.
		dialogModified();
		setControl(container);	
	}
	
	/**
	 * The page is marked incomplete first and made complete only when the path is non-empty and
	 * the file exists.
	 */
	protected void dialogModified() {
		setPageComplete(false);
		if (getValue(INPUT_HAZARD_FILE).equals("")
				|| !(new File(getValue(INPUT_HAZARD_FILE))).exists())
			setErrorMessage(Messages
					.getString("RasterFileDatasetIngestPage.mustChooseValidFilePrompt")); //$NON-NLS-1$
		else {
			setErrorMessage(null);
			setPageComplete(true);
		}

	}

	/**
	 * Returns the last path element, e.g. "/data/quake.xml" gives "quake.xml"; empty when no file
	 * is chosen.
	 */
	public String getFeatureTypeName() {
		String inDatasetName = getValue(INPUT_HAZARD_FILE);
		if (inDatasetName.equals(""))
			return ""; //$NON-NLS-1$
		
		File fFile = new File(inDatasetName);
		if (fFile == null)
			return ""; //$NON-NLS-1$
		
		return fFile.getName();
	}
	
	public String getGeometryType() {
		return "Raster"; //$NON-NLS-1$ 
	}

	public List<URI> getSourceFiles() {
		List<URI> files = new LinkedList<URI>();
		// Uses whatever path is in the box; the page only completes when that path exists.
		files.add((new File(getValue(INPUT_HAZARD_FILE))).toURI());
		return files;
	}

	@Override
	public String[] getDatasetSchemaFields() {
		// No schema fields, so FieldInfoPage has nothing to list for this source.
		return new String[0];
	}

	@Override
	public RasterDatasetProperties initializeDatasetProperties() {
		RasterDatasetProperties dp = new RasterDatasetProperties();
		dp.setGeometryType(getGeometryType());
		dp.setFeatureTypeName(getFeatureTypeName());
		String hasLocationTags = getValue(INPUT_GEO_REGISTER);
		
		// The flag's value is stored as given, under the key "hasLocationTags".
		dp.addProperty(new Property("hasLocationTags", hasLocationTags)); //$NON-NLS-1$
		return dp;
	}
}

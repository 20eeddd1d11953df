/*
 * Holds the settings of one report contribution read from an extension configuration element: its
 * id, report file, dataset type and group field. The element constructor calls init at once. With
 * the no-argument constructor, the fields stay null until they are set or an element is assigned
 * and init is called.
 */
package ncsa.gis.ui.reporting.descriptors;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class ReportDescriptor extends BaseDescriptor 
{
	public static final String TAG_DATASET_TYPE = "datasetType";
	public static final String TAG_REPORT_FILE = "file";
	public static final String TAG_GROUP_FIELD = "groupField";
	
	protected String datasetType;
	protected String reportFile;
	protected String groupField;
	
	public ReportDescriptor() 
	{ }
	
	public ReportDescriptor(IConfigurationElement element) 
	{
		super.element = element;
		init();
	}
	
	@Override
	public void init() 
	{
		super.init();
		super.id = getAttribute(element, "id", null);
		reportFile = getAttribute(element, TAG_REPORT_FILE, null);
		// Dataset type and group field are optional: an IllegalArgumentException from getAttribute
		// leaves them null. The id and the file are read without such a guard.
		try {
			datasetType = getAttribute(element, TAG_DATASET_TYPE, null);
		}
		catch(IllegalArgumentException e) {
			// we're ok
		}
		try {
			groupField = getAttribute(element, TAG_GROUP_FIELD, null);
		}
		catch(IllegalArgumentException e) {
			// we're ok
		}
	}

	public String getDatasetType() {
		return datasetType;
	}

	public void setDatasetType(String datasetType) {
		this.datasetType = datasetType;
	}

	public String getReportFile() {
		return reportFile;
	}

	public void setReportFile(String reportFile) {
		this.reportFile = reportFile;
	}
	
	public String getGroupField() {
		return groupField;
	}
	
	public void setGroupField(String gf) {
		this.groupField = gf;
	}
}

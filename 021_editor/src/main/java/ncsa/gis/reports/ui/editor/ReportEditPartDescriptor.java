/*
 * Describes one report-element contribution read from the extension point, adding an optional icon
 * path to the base descriptor fields.
 */
package ncsa.gis.reports.ui.editor;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;

public class ReportEditPartDescriptor extends BaseDescriptor {

	protected static final Logger logger = Logger.getLogger(ReportEditPartDescriptor.class);

	public static final String EXT_PT = "ncsa.gis.reports.ui.editor.reportElements";
	public static final String TAG_ICON = "icon";
	protected String icon;

	public ReportEditPartDescriptor() {
		super();
	}

	public ReportEditPartDescriptor(IConfigurationElement element) {
		this.element = element;
		// The element must be set before init, because init reads its attributes from it.
		init();
	}

	@Override
	/**
	 * Method declared on BaseDescriptor.
	 */
	public void init() {
		super.init();
		// The icon attribute defaults to null when the element omits it.
		icon = getAttribute(element, TAG_ICON, null);
	}


	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

}

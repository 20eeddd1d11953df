/*
 * Editor part for the MaevizPageHeader report element, giving it a titled property page, a fixed
 * figure title and no preview.
 */
package ncsa.maeviz.reports.ui.extensions;

import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.maeviz.reports.elements.MaevizPageHeader;

import org.apache.log4j.Logger;

public class MaevizPageHeaderEditPart extends ReportElementEditPart{
	
	private final Logger logger = Logger.getLogger(getClass());
	
	public MaevizPageHeaderEditPart() {
		logger.debug("creating maeviz page header edit part");
	}

	public PropertyPageBuilder getPropertyPageBuilder(){
		// The inherited builder is created on first call and the same instance is returned
		// afterwards.
		if (builder==null){
			builder = new PropertyPageBuilder();
			builder.setTitleText("Header Properties");
		}
		return builder;
	}
	
	@Override
	public void updatePreview() {
		//there is no preview for this object
		
	}

	@Override
	public Class<?> getReportElementClass() {
		return MaevizPageHeader.class;
	}

	@Override
	protected void initFigure() {
		// The inherited title label gets fixed text, whatever the element holds.
		title.setText("MAEviz Standard Header");		
	}
}

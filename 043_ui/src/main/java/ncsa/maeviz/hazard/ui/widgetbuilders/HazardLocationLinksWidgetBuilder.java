/*
 * Form field that puts three hyperlinks with a search icon into the form. Two of them open the
 * epicenter wizard with either a source event database page or a USGS recorded events page; the
 * third opens a map picker for the node's scenario. The map returned by any of these wizards is
 * copied into the analysis node's latitude, magnitude, longitude and focal depth parameters.
 * buildWidget must be called first, because the links read node when they fire.
 */
package ncsa.maeviz.hazard.ui.widgetbuilders;

import java.util.Map;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.fields.DummyFormField;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.utils.FormUtils;
import ncsa.maeviz.hazard.ui.osgi.Activator;
import ncsa.maeviz.hazard.ui.wizards.SelectEpicenterWizard;
import ncsa.maeviz.hazard.ui.wizards.pickmaplocation.PickMapLocationWizard;
import ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard.EpicenterEventDatabasePage;
import ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard.IEpicenterSelectorPage;
import ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard.USGSRecordedEarthquakeEvents;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HazardLocationLinksWidgetBuilder extends DummyFormField implements IAnalysisParameterWidgetBuilder {
	
	public final static String PARAM_LATITUDE = "latitude";
	public final static String PARAM_MAGNITUDE = "magnitude";
	public final static String PARAM_LONGITUDE = "longitude";
	public final static String PARAM_FOCAL_DEPTH = "focaldepth";
	ParameterNode node;
	
	public BindableFormField buildWidget(ParameterNode node) {
		this.node = node;
		
		setKey(node.getDescription().getKey());

		return this;
	}
	
	@Override
	protected Control buildControl (Composite parent)
	{
		// Each link spans the field's full column count.
		int size = this.getMaxColumns();
		Image img = Activator.getImage (Activator.KEY_SEARCH);
		
		Hyperlink label = FormUtils.createHyperlink (this.getToolkit(), parent, 
				Messages.getString("HazardLocationLinksWidgetBuilder.selectSourceEvent"), 
				img, new MySourceLinkAdapter (), size);
		
		Hyperlink usgs = FormUtils.createHyperlink (this.getToolkit(), parent, 
				Messages.getString("HazardLocationLinksWidgetBuilder.selectUSGSLatest"), 
				img, new MyUSGSLinkAdapter (), size);
		
		FormUtils.createHyperlink (this.getToolkit(), parent, 
				"Select by clicking on the map", 
				img, new MyMapLinkAdapter (), size);
		
		// The source event link is returned as the main control, and the USGS link is registered
		// as an extra control.
		this.addControl (usgs);
		return label;
	}	
	
	private class MySourceLinkAdapter extends HyperlinkAdapter {
		public void linkActivated (HyperlinkEvent e) {
			runEpicenterWizard (new EpicenterEventDatabasePage (Activator.getDefault(), null));
		}
	}
	
	private class MyUSGSLinkAdapter extends HyperlinkAdapter {
		public void linkActivated (HyperlinkEvent e) {
			runEpicenterWizard (new USGSRecordedEarthquakeEvents (Activator.getDefault(), null));
		}
	}
	
	private class MyMapLinkAdapter extends HyperlinkAdapter {
		public void linkActivated (HyperlinkEvent e) {
			runMapWizard ();
		}
	}	
	
	private void runEpicenterWizard (IEpicenterSelectorPage page)
	{
		// A null result means the wizard gave no selection, and then no parameter is touched.
		Map info = SelectEpicenterWizard.runWith (page); 
		if (info == null) return;
		this.setParam (info,PARAM_LATITUDE);
		this.setParam (info,PARAM_MAGNITUDE);
		this.setParam (info,PARAM_LONGITUDE);
		this.setParam (info,PARAM_FOCAL_DEPTH);
	}
	
	private void runMapWizard()
	{
		Map info = PickMapLocationWizard.run (node.getAnalysisNode().getUseCase().getScenario());
		if (info == null) return;
		this.setParam (info,PARAM_LATITUDE);
		this.setParam (info,PARAM_MAGNITUDE);
		this.setParam (info,PARAM_LONGITUDE);
		this.setParam (info,PARAM_FOCAL_DEPTH);
	}
	
	/**
	 * Parameters absent from the analysis node are ignored, and a key that is missing from the map
	 * writes "0.0". Example: a map holding only latitude 34.05 sets latitude to 34.05 and
	 * magnitude, longitude and focaldepth to "0.0". Map values are cast to String, so they must be
	 * strings.
	 */
	private void setParam (Map info, String key)
	{
		String value = (String) info.get(key);
		ParameterNode pn = this.node.getAnalysisNode().getParameter(key);
		if (pn == null) return;
		if (value != null)
			pn.setActualValue(value);
		else
			pn.setActualValue("0.0");
	}

}

/*
 * Shows how many grid points the hazard's rectangular bounds give, and keeps the node's bound and
 * spacing parameters consistent. buildWidget stores the parameter node and picks up the scenario's
 * region of interest, and buildControl then creates the label. buildControl seeds the bounds from
 * that region when maxx is empty, or sets a spacing for 1000 points when there is no region.
 * Observers on the five grid parameters recount the points, and, when a latitude parameter exists,
 * epicenter observers re-seed the bounds while maxx is 0. Each recount notifies the modify
 * listeners, and disposing the label removes the observers.
 */
package ncsa.maeviz.hazard.ui.widgetbuilders;

import com.vividsolutions.jts.geom.Envelope;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.utils.FormUtils;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.hazard.ui.osgi.Activator;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HazardShapeInitializer extends BindableFormField implements IAnalysisParameterWidgetBuilder {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	private static final int DEFAULT_GRID_POINTS = 1000;
	/**
	 * Each of these must exist on the analysis node, since the observers are added and removed on
	 * them without a null check.
	 */
	private static final String[] DEPENDENT_PARAMS = new String[] {"gridspacing","maxx","maxy","minx","miny"};
	private List<ModifyListener> listeners = new LinkedList<ModifyListener>();
	
	/**
	 * Stays null when the use case or its scenario is absent, and then buildControl sets a spacing
	 * instead of offering a reset link.
	 */
	RegionOfInterest roi = null;
	ParameterNode node;
	private Label gridPoints;
	private MyDisposeListener myDisposeListener;
	private MyParamChangedListener changeListener;
	private int numPoints;
	private MyEpicenterChangedListener epiListener;
	
	public BindableFormField buildWidget(ParameterNode node) {
		this.node = node;
		
		UseCase uc = this.node.getAnalysisNode().getUseCase();
		if (uc!=null){
			Scenario scenario = uc.getScenario();
			if (scenario!=null){
				roi = scenario.getRegionOfInterest();
			}
		}
		
		this.setKey(node.getDescription().getKey());
		
		return this;
	}

	protected Control buildControl(Composite parent) {
		int maxCol = getMaxColumns();
		gridPoints = FormUtils.createLabel(getToolkit(), parent, Messages.getString("HazardShapeInitializer.gridPoints"),SWT.NONE,maxCol);
		
		// The bounds are seeded from the region only while maxx is null or empty, so bounds
		// already entered are kept.
		if (roi!=null){
			Image lookupImage = Activator.getImage("lookup.gif");
			Hyperlink hl = FormUtils.createHyperlink(getToolkit(), parent, Messages.getString("HazardShapeInitializer.resetToRegionOfInterest"), lookupImage, new MyROIResetLinkAdapter(),maxCol);
			Object val = node.getAnalysisNode().getParameter("maxx").getActualValue();
			if (val==null||"".equals(val)){
				resetToROI();
			}
			addControl(hl);
		}else{
			// Without a region, only a zero spacing is replaced, with one that gives about 1000
			// points over the current bounds.
			double gridSpacing = getParam("gridspacing");
			if (gridSpacing==0.0){
				double nGridSpacing = calcGridSpacing(DEFAULT_GRID_POINTS);
				setGridSpacing(nGridSpacing);
			}
		}
		
		updateGridPoints();
		
		addListeners();
		
		return gridPoints;
	}
	
	private void addListeners() {
		
		myDisposeListener = new MyDisposeListener();
		gridPoints.addDisposeListener(myDisposeListener);
		
		changeListener = new MyParamChangedListener();
		AnalysisNode anode = node.getAnalysisNode();
		for(String param : DEPENDENT_PARAMS){
			anode.getParameter(param).addObserver(changeListener);
		}
		
		if (anode.getParameter("latitude")!=null){
			epiListener = new MyEpicenterChangedListener();
			anode.getParameter("latitude").addObserver( epiListener);
			anode.getParameter("longitude").addObserver(epiListener);
		}
	}

	/**
	 * A Double is returned as is and other values are parsed from toString. A missing parameter, a
	 * null value or text that cannot be parsed gives 0.0.
	 */
	private double getParam(String key) {
		ParameterNode pnode = node.getAnalysisNode().getParameter(key);
		if (pnode==null) return 0.0;
		Object obj = pnode.getActualValue();
		if ((obj instanceof Double)) return ((Double)obj).doubleValue();
		if (obj==null)return 0.0;
		try{
			return Double.parseDouble(obj.toString());
		}catch(NumberFormatException e){}
		return 0.0;
	}
	
	/**
	 * Square cells covering the box: sqrt(|dx|*|dy|/n). For example, a 10 by 10 box with 1000
	 * points gives sqrt(0.1), about 0.316. An nPoints of 0 falls back to 1000 so the division
	 * stays defined.
	 */
	private double calcGridSpacing(int nPoints) {
		if (nPoints==0)nPoints=DEFAULT_GRID_POINTS;
		double maxx = getParam("maxx");
		double maxy =getParam("maxy");
		double minx =getParam("minx");
		double miny =getParam("miny");
		
		double area = (Math.abs(maxx-minx))*(Math.abs(maxy-miny));
		
		return Math.sqrt(area/nPoints);
	}

	private void updateGridPoints() {
		
		double maxx = getParam("maxx");
		double maxy =getParam("maxy");
		double minx =getParam("minx");
		double miny =getParam("miny");
		double gridSpacing = getParam("gridspacing");
		
		// The replacement spacing is only used here and is not stored on the node.
		if (gridSpacing<=0.0){
			gridSpacing=calcGridSpacing(DEFAULT_GRID_POINTS);
		}
		
		// Both edges count, so bounds 0..1 with spacing 0.25 give 4+1 = 5 points per axis and 25
		// in all.
		int xNPoints = (int)(Math.abs(maxx-minx)/gridSpacing)+1;
		int yNPoints = (int)(Math.abs(maxy-miny)/gridSpacing)+1;
		
		numPoints = xNPoints * yNPoints;
		gridPoints.setText(Messages.getString("HazardShapeInitializer.gridPoints")+numPoints);
		// The parent is laid out again because the label text changes length.
		gridPoints.getParent().layout();
		fireChangeListeners();
	}

	private void setGridSpacing(double nGridSpacing) {
		setParam(nGridSpacing, "gridspacing");
		updateGridPoints();
	}
	
	/**
	 * Takes the bounds from the extent of the region's features. With no region or no feature
	 * dataset, it uses a one-degree box centred on the epicenter. It does nothing when latitude or
	 * longitude is within 0.01 of zero. An IOException is logged and returns before any bound is
	 * set.
	 */
	private void resetToROI() {
		if (roi!=null){
			try{
				FeatureDataset fds = roi.getFeatureDataset();
				if (fds != null) {
					Envelope extent = fds.getFeatureSource().getBounds();
					double maxx = extent.getMaxX();
					double maxy = extent.getMaxY();
					double minx = extent.getMinX();
					double miny = extent.getMinY();
					
					setParam(maxx, "maxx");
					setParam(maxy, "maxy");
					setParam(minx, "minx");
					setParam(miny, "miny");
					
					setGridSpacing(calcGridSpacing(DEFAULT_GRID_POINTS));
					return;
				}
			} catch (IOException e) {
				logger.error("IO Exception trying to set Size and Shape from ROI",e);
				return;
			}
		}
		
		// use epicenter
		
		double lat = getParam("latitude");
		double lon = getParam("longitude");
		
		// For example, latitude 34 and longitude -118 give x from -118.5 to -117.5 and y from 33.5
		// to 34.5.
		if (Math.abs(lat)>0.01&&Math.abs(lon)>0.01){
			double minx = lon - 0.5;
			double maxx = lon + 0.5;
			double miny = lat - 0.5;
			double maxy = lat + 0.5;
			
			setParam(maxx, "maxx");
			setParam(maxy, "maxy");
			setParam(minx, "minx");
			setParam(miny, "miny");
			
			setGridSpacing(calcGridSpacing(DEFAULT_GRID_POINTS));
		}
		
	}
	
	private void setParam(double val, String key) {
		ParameterNode p = node.getAnalysisNode().getParameter(key);
		if (p==null)return;
		p.setActualValue(val);
	}

	private void fireChangeListeners() {
		Iterator<ModifyListener> its = listeners.iterator();
		while (its.hasNext()) {
			ModifyListener l = its.next();
			// Listeners get a null event, so they must read getCurrentValue for the new count.
			l.modifyText(null);
		}
	}

	public void addModifyListener(ModifyListener listener) {
		listeners.add(listener);
	}

	@Override
	public Object getCurrentValue() {
		return numPoints;
	}

	public int getNumColumns() {
		return 1;
	}

	/**
	 * The count comes from the node's parameters, so a value set from outside is ignored.
	 */
	@Override
	public void setCurrentValue(Object value) {}
	
	
	private class MyROIResetLinkAdapter extends HyperlinkAdapter {

		public void linkActivated(HyperlinkEvent e) {
			resetToROI();
		}
		
	}
	private class MyParamChangedListener implements Observer{
		public void update(Observable o, Object arg) {
			updateGridPoints();
		}
	}
	private class MyEpicenterChangedListener implements Observer{
		public void update(Observable o, Object arg) {
			double x= getParam("maxx");
			// Re-seeds only while maxx reads as 0, so moving the epicenter never overwrites bounds
			// that are already set.
			if (x==0.0){
				resetToROI();
			}
		}
	}
	private class MyDisposeListener implements DisposeListener{
		public void widgetDisposed(DisposeEvent e) {
			// Reverses addListeners so that the node's parameters stop calling into the disposed
			// label.
			gridPoints.removeDisposeListener(myDisposeListener);
			AnalysisNode anode = node.getAnalysisNode();
			for(String param : DEPENDENT_PARAMS){
				anode.getParameter(param).deleteObserver(changeListener);
			}
			if (anode.getParameter("latitude")!=null){
				anode.getParameter("latitude").deleteObserver( epiListener);
				anode.getParameter("longitude").deleteObserver(epiListener);
			}
		}
	}
}

package ncsa.gis.ui.types;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.ui.views.ScenarioBasedView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Provides methods that help you re-use views,
 * or at the very least, re-use secondary IDs,
 * when showing views from you workbench windows.
 * 
 *
 */
public class ViewRecycler {

	protected static ViewRecycler instance;
	
	
	/**
	 * Maps viewID to a map of layer to secondary ID. Layers are matched by equals and hashCode.
	 */
	protected Map<String,Map<Object,String>> keyMap;
	
	
	protected ViewRecycler() {
		keyMap = new HashMap<String,Map<Object,String>>();
	}
	
	
	public static ViewRecycler getInstance() {
		if( instance == null )
			instance = new ViewRecycler();
		
		return instance;
	}
	
	
	/**
	 * Attempts to show a view using the secondary ID string that corresponds
	 * with the object you pass in for "layer."  It does this by first checking
	 * whether you have asked for that view with that "layer" before.  If so, it retrieves
	 * the secondary ID.  If not, it assigns the next secondary ID
	 * to the "layer."
	 * @param wbw The workbench window you want to open this view in.
	 * @param viewID The view ID (from the extension point).
	 * @param layer The source layer for this view. It will be used to get a secondary ID.
	 * @return The view you asked for, if it opens.
	 * @throws PartInitException
	 */
	public IViewPart showView(IWorkbenchWindow wbw, String viewID, Object layer) throws PartInitException {
		String qualifier = getKeyFor( viewID, layer );
		
		// The window must have an active page.
		IWorkbenchPage  page = wbw.getActivePage();
		
		// show the view with multiple instances support
		IViewPart vp = page.showView(viewID, qualifier, IWorkbenchPage.VIEW_ACTIVATE);
		
		// register the newly shown view with the current scenario
		if (vp instanceof ScenarioBasedView)
		{
			((ScenarioBasedView) vp).registerViewWithCurrentScenario();
		}
		
		return vp;
	}

	
	/**
	 * Public so callers can obtain a layer's secondary ID without opening the view.
	 */
	public String getKeyFor( String viewID, Object layer ) {
		//initial set up if necessary
		Map<Object,String> viewMap = keyMap.get( viewID );
		if( viewMap == null ) {
			//if this viewID has never been used before
			viewMap = new HashMap<Object,String>();
			keyMap.put( viewID, viewMap );
		}

		
		//now check to see if this is a new layer
		String secondaryID = viewMap.get( layer );
		if( secondaryID == null ) {
			//this layer has never had a view with this ID opened for it before,
			// so use the next secondary ID
			secondaryID = Integer.toString( viewMap.size() );
		
			//make sure to setup the layer-secondary_id mapping
			viewMap.put( layer, secondaryID );
		}
		
		return secondaryID;
	}
	
}

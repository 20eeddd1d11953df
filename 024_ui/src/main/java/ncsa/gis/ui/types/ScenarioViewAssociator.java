/*
 * Keeps a list of registered views for each scenario in one shared instance, so that a scenario's
 * views can be activated or hidden together on their active workbench page. Register and
 * deregister edit the lists; the other methods only read them.
 */
package ncsa.gis.ui.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.types.Scenario;
import ncsa.gis.ui.views.ScenarioBasedView;

import org.eclipse.ui.IWorkbenchPage;

/**
 * This is a utility class used by the scenario manager
 * to quickly hide or show, or set focus to views that
 * are associated with each scenario.
 */
public class ScenarioViewAssociator {
	private static ScenarioViewAssociator instance;
	
	/**
	 * Keyed by scenario using HashMap equality; each list holds a view at most once, because
	 * registerView checks before adding.
	 */
	private Map<Scenario, List<ScenarioBasedView>> associations;
	
	private ScenarioViewAssociator() {
		associations = new HashMap<Scenario, List<ScenarioBasedView>>();
	}
	
	/**
	 * Creates the instance lazily on the first call, so every caller shares the same map.
	 */
	public static ScenarioViewAssociator getInstance() {
		if( instance == null )
			instance = new ScenarioViewAssociator();
		return instance;
	}
	
	
	public void registerView( Scenario scen, ScenarioBasedView view ) {
		if( scen == null )
			//views without a scenario are not tracked
			return;
		
		List<ScenarioBasedView> assoc = getAssociatedViews(scen);
		if( assoc.contains(view) == false )
			assoc.add( view );
	}
	
	public void deregisterView( Scenario scen, ScenarioBasedView view ) {
		if( scen == null )
			//views without a scenario are not tracked, so there is nothing to remove
			return;
		
		List<ScenarioBasedView> assoc = getAssociatedViews(scen);
		assoc.remove( view );
	}
	
	/**
	 * Never returns null: for a scenario not seen before it stores and returns a new empty list,
	 * so even the query methods add a map entry.
	 */
	private List<ScenarioBasedView> getAssociatedViews( Scenario scen ) {
		List<ScenarioBasedView> assoc = associations.get(scen);
		if( assoc == null ) {
			assoc = new LinkedList<ScenarioBasedView>();
			associations.put( scen, assoc );
		}
		return assoc;
	}
	
	public void raiseAssociatedViews( Scenario scen ) {
		List<ScenarioBasedView> assoc = getAssociatedViews( scen );
		if( assoc != null )
			for( ScenarioBasedView sbv : assoc ) {
				IWorkbenchPage page = sbv.getViewSite().getWorkbenchWindow().getActivePage();
				page.activate(sbv);
			}
	}
	
	public void hideAssociatedViews( Scenario scen ) {
		List<ScenarioBasedView> assoc = getAssociatedViews( scen );
		// Looping over a copy lets the original list change while views are being hidden without
		// disturbing the iteration.
		List<ScenarioBasedView> dup = new ArrayList<ScenarioBasedView>( assoc.size() );
		dup.addAll(assoc);
		if( assoc != null )
			for( ScenarioBasedView sbv : dup ) {
				IWorkbenchPage page = sbv.getViewSite().getWorkbenchWindow().getActivePage();
				page.hideView(sbv);
			}
	}
	
	public boolean scenarioHasViews( Scenario s ) {
		List<ScenarioBasedView> assoc = getAssociatedViews(s);
		
		if( assoc != null ) {
			if( assoc.size() > 0 )
				return true;
			else
				return false;
		}
		else
			return false;
	}
}

package ncsa.gis.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user moves the top layer of a scenario's map down and back up, hides it and zooms to it, and
 * asks for the map's properties, through the scenarios view's menu as the plugin.xml fills it.
 */
public class LayerActionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final IAction action = new Action() {
	};

	@Test
	public void layerIsMovedHiddenAndZoomedTo() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = GisTestSupport.newRepository("Layer data", folder.newFolder("repository"));
		File shp = GisTestSupport.writeBlocks(folder.newFolder("source"));
		Scenario scenario = GisTestSupport.withLayer("Layers", GisTestSupport.ingest(repository, shp, "Blocks"));
		scenario.addDataset(RegistryHelper.loadDataset(scenario, GisTestSupport.ingest(repository, shp, "More blocks")));
		MapContext map = scenario.getMapContext();
		for (int i = 0; i < 100 && map.getLayerCount() < 2; i++)
			Thread.sleep(100);
		GISMapLayer top = (GISMapLayer) map.getLayer(1);
		ScenariosView view = new ScenariosView();
		view.setSelectedScenario(scenario);

		choose("ncsa.gis.ui.actions.LayerDown", view, top).run(action);
		assertSame(top, map.getLayer(0));
		choose("ncsa.gis.ui.actions.LayerUp", view, top).run(action);
		assertSame(top, map.getLayer(1));
		choose("ncsa.gis.ui.actions.ToggleLayerVisibility", view, top).run(action);
		assertFalse(top.isVisible());
		map.setAreaOfInterest(new ReferencedEnvelope(0, 1, 0, 1, map.getCoordinateReferenceSystem()));
		choose("ncsa.gis.ui.actions.ZoomToLayer", view, top).run(action);
		assertEquals(top.getBounds(), map.getAreaOfInterest());
		// the properties view is filled from the map chosen in the tree
		choose("ncsa.gis.ui.actions.ShowProperties", view, scenario.getRendererContext());
	}

	/**
	 * The action of the id, for the view and the item selected in it; it must be enabled.
	 */
	private IActionDelegate choose(String id, ScenariosView view, Object selected) throws Exception {
		IActionDelegate delegate = (IActionDelegate) GisTestSupport.actionDelegate(id);
		((IViewActionDelegate) delegate).init(view);
		action.setEnabled(false);
		delegate.selectionChanged(action, new StructuredSelection(selected));
		assertTrue(id, action.isEnabled());
		return delegate;
	}
}

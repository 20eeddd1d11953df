/*
 * Builds a map pane for a scenario with one ingested layer, wraps its builder in a RendererView,
 * and runs the navigation action delegates looked up by id against that view. After each action
 * the test checks the map context's area of interest. Order matters: zoom out is compared with the
 * zoomed width, each pan with the area just before it, and full extent must restore the area read
 * at the start.
 */
package ncsa.gis.ui.geotools.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;

import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Scenarios;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.builders.RendererBuilder;
import ncsa.gis.ui.views.RendererView;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user zooms and pans a scenario's map in the map view and goes back to its full extent, with
 * the view's actions as the plugin.xml gives them, on the 2D renderer.
 */
public class MapViewActionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One plain action is shared by every delegate; each delegate sets its enabled state in
	 * selectionChanged, which run checks before running it.
	 */
	private final IAction action = new Action() {
	};

	@Test
	public void mapIsZoomedPannedAndReset() throws Exception {
		PluginRegistry.install();
		Scenarios.start(folder.newFolder("state"));
		LocalRepository repository = LocalRepositories.open(folder.newFolder("repository"));
		RepositoryManager.getInstance().registerRepository("map data", repository);
		Scenario scenario = GisTestSupport.withLayer("Navigated",
				GisTestSupport.ingest(repository, GisTestSupport.writeBlocks(folder.newFolder("source")), "Block"));

		Shell shell = new Shell(Display.getDefault());
		final MapPaneBuilder builder = new MapPaneBuilder();
		builder.setScenario(scenario);
		// The renderer context comes from the same scenario whose map context the assertions read.
		builder.setRendererContext(scenario.getRendererContext());
		try {
			// The map pane is taken out of its window and sized by hand: a shown pane draws an
			// image from its bundle at each move, and the test bundles hold no files.
			Frame window = SWT_AWT.getFrame(builder.build(shell));
			Component pane = window.getComponent(0);
			window.remove(pane);
			pane.setSize(300, 300);
			// The view only answers getRendererBuilder, which is how the delegates reach the
			// builder after init.
			RendererView view = new RendererView() {
				public RendererBuilder getRendererBuilder() {
					return builder;
				}
			};
			MapContext map = scenario.getMapContext();
			// The starting area is kept for the last assertion, which compares it by equals with
			// the area left after zoom to full extent.
			ReferencedEnvelope full = map.getAreaOfInterest();

			run("ncsa.gis.ui.actions.RendererZoomIn", view);
			double zoomed = map.getAreaOfInterest().getWidth();
			assertTrue(zoomed < full.getWidth());
			run("ncsa.gis.ui.actions.RendererZoomOut", view);
			assertTrue(map.getAreaOfInterest().getWidth() > zoomed);
			// Each pan is compared with the area just before it, so the four pans need not cancel
			// out.
			for (String pan : new String[] { "Left", "Right", "Up", "Down" }) {
				ReferencedEnvelope before = map.getAreaOfInterest();
				run("ncsa.gis.ui.actions.RendererPan" + pan, view);
				assertFalse(pan, before.equals(map.getAreaOfInterest()));
			}
			run("ncsa.gis.ui.actions.RendererZoomFullExtent", view);
			assertEquals(full, map.getAreaOfInterest());
		} finally {
			// Disposed in finally so the builder and shell are released even when an assertion
			// fails.
			builder.dispose();
			shell.dispose();
		}
	}

	private void run(String id, RendererView view) throws Exception {
		IViewActionDelegate delegate = (IViewActionDelegate) GisTestSupport.actionDelegate(id);
		delegate.init(view);
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		// The id is the assertion message, so a failure names the action that stayed disabled.
		assertTrue(id, action.isEnabled());
		delegate.run(action);
	}
}

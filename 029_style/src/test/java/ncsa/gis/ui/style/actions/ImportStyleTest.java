/*
 * Runs the import-style action from start to finish. It sets up GIS state and a local repository
 * in temporary folders, ingests the block shapefile into a one-layer scenario and writes a
 * one-rule SLD file. It then runs ImportStyle on that layer, with the file dialog's answer queued
 * in advance, and counts how often the scenario tells its listeners it changed.
 */
package ncsa.gis.ui.style.actions;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Member;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user imports a style file on a layer of the scenarios view: the scenario takes the style and
 * tells its maps, which redraw.
 */
public class ImportStyleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void importedStyleReachesTheMaps() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = LocalRepositories.open(folder.newFolder("repository"));
		RepositoryManager.getInstance().registerRepository("style data", repository);
		Scenario scenario = GisTestSupport.withLayer("Styled", GisTestSupport.ingest(repository,
				GisTestSupport.writeBlocks(folder.newFolder("source")), "Blocks"));
		// The one rule has no filter and only a polygon fill, so it covers every feature of the
		// layer.
		File sld = folder.newFile("green.sld");
		FileWriter writer = new FileWriter(sld);
		writer.write("<UserStyle xmlns=\"http://www.opengis.net/sld\"><FeatureTypeStyle><Rule><PolygonSymbolizer>"
				+ "<Fill><CssParameter name=\"fill\">#00FF00</CssParameter></Fill></PolygonSymbolizer></Rule>"
				+ "</FeatureTypeStyle></UserStyle>");
		writer.close();
		// Collects every member the scenario reports. The listener is added before the action runs
		// so that the change is seen.
		final List<Member> told = new LinkedList<Member>();
		scenario.addChangedListener(new MemberChangedListener() {
			public void changed(Member member) {
				told.add(member);
			}
		});

		Shell shell = new Shell(Display.getDefault());
		shell.open();
		// Queued before run, so the path is taken when the action asks for a file and nobody has
		// to answer.
		GisTestSupport.answerFileDialog(sld.getPath());
		ImportStyle importStyle = new ImportStyle();
		Action action = new Action() {
		};
		// The action takes its layer from the selection it was last given, so this must come
		// before run. Action is abstract, hence the empty subclass.
		importStyle.selectionChanged(action, new StructuredSelection(scenario.getMapContext().getLayer(0)));
		importStyle.run(action);
		shell.dispose();

		// Exactly one notification: the import changes the scenario once.
		assertEquals(1, told.size());
	}
}

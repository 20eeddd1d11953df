package ncsa.gis.ui.views;

import static org.junit.Assert.assertTrue;

import java.io.File;

import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.providers.CatalogContentProvider;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * New repositories made on a job's thread, as Publish and New Repository do, are saved while the
 * catalog view is open and after it is closed.
 */
public class CatalogViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void repositoriesAreSavedWithTheViewOpenAndClosed() throws Exception {
		File state = folder.newFolder("state");
		GisTestSupport.start(state);
		Shell shell = new Shell(Display.getDefault());
		CatalogView view = new CatalogView();
		// the view's table, as createPartControl makes it
		TableViewer table = new TableViewer(shell);
		table.setContentProvider(new CatalogContentProvider(false));
		view.viewer = table;
		try {
			createInJob("Open", new File(state, "repository/Open.xml"));
			view.viewer.getControl().dispose();
			view.dispose();
			createInJob("Closed", new File(state, "repository/Closed.xml"));
		} finally {
			shell.dispose();
		}
	}

	private void createInJob(final String name, File saved) throws Exception {
		final File location = folder.newFolder(name);
		Thread job = new Thread() {
			public void run() {
				GisTestSupport.newRepository(name, location);
			}
		};
		job.start();
		job.join();
		for (int i = 0; i < 50 && !saved.exists(); i++)
			GisTestSupport.readEvents(100);
		assertTrue(saved.getPath(), saved.exists());
	}
}

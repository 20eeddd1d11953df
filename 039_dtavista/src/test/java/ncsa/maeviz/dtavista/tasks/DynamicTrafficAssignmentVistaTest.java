package ncsa.maeviz.dtavista.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.Node;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vista.standin.VistaServer;

/**
 * A dynamic traffic assignment run by the Vista client against the Vista stand-in server, with
 * the settings the Vista preference page gives it. The network has two routes from node 0 to node
 * 2: the direct link of 10 miles and the way through node 1 of 10.5 miles, at 60 miles/hour.
 */
public class DynamicTrafficAssignmentVistaTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void assignmentRunsOnTheServer() throws Exception {
		Assume.assumeTrue("PostgreSQL is not installed", VistaServer.isAvailable());
		// the database runs as the user postgres when root runs the test
		folder.getRoot().setExecutable(true, false);
		VistaServer server = VistaServer.start(folder.newFolder("vista"), VistaServer.NETWORK);
		try {
			Map<Integer, Node> nodes = new HashMap<Integer, Node>();
			for (int i = 0; i < 3; i++) {
				nodes.put(i, new Node(i, "n" + i));
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("type", 1);
				values.put("x", 0.05 * i);
				values.put("y", i == 1 ? 0.05 : 0.0);
				nodes.get(i).setValues(values);
			}
			int[][] ends = { { 0, 2 }, { 0, 1 }, { 1, 2 } };
			double[] miles = { 10, 5, 5.5 };
			Map<Integer, Link> links = new HashMap<Integer, Link>();
			for (int i = 0; i < ends.length; i++) {
				links.put(i, new Link(i, "l" + i, nodes.get(ends[i][0]), nodes.get(ends[i][1])));
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("type", 1);
				values.put("lanes", 1);
				// as the retrofit analysis gives them: feet, miles per minute
				values.put("length", miles[i] * 5280);
				values.put("speed", 1.0);
				values.put("capacity", 1000.0);
				values.put("points", "[(0,0),(1,1)]");
				links.get(i).setValues(values);
			}
			TableDataset od = new TableDataset();
			od.setTableModel(new DefaultTableModel(new String[][] { { "1", "3", "600" } }, new String[] { "origin",
					"destination", "trips" }));
			TableDataset profile = new TableDataset();
			profile.setTableModel(new DefaultTableModel(new String[][] { { "1", "1.0", "0", "600" } }, new String[] {
					"profile", "fraction", "start", "end" }));

			DynamicTrafficAssignmentVista assignment = new DynamicTrafficAssignmentVista(new Graph(links, nodes,
					null, null), od, profile, "test", server.getHost(), VistaServer.USER, VistaServer.PASSWORD,
					"vista_" + VistaServer.NETWORK, VistaServer.NETWORK);
			assignment.execute(true);

			// 600 vehicles of at least 10 minutes each
			assertTrue("TSTT " + assignment.getTstt(), assignment.getTstt() >= 600 * 600);
			Map<String, Double> direct = assignment.getLinkResult().get(0);
			assertTrue(direct.toString(), direct.get("LinkFlow") > 0 && direct.get("LinkCost") >= 600);
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedModuleFailsTheAssignment() throws Exception {
		Assume.assumeTrue("PostgreSQL is not installed", VistaServer.isAvailable());
		folder.getRoot().setExecutable(true, false);
		VistaServer server = VistaServer.start(folder.newFolder("vista"), VistaServer.NETWORK);
		try {
			// manage-data fails on a network without nodes or links
			TableDataset none = new TableDataset();
			none.setTableModel(new DefaultTableModel(0, 4));
			DynamicTrafficAssignmentVista assignment = new DynamicTrafficAssignmentVista(new Graph(
					new HashMap<Integer, Link>(), new HashMap<Integer, Node>(), null, null), none, none, "test",
					server.getHost(), VistaServer.USER, VistaServer.PASSWORD, "vista_" + VistaServer.NETWORK,
					VistaServer.NETWORK);
			try {
				assignment.execute(true);
				fail("TSTT " + assignment.getTstt());
			} catch (Exception e) {
				assertEquals("Manage Data module failed!!", e.getMessage());
			}
		} finally {
			server.stop();
		}
	}
}

/*
 * Declares a GISTestCase subclass with network and OD table fields left null and one test method
 * with an empty body.
 */
package ncsa.maeviz.duecpp.tests;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.test.GISTestCase;

public class TestTA extends GISTestCase {
	private NetworkDataset nw = null;
	private TableDataset od = null;
	
	public void testTestCompute(){	
	}	

}

/*
 * Holds only a constructor that takes a highway network and does nothing with it.
 */
package ncsa.maeviz.dtavista.tasks;

public class NBSR {
	public NBSR(HighwayNetworkData vNetwork) {		
	}
}

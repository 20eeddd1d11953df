/*
 * Holds the inputs and outputs that traffic assignment runs share: a graph, an origin-destination
 * table, a title, a delay function choice, a tstt figure and a nested result map. Subclasses
 * implement execute, which reads the inputs through the getters and fills the result map. The
 * outer key of that map is an integer and the inner key is a field name; the three string
 * constants are names of that kind.
 */
package ncsa.gis.network;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.network.datasets.Graph;

public abstract class AbstractTrafficAssignment {
	
	public static final String LINKFLOW = "LinkFlow";
	public static final String LINKCOST = "LinkCost";
	public static final String CAPACITY = "Capacity";

	private Graph network;
	private TableDataset odTable; 
	private String title;
	/**
	 * Defaults to 1. Nothing here checks the value, so each subclass decides which numbers it
	 * accepts.
	 */
	private int delayFunctionType = 1;
	private double tstt = 0;
	/**
	 * Starts empty rather than null, so callers can read it before execute runs. setLinkResult
	 * replaces the whole map instead of merging into it.
	 */
	private Map<Integer,Map<String,Double>> linkResult = new HashMap<Integer,Map<String,Double>>();
	
	public Map<Integer, Map<String, Double>> getLinkResult() {
		return linkResult;
	}

	public void setLinkResult(Map<Integer, Map<String, Double>> linkResult) {
		this.linkResult = linkResult;
	}

	public abstract void execute() throws Exception;

	public Graph getNetwork() {
		return network;
	}

	public void setNetwork(Graph network) {
		this.network = network;

	}

	public TableDataset getOdTable() {
		return odTable;
	}

	public void setOdTable(TableDataset odTable) {
		this.odTable = odTable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getTstt() {
		return tstt;
	}

	public void setTstt(double tstt) {
		this.tstt = tstt;
	}

	public void setDelayFunctionType(int delayFunctionType) {
		this.delayFunctionType = delayFunctionType;
	}

	public int getDelayFunctionType() {
		return delayFunctionType;
	}
	
}

/*
 * Runs a static traffic assignment through an external executable: it writes the network and OD
 * table as text files into a new temp folder, copies the bundled executable there, runs it, and
 * reads its output files back into the per-link result map. execute() fixes the order of calls.
 * createTempFolder sets tempDir, which every later step uses to build paths.
 * generateNetworkInputFile fills listLinkId in the order the links are written, and readDUEResult
 * relies on that order to match each output line to a link id.
 */
package ncsa.maeviz.duecpp.tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.StringTokenizer;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.network.AbstractTrafficAssignment;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class StaticTrafficAssignmentDUECpp extends AbstractTrafficAssignment {
	
	private final Logger logger = Logger.getLogger(getClass());
	private String tempDir;
	/**
	 * Link ids in the order their lines were written to the network file; the nth line of the .lik
	 * output is assigned to the nth id here.
	 */
	private List<Integer> listLinkId;
	
	/**
	 * Orders links by from-node id and then by to-node id. For example, (1,5) sorts after (1,3)
	 * and before (2,0); two links joining the same pair of nodes compare as equal.
	 */
	private Comparator<Link> linkComparator = new Comparator<Link>(){
		public int compare(Link link1, Link link2) {
			int fromNode1 = link1.getFromNodeId();
			int toNode1 = link1.getToNodeId();
			int fromNode2 = link2.getFromNodeId();
			int toNode2 = link2.getToNodeId();
			if (fromNode1 > fromNode2) return 1;
			if (fromNode1 < fromNode2) return -1;
			if (toNode1 > toNode2) return 1;
			if (toNode1 < toNode2) return -1;
			return 0;
		}
	};
		
	/**
	 * Network and OD table start as null, so they must be set before execute is called.
	 */
	public StaticTrafficAssignmentDUECpp() {
		this(null,null,"",1);
	}
	
	public StaticTrafficAssignmentDUECpp(Graph nw, TableDataset od) {
		this(nw,od,"",1);		
	}
	
	public StaticTrafficAssignmentDUECpp(Graph nw, TableDataset od, int delayFunction) {
		this(nw,od,"",delayFunction);		
	}
	
	/**
	 * The title appears in log messages and in the temp folder name.
	 */
	public StaticTrafficAssignmentDUECpp(Graph nw, TableDataset od, String title, int delayFunction) {		
		setNetwork(nw);
		setOdTable(od);
		setTitle(title);
		setDelayFunctionType(delayFunction);
	}
		
	/**
	 * Builds <tmpdir>/MAEviz/<millis>-<title>/ with a trailing separator, because later paths are
	 * made by appending a plain file name to tempDir. With tmpdir "/tmp" and title "City", the
	 * result looks like "/tmp/MAEviz/<millis>-City/".
	 */
	private void createTempFolder() {
		String temp = System.getProperty("java.io.tmpdir"); // gets the Temp directory	
		String fileSep = System.getProperty("file.separator");
		// Adds a separator only when tmpdir lacks one, so the path does not get a doubled slash.
		if (!(temp.endsWith("/") || temp.endsWith("\\"))) {
			temp = temp + fileSep; 
		}
		tempDir = temp + "MAEviz" + fileSep + Long.toString(System.currentTimeMillis()) + "-" + getTitle() + fileSep;
		File file = new File(tempDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * Deletes recursively and returns true if the path does not exist. Failures on child entries
	 * are not reported; the result comes from deleting the path itself at the end.
	 */
	private boolean deleteFolder(File path) {
		if(path.exists()) {
			File[] files = path.listFiles();
			if(files.length==0)
				return path.delete();
			for(File file: files){
				if(file.isFile()){	
					if(!file.delete()) {
					}
				} else if(file.isDirectory()){	
					if(!deleteFolder(file)) {
					}
				}
			}
		} else {		
			return true;
		}
		return path.delete();
	}
	
	/**
	 * generate nw file
	 */
	public String generateNetworkInputFile() throws IOException {

		// Reset on each call so the ids match only the file written last.
		listLinkId = new LinkedList<Integer>();
		
		Map<Integer, Link> mapLink = getNetwork().getLinks();

		// The queue hands back links in ascending comparator order when polled, which fixes the
		// order of lines in the file.
		PriorityQueue<Link> pq = new PriorityQueue<Link>(mapLink.size(),linkComparator);

		Iterator<Integer> iterLinkId = mapLink.keySet().iterator();
		while (iterLinkId.hasNext()) {
			Integer linkId = iterLinkId.next();
			pq.add(mapLink.get(linkId));							
		}
		
		String fileName = "network_input.dat";
		//create File Object 
		File file = new File(tempDir, fileName);

	    // Create file 
		PrintWriter out = null;
		out = new PrintWriter(new FileWriter(file));
		
		String lineSep = "\n";
		String tabSep = "\t";
		// Header line: node count, link count and delay function type, separated by tabs.
		out.print(getNetwork().getNodes().size()+ tabSep + mapLink.size() + tabSep + getDelayFunctionType() + lineSep);

		while (!pq.isEmpty()) {
			Link link = pq.poll();
			Map<String, Double> values = link.getValues();
			// The id is recorded at the same position as the line written below it.
			listLinkId.add(link.getId());
			Map<String,Double> result = new HashMap<String,Double>();
			// Seeds each link's result map with its capacity; readDUEResult later adds flow and
			// cost to this same map.
			result.put("Capacity",values.get("capacity"));
			getLinkResult().put(link.getId(),result);
			// node ids are written one-based
			out.print( 	link.getFromNodeId()+ 1 + tabSep + 
						(link.getToNodeId()+ 1) + tabSep +
						values.get("len_mile") + tabSep +
						values.get("lanes") + tabSep +
						values.get("alpha") + tabSep +
						values.get("beta") + tabSep +
						values.get("capacity") + tabSep +
						values.get("freeflowsp") + lineSep );  			
		}
		out.close();
		return fileName;		
	}

	public String generateOdInputFile() throws IOException {
		// Columns 0 and 1 hold the origin and destination ids as strings and column 2 holds the
		// trip value; duplicate ids collapse into one sorted list each.
		Set<Integer> setNodeId = new HashSet<Integer>();
		
		for (int i=0; i<getOdTable().getTableModel().getRowCount(); i++) {
			setNodeId.add(Integer.parseInt((String)getOdTable().getTableModel().getValueAt(i, 0)));
		}
		List<Integer> origins = new LinkedList<Integer>(setNodeId);
		Collections.sort(origins);
		
		setNodeId = new HashSet<Integer>();		
		for (int i=0; i<getOdTable().getTableModel().getRowCount(); i++) {
			setNodeId.add(Integer.parseInt((String)getOdTable().getTableModel().getValueAt(i, 1)));
		}		
		List<Integer> destinations = new LinkedList<Integer>(setNodeId);
		Collections.sort(destinations);
				
		String fileName = "od.dat";
		//create File Object 
		File file = new File(tempDir, fileName);

	    // Create file 
		PrintWriter out = null;
		out = new PrintWriter(new FileWriter(file));
		
		String lineSep = "\n";

		// Header: origin count and destination count, separated by a space and a tab.
		out.print(origins.size() + " \t" + destinations.size() + lineSep );
			
		for (Integer station: origins) {
			out.println( station);			
		}
		for (Integer station: destinations) {
			out.println( station);			
		}
		// trip values are read row by row, one origin after another
		int index=0;
		// The table must have origins×destinations rows, ordered by origin and then by
		// destination. With 2 origins and 3 destinations, rows 0–5 are read, and row i*3+j gives
		// cell (i,j).
		for (int i=0; i<origins.size(); i++) {
			String line = "";
			for (int j=0;j<destinations.size();j++) {
				String value = (String) getOdTable().getTableModel().getValueAt(index, 2);
				line = line + value + "\t";
				index++;
			}
			out.print(line + lineSep );
		}
		// A constant 0.5 is written as the last line, after the matrix.
		out.print("0.5" + lineSep );
		out.close();
		return fileName;		
	}

	/**
	 * Copies the bundle's executable into tempDir as due.exe and marks it executable; any OS other
	 * than win32 and linux gets an IOException.
	 */
	public void copyExecutable() throws IOException {
		InputStream in = null;
		OutputStream out = null;
	        Bundle bundle = Platform.getBundle("ncsa.maeviz.duecpp");
	        URL url = null;
	        if (Platform.getOS().equals("win32")) {
	        	url = bundle.getResource("executable/due.exe");
	        } else if (Platform.getOS().equals("linux")) {
	        	url = bundle.getResource("executable/due.exe");
	        } else {
	        	throw new IOException("There is no executable for your OS:" + Platform.getOS());
	        }
	        File destFile = new File(tempDir+"due.exe");
			in = url.openStream();
			try {
			out = new FileOutputStream(destFile);
			byte buffer[] = new byte[1024];
			int count;
			// Copies the data in 1 KB chunks until read returns zero or less.
			while((count=in.read(buffer))>0){
				out.write(buffer, 0, count);
			}
	        destFile.setExecutable(true);
			} finally {
				// The nested finally closes the input stream even if closing the output throws.
				try {
					if (out != null) out.close();
				} finally {
					in.close();
				}
			}
	}
	
	
	/**
	 * Output names come from replacing the last four characters of nwFile: "network_input.dat"
	 * becomes "network_input.amn" and "network_input.lik".
	 */
	public void readDUEResult(String nwFile) throws FileNotFoundException, IOException {
		
		String amnFileName = nwFile.substring(0,nwFile.length()-4) + ".amn";
		String likFileName = nwFile.substring(0,nwFile.length()-4) + ".lik";

		//read amn file
		File amnfile = new File(tempDir+amnFileName);
		BufferedReader in = new BufferedReader(new FileReader(amnfile));
		String line = "";
		StringTokenizer st;
		try {
		line = in.readLine();
		while (line == "") {
			in.close();
			in = new BufferedReader(new FileReader(amnfile));
			line = in.readLine();
		}
		// The first space-separated token on the first .amn line is parsed as a double and passed
		// to setTstt.
		st = new StringTokenizer(line, " ");
		setTstt(Double.parseDouble(st.nextToken()));
		} finally {
			in.close();
		}

		//read lik file
		File likfile = new File(tempDir+likFileName);
		in = new BufferedReader(new FileReader(likfile));
		try {
		line = "";
		line = in.readLine();
		while (line == "") {
			in.close();
			in = new BufferedReader(new FileReader(likfile));
			line = in.readLine();
		}
		// Each line holds a flow and a cost, separated by a tab, and belongs to the link id at the
		// same position. So generateNetworkInputFile must have run on this same instance first.
		for (Integer linkId:listLinkId) {
			int result_linkId = linkId;
			Map<String,Double> currentLinkResult = new HashMap<String,Double>();
			st = new StringTokenizer(line, "\t");
			currentLinkResult.put("LinkFlow", Double.parseDouble(st.nextToken()));
			currentLinkResult.put("LinkCost", Double.parseDouble(st.nextToken()));
			Map<Integer,Map<String,Double>> linkResult = getLinkResult();
			// Merges into the map that already holds Capacity, or creates a new entry when none
			// exists.
			if (linkResult.containsKey(result_linkId)) {
				Iterator<String> it = currentLinkResult.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					linkResult.get(result_linkId).put(key,currentLinkResult.get(key));
				}
			} else {
				linkResult.put(result_linkId, currentLinkResult);
			}
			line = in.readLine();
		}
		} finally {
			in.close();
		}
	}
	
	public void execute() throws Exception{
		Runtime rt = null;
		Process process=null;
		
		logger.debug("[" + getTitle() + "] " + "Executing Static Traffic Assignment ");

		createTempFolder();
				
		copyExecutable();

		String nwFileName = generateNetworkInputFile();
		String odFilePath = generateOdInputFile();
		// All arguments are absolute paths under tempDir. The working directory is tempDir too, so
		// the .amn and .lik outputs are written there.
		String commandArray[] = {tempDir+ "due.exe", tempDir+ nwFileName, tempDir+ odFilePath};
		File dir = new File(tempDir);
		rt = Runtime.getRuntime();
		process = rt.exec(commandArray,null,dir);
		// Both output pipes are read on separate threads so the child cannot stall on a full pipe
		// buffer while waitFor blocks.
		drain(process.getInputStream());
		drain(process.getErrorStream());
		
		try {
			// Blocks until the executable exits. If the wait is interrupted, the error is logged
			// and rethrown without reading results.
			process.waitFor();
		} catch (InterruptedException e) {
			logger.error(e);
			// Restores the interrupt flag before rethrowing, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw e;
		}
		// Results are read only after the process has exited.
		readDUEResult(nwFileName);		
	}	

	/**
	 * Reads and discards bytes until end of stream, then closes it. The thread is a daemon, so it
	 * never keeps the JVM alive.
	 */
	private void drain(final InputStream stream) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while (stream.read(buf) != -1) {
					}
				} catch (IOException e) {
					logger.debug(e);
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}

/*
 * Fetches comma-separated event catalogs from three fixed web addresses and wraps each as a
 * TableDataset. The first line of each catalog becomes the column headers. isConnectedToInternet
 * opens and closes a stream to the catalog host as a reachability check; the getters do not call
 * it themselves.
 */
package ncsa.maeviz.hazard.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;

import org.apache.commons.lang.text.StrTokenizer;

public class HazardEventUtil {
	public static final String HTTP_LAST_HOUR = "http://earthquake.usgs.gov/eqcenter/catalogs/eqs1hour-M1.txt";
	public static final String HTTP_LAST_DAY = "http://earthquake.usgs.gov/eqcenter/catalogs/eqs1day-M1.txt";
	public static final String HTTP_LAST_7DAY = "http://earthquake.usgs.gov/eqcenter/catalogs/eqs7day-M1.txt";
	public static final String COMMA = ",";
	
	/**
	 * Returns true only if a stream to the host opens and closes without an exception; any
	 * IOException, including a timeout or an unknown host, gives false.
	 */
	public static boolean isConnectedToInternet() {
		InputStream is = null;
		boolean connected = false;
		try {
			URL url = new URL("http://earthquake.usgs.gov");
			is = url.openStream();
			is.close();
			connected = true;
			
		} catch (MalformedURLException e) {
			connected = false;
		} catch (IOException e) {
			connected = false;
		}
		return connected;
	}
	
	public static TableDataset getMag1LastHour() {
		return readURL(HTTP_LAST_HOUR);
	}

	public static TableDataset getMag1LastDay() {
		return readURL(HTTP_LAST_DAY);
	}

	public static TableDataset getMag1Last7Day() {
		return readURL(HTTP_LAST_7DAY);
	}

	/**
	 * Returns null when the address is malformed or the stream cannot be opened or read, because
	 * both exceptions are caught silently. A reachable but empty catalog still gives a
	 * TableDataset with no headers or rows.
	 */
	private static TableDataset readURL(String urlStr) {
		URL url;
		InputStream is = null;
		BufferedReader reader = null;
		TableDataset tableDataset = null;
		try {
			url = new URL(urlStr);
			is = url.openStream();
			reader = new BufferedReader(new InputStreamReader(is));
	    	String line = null;
	    	boolean header = false;

	    	Vector<Vector<String>> rows = new  Vector<Vector<String>>();
	    	Vector<String> colHeaders = new Vector<String>();
	    	
	    	
	    	// the first line holds the column headers, the rest are data rows
	    	while ( (line = reader.readLine()) != null ) {
	    		// Each line is split on commas, with double quotes marking fields that may
	    		// themselves contain commas; the quotes are removed from the tokens.
	    		StrTokenizer tokener = new StrTokenizer(line, ',', '"');
	    		String parts[] = tokener.getTokenArray();
	    		
	    		if (header == false) {
	    			header = true;
	    			for (String col: parts) {
	    				colHeaders.add(col);
	    			}
	    		} else {
		    		Vector<String> row = new Vector<String>();
		    		for (int i=0; i < parts.length; i++) {
		    			row.add(parts[i]);
		    		}
		    		rows.add(row);
	    		}
	    	}
	    	DefaultTableModel tableModel = new DefaultTableModel(rows, colHeaders);
	    	tableDataset = new TableDataset();
	    	tableDataset.setTableModel(tableModel);
		} 
		catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			try {
				// Closing the reader also closes the stream beneath it, so the stream is closed on
				// its own only when the reader was never created.
				if (reader != null) {
					reader.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return tableDataset;

	}
	
}

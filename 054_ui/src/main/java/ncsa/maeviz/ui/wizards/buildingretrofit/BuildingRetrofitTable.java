/*
 * Building retrofit table whose rows are keyed by three feature fields, shown under a five-column
 * header. It maps each retrofit level to a prefix and a fragility ID code field, and in the
 * reverse direction. The chosen results are returned as a string map parameter named
 * "buildingfragilitykeymap". Property changes raised by a row are forwarded to the table's own
 * listeners.
 */
package ncsa.maeviz.ui.wizards.buildingretrofit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.StringMapParameter;
import ncsa.maeviz.ui.util.RetrofitUtils;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitHeader;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitRow;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitTable;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;

public class BuildingRetrofitTable extends RetrofitTable {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * HELP_CONTEXT_ID for this view.
	 */
	private static String HELP_CONTEXT_ID = "ncsa.maeviz.ui.building_damage_all_table";
	
	
	public BuildingRetrofitTable(boolean editable) {
		
		super(editable);

		// The inherited index and label arrays hold the same three fields, and createRow sizes
		// each row from indexFieldNames.length (3).
		indexFieldNames = new String[3];
		indexFieldNames[0] = "Parid";
		indexFieldNames[1] = "Struct_Typ";
		indexFieldNames[2] = "Occ_Type";

		labelFieldNames = new String[3];
		labelFieldNames[0] = "Parid";
		labelFieldNames[1] = "Struct_Typ";
		labelFieldNames[2] = "Occ_Type";
	}
	
	//for whatever reason, the client needs a handle to the help context ID
	//so give it to them
	@Override
	public String getHelpContextId() {
		// Static and shared by every instance of this table.
		return HELP_CONTEXT_ID;
	}
	
	@Override
	public AnalysisParameter getAnalysisParameter() {
		StringMapParameter ret = new StringMapParameter();
		ret.setName("buildingfragilitykeymap");
		// Wraps the inherited resultMap under the same parameter name that
		// BuildingRetrofitSubWizard uses for its empty default.
		ret.setActualValue(resultMap);
		return ret;
	}	

	@Override //this is the abstract base class NOT the derived derived class
	protected Composite createHeader(Composite parent, int style) {
		
		// The column count 5 has to match both the five weights and the five header labels: three
		// field columns, then Key and Cost.
		header = new RetrofitHeader(parent, style, 5);
		header.setFeatures(rows);
		header.setColumnWeights(new int[] { 50, 50, 50, 100, 75 });
		// "Parid" identifies each building and matches the id field set on rows in createRow.
		header.setIdFeature("Parid");
		header.setHeaders(new String[] { "Field 1", "Field 2", "Field 3", "Key", "Cost" });
		header.setTable(this);
		return header;
	}
	
	@Override //this is the abstract base class NOT the derived derived class
	protected Composite createRow(Composite parent, int style) {
		
		row = new RetrofitRow(parent, style, indexFieldNames.length);
		row.setIdField("Parid");
		// Without this forwarding, edits made in a row would never reach listeners registered on
		// the table.
		row.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				//re-fire the event to the upstream listeners
				listeners.firePropertyChange(evt);				
			}});
		return row;
	}
	
	@Override
	protected Map<String, String[]> buildMap() {
		Map<String, String[]> map = new HashMap<String, String[]>();
		// Each value is {prefix, fragility ID field}; for example "Low" maps to "toLow" and
		// "Low-Retrofit Fragility ID Code", and non-retrofit has an empty prefix.
		map.put(RetrofitUtils.NON_RETROFIT, new String[]{"", "Non-Retrofit Fragility ID Code"});
		map.put("Low", new String[]{"toLow", "Low-Retrofit Fragility ID Code"});
		map.put("Moderate", new String[]{"toModerate", "Mod-Retrofit Fragility ID Code"});
		map.put("High", new String[]{"toHigh", "High-Retrofit Fragility ID Code"});
		return map;
	}

	@Override
	protected Map<String, String> buildReverseMap() {
		Map<String, String> map = new HashMap<String, String>();
		// Inverts the second element of each buildMap entry, so the two maps must be edited
		// together.
		map.put("Non-Retrofit Fragility ID Code", RetrofitUtils.NON_RETROFIT);
		map.put("Low-Retrofit Fragility ID Code", "Low");
		map.put("Mod-Retrofit Fragility ID Code", "Moderate");
		map.put("High-Retrofit Fragility ID Code", "High");
		return map;
	}

}

package ncsa.maeviz.ui.wizards.buildingretrofitbyfield;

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

/**
 * NOTE: this is specific to one function of the BuildingRetrofitAnalysis.
 * If you use it for another function (of a different BuildingRetrofitAnalysis)
 * you will need to refactor
 */
public class BuildingRetrofitByFieldTable extends RetrofitTable{
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Create the default field name
	 */
	private String fieldName = "Parid";
	
	/**
	 * HELP_CONTEXT_ID for this view.
	 */
	private static String HELP_CONTEXT_ID = "ncsa.maeviz.ui.building_damage_field_table";
	
	public BuildingRetrofitByFieldTable(boolean editable) {
		
		super(editable);
		
		// A single index field, so each row has one field column and the header has three columns:
		// that field, Key and Cost.
		indexFieldNames = new String[1];
		indexFieldNames[0] = "Struct_Typ";
		
		labelFieldNames = new String[1];
		labelFieldNames[0] = "Struct_Typ";
		
		mode = AGGREGATE;
	
	}
	
	//this is defining the abstract method in the derived class
	//part of superclass
	//for whatever reason, the client needs a handle to the help context ID
	//so give it to them
	@Override
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}
	
	@Override
	public AnalysisParameter getAnalysisParameter() {
		// Same parameter name as the other retrofit table.
		StringMapParameter ret = new StringMapParameter();
		ret.setName("buildingfragilitykeymap");
		ret.setActualValue(resultMap);
		return ret;
	}	
	
	@Override //this is the abstract base class NOT the derived derived class
	protected Composite createHeader(Composite parent, int style) {		
        logger.debug("*** Creating header");
		// Three columns; the weights and headers arrays below must each keep three entries.
		header = new RetrofitHeader(parent, style, 3);
		header.setFeatures(rows);
		header.setColumnWeights(new int[] { 75, 125, 75});
		// Header and row both use fieldName, which starts as "Parid"; setFieldName changes both
		// together.
		header.setIdFeature(fieldName);
		header.setHeaders(new String[] { "Field 1", "Key", "Cost" });
		header.setTable(this);
		return header;
	}
	
	@Override //this is the abstract base class NOT the derived derived class
	protected Composite createRow(Composite parent, int style) {
		
        logger.debug("*** Creating row");
		row = new RetrofitRow(parent, style, indexFieldNames.length);
		row.setIdField(fieldName);
		row.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				//re-fire the event to the upstream listeners
				listeners.firePropertyChange(evt);
			}
		});
		return row;
	}
	
	

	//allow the user to change the field name
	public void setFieldName(String fieldName) {
		// Needs createHeader and createRow to have run first, since header and row are assigned
		// there.
		this.fieldName = fieldName;
		header.setIdFeature(fieldName);
		row.setIdField(fieldName);
		// Redraws every existing row so it shows the new id field.
		this.getCompositeTable().refreshAllRows();
	}

	@Override
	protected Map<String, String[]> buildMap() {
		Map<String, String[]> map = new HashMap<String, String[]>();
		// Same maps as BuildingRetrofitTable; the forward labels and the reverse map keys must
		// stay identical.
		map.put(RetrofitUtils.NON_RETROFIT, new String[]{"", "Non-Retrofit Fragility ID Code"});
		map.put("Low", new String[]{"toLow", "Low-Retrofit Fragility ID Code"});
		map.put("Moderate", new String[]{"toModerate", "Mod-Retrofit Fragility ID Code"});
		map.put("High", new String[]{"toHigh", "High-Retrofit Fragility ID Code"});
		return map;
	}

	@Override
	protected Map<String, String> buildReverseMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Non-Retrofit Fragility ID Code", RetrofitUtils.NON_RETROFIT);
		map.put("Low-Retrofit Fragility ID Code", "Low");
		map.put("Mod-Retrofit Fragility ID Code", "Moderate");
		map.put("High-Retrofit Fragility ID Code", "High");
		return map;
	}

	@Override
	public void dispose(){
		super.dispose();
	}
}

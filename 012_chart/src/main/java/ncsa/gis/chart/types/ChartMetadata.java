package ncsa.gis.chart.types;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.metadata.BaseMetadata;
import ncsa.gis.metadata.ColumnMetadata;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.util.MiscUtils;

import org.dom4j.Element;

/**
 * ChartMetadata provides the type specific information required for this
 * type. 
 *
 * @see BaseMetadata
 */
@SuppressWarnings("unchecked")
public class ChartMetadata extends BaseMetadata {
	public static final String EXT_ID = ChartMetadata.class.getName();
	public static final String TAG_SELF = "chartMetadata";
	
	private static final String TAG_ROW_LABEL_FIELD = "rowLabelField";
	private static final String TAG_AGGREGATE_TYPE = "aggregateType";
	private static final String TAG_RANGE_BY_SERIES = "rangeBySeries";
	private static final String TAG_CHART_TYPE = "chartType";
	private static final String TAG_CATEGORY = "categoryField";
	private static final String TAG_SERIES = "seriesField";
	private static final String TAG_FIELD = "field-id";
	private static final String TAG_ROUND_DOUBLES = "round-doubles";
	
	protected List<String> categories = new LinkedList<String>();
	protected List<String> serieses = new LinkedList<String>();
	protected String rowLabelField;
	protected String aggregateType;
	protected String chartType = BarChart.TAG_SELF;
	protected boolean rangeBySeries;
	protected boolean roundDoubles = true;
	protected int roundDoublesToPlaces = 2;
	
	public String getMetadataType() {
		return TAG_SELF;
	}
	public String getAggregateType(){
		return aggregateType;
	}
	
	public void setAggregateType(String type){
		this.aggregateType = type;
	}
	
	public boolean isRangeBySeries() {
		return rangeBySeries;
	}
	
	public void setRangeBySeries(boolean rangeBySeries) {
		this.rangeBySeries = rangeBySeries;
	}
	
	public String getRowLabelField() {
		return rowLabelField;
	}
	
	public void setRowLabelField(String rowLabelField) {
		this.rowLabelField = rowLabelField;
	}
	
	public List<String> getCategories() {
		return categories;
	}
	
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}
	
	public List<String> getSerieses() {
		return serieses;
	}
	
	public void setSerieses(List<String> serieses) {
		this.serieses = serieses;
	}
	
	public boolean isRoundDoubles() {
		return roundDoubles;
	}
	
	public void setRoundDoubles(boolean roundDoubles) {
		this.roundDoubles = roundDoubles;
	}
	
	public int getRoundDoublesToPlaces() {
		return roundDoublesToPlaces;
	}
	
	public void setRoundDoublesToPlaces(int roundDoublesToPlaces) {
		this.roundDoublesToPlaces = roundDoublesToPlaces;
	}
	
	/**
	 * round-doubles is written only when rounding is enabled, and holds the decimal place count.
	 * Each category and each series becomes its own child element.
	 */
	public Element asElement() {
		Element element = super.asElement();
		element.setName(TAG_SELF);

		if (rowLabelField != null){
			element.addAttribute(TAG_ROW_LABEL_FIELD, rowLabelField);
		}
		if (aggregateType != null){
			element.addAttribute(TAG_AGGREGATE_TYPE, aggregateType);
		}
		if (chartType != null){
			element.addAttribute(TAG_CHART_TYPE, chartType);
		}
		element.addAttribute(TAG_RANGE_BY_SERIES, Boolean.toString(rangeBySeries));
		if (roundDoubles){
			element.addAttribute(TAG_ROUND_DOUBLES, Integer.toString(roundDoublesToPlaces));
		}
		for (String fieldId : categories){
			Element field = element.addElement(TAG_CATEGORY);
			field.addAttribute(TAG_FIELD, fieldId);
		}
		for (String fieldId : serieses){
			Element field = element.addElement(TAG_SERIES);
			field.addAttribute(TAG_FIELD, fieldId);
		}
		return element;
	}
	
	/**
	 * The lists are appended to, not cleared, so call this on a fresh instance. A missing
	 * round-doubles sets roundDoubles to false, and a non-integer value
	 * throws NumberFormatException. A missing chartType yields null.
	 */
	public void initializeFromElement(Element element) {
		super.initializeFromElement(element);
		
		aggregateType = element.attributeValue(TAG_AGGREGATE_TYPE);
		rowLabelField = element.attributeValue(TAG_ROW_LABEL_FIELD);
		chartType = element.attributeValue(TAG_CHART_TYPE);
		rangeBySeries = Boolean.parseBoolean(element.attributeValue(TAG_RANGE_BY_SERIES));

		String temp = element.attributeValue(TAG_ROUND_DOUBLES);
		if (temp != null){
			roundDoubles = true;
			roundDoublesToPlaces = Integer.parseInt(temp);
		} else {
			roundDoubles = false;
		}
		List<Element> elements = (List<Element>) element.elements(TAG_CATEGORY);
		for (Element elem : elements){
			String id = elem.attributeValue(TAG_FIELD);
			categories.add(id);
		}

		elements = (List<Element>) element.elements(TAG_SERIES);	
		for (Element elem : elements){
			String id = elem.attributeValue(TAG_FIELD);
			serieses.add(id);
		}
		
	}

	/**
	 * Given a TableMetadata instance, establish a reasonable set of chart default values
	 * for the ChartMetadata instance being initialized.
	 */
	public boolean initializeFromTableMetadata(TableMetadata mData){
		 
		 // A summary column outranks unique ones, and among columns of the same importance the
		 // last in map order wins. rowLabelField is not reset, so an earlier value still counts.
		 // Every mainValue column becomes a category, and the last one's aggregate type is kept.
		 // Returns false when there is no row label or no category.
		 rangeBySeries = false;
		 categories.clear();
		 serieses.clear();
		 boolean foundSummary = false;
		 
		 Map<String, ColumnMetadata> columnData = mData.getColumnData();
		 for (String id : columnData.keySet()){
			 ColumnMetadata col = columnData.get(id);
			 String colId = col.getId();
			 String importance = col.getImportance();
			 
			 if (importance != null){
				 if (importance.equals("unique")){
					 if (!foundSummary){
						 rowLabelField = colId;
					 }
				 }
				 if (importance.equals("summary")){
					 rowLabelField = colId;
					 foundSummary = true;
				 }
				 if (importance.equals("mainValue")){
					 categories.add(colId);
					 this.aggregateType = col.getAggType();
				 }
			 }
		 }
		 
		 if (rowLabelField == null || categories.size() == 0){
			 return false;
		 }
		 return true;
	}
	public String getChartType() {
		return chartType;
	}
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}
	
	/**
	 * Given a tabular type instance, attempt to make a series of reasonable guesses for the
	 * category and series display, rowlabels, etc, based on the data stored in that object.
	 * To be used when the chart metadata being set up is not part of a metadata that already 
	 * existed, so there are no defaults specified at all. 
	 * @param tabular - An ITabular object implementer 
	 * @return ChartMetadata
	 */
	public static ChartMetadata guessReasonableChartDefaults(ITabular tabular) {
		Metadata tableMetadata;
		Object resp = tabular.getTableDataModel().getSourceDataset().getMetadata();
		// Without source metadata, an empty ColumnMetadata is used so getChild still has a
		// receiver.
		if (resp ==  null){
			 tableMetadata = new ColumnMetadata();	
		} else {
			tableMetadata = (Metadata) resp;
		}
		Metadata chartMDs = tableMetadata.getChild(ChartMetadata.EXT_ID);

		ChartMetadata chartMetadata;
		// An existing chart child is returned as is; guessing happens only when there is none.
		if (chartMDs instanceof ChartMetadata){
			chartMetadata = (ChartMetadata)chartMDs;
		} else {
			chartMetadata = new ChartMetadata();
			
			if (tableMetadata instanceof TableMetadata){
				chartMetadata.initializeFromTableMetadata((TableMetadata)tableMetadata);
			}
	        // Anything that starts with these stems will automatically be assigned
			// as a desired rowfield, as a preference to some other point of data
			// that does not meet these criteria.
	        String[] rowFields = {"class", "struct_typ", "str_typ2", "occ_type",
	        		"tract", "group"};

	        // Anything that starts with these stems will automatically be assigned
			// as a desired series, as a preference to some other series that, while
			// perhaps still interesting, might not be the desired series display.
	        String[] series = {"meandamage"};
	        
	        List<String> fieldIds = tabular.getTableDataModel().getNumericFieldIds();

	        // With no numeric fields, only what the table metadata supplied is kept.
	        if (fieldIds.size() == 0){
	        	return chartMetadata;
	        }
	        
			String rowLabelField = null;
	        // A stem matches when the field id starts with it, ignoring case, and the field, numeric
	        // or not, becomes the row label as it is named. The first field with any match ends the
	        // search; for example, field "Struct_Typ" is picked by "struct_typ".
	        for (String id: tabular.getTableDataModel().getFieldIds()){

	        	for (String rowId : rowFields){
	            	if (id.toLowerCase().startsWith(rowId.toLowerCase())){
	            		rowLabelField = id;
	                }
	        	}
	        	if (rowLabelField != null){
	        		break;
	        	}
	        }

	        if (rowLabelField == null){
	        	rowLabelField = fieldIds.get(0);
	        }

	        // Assume that, in most cases since the user has shown resisted meddling
			// with defaults in the GUI, the series will be the last field in the table,
			// unless one of the preferred series is among the last fields.
	        String seriesField = null;
	        for (String serie : series){
	        	int index = fieldIds.indexOf(serie);
	        	if (index > -1){
	        		// Limit the search to the last N number of fields
	        		if (index > fieldIds.size() - 6){
	        			seriesField = serie;
	        			break;
	        		}
	        	}
	        }
	        
	        if (seriesField == null){
	        	seriesField = fieldIds.get(fieldIds.size() - 1);
	        }

	        LinkedList<String> cats = new LinkedList<String>();
	        cats.add(seriesField);

	        // The guessed field becomes the only series when neither series nor categories exist.
	        // Otherwise the existing categories become the series, sharing the same list instance.
	        if (chartMetadata.getSerieses()==null || chartMetadata.getSerieses().size() == 0){
	        	if (chartMetadata.getCategories()==null || chartMetadata.getCategories().size() <= 0){
	        		chartMetadata.setSerieses(cats);
	        	} else {
	        		chartMetadata.setSerieses(chartMetadata.getCategories());
	        	}
	        }

	        //Save some default settings
	        if (chartMetadata.getRowLabelField()==null || chartMetadata.getRowLabelField().length()==0){
	    		// Defaults apply only when the table gave no row label. In that case mean replaces
	    		// any aggregate type taken from the table.
	    		chartMetadata.setRowLabelField(rowLabelField);
	            chartMetadata.setChartType(BarChart.TAG_SELF);
	            chartMetadata.setRoundDoubles(true);
	            chartMetadata.setRoundDoublesToPlaces(MiscUtils.getSigFigsPreferences());
	            chartMetadata.setAggregateType(ChartData.AGGREGATE_MEAN);
	        }
		}
		return chartMetadata;
	}

}

package ncsa.gis.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.metadata.ColumnMetadata;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.units.UnitUtil;

/**
 * Static helpers that read per-column settings from table metadata and choose which fields a table
 * shows.
 */
public class MetadataUtil {

	public final static String SHOULD_ROI_FILTER = "filterByROI";
	public final static String CURRENCY = "currency";
	
	
	public static int getTableMetadataSigFigs(Metadata m, String fieldName)
	{
		// Anything that is not TableMetadata, null included, is swapped for an empty
		// TableMetadata, so lookups return its defaults instead of failing on the cast.
		if( !(m instanceof TableMetadata ) )
			m = new TableMetadata();

		TableMetadata tm = (TableMetadata)m;
		return tm.getColumnSigFigs(fieldName);
	}
	
	public static int getTableMetadataFieldLength(Metadata m, String fieldName)
	{
		if( !(m instanceof TableMetadata ) )
			m = new TableMetadata();

		TableMetadata tm = (TableMetadata)m;
		return tm.getColumnFieldLength(fieldName);
	}

	public static String getTableMetadataUnits(Metadata m, String fieldName)
	{
		if( !(m instanceof TableMetadata ) )
			m = new TableMetadata();

		TableMetadata tm = (TableMetadata)m;
		return tm.getColumnUnits(fieldName);
	}
	
	
	public static String getTableMetadataAggType(Metadata m, String fieldName)
	{	
		if( !(m instanceof TableMetadata ) )
			m = new TableMetadata();

		TableMetadata tm = (TableMetadata)m;
		return tm.getColumnAggType(fieldName);
	}	
	
	public static String getTableMetadataFriendlyUnits(Metadata m, String fieldName)
	{
		if( !(m instanceof TableMetadata ) )
			m = new TableMetadata();
		
		TableMetadata tm = (TableMetadata)m;
		String units = tm.getColumnUnits(fieldName);
		
		// Missing units give an empty string, which getFieldFriendlyDisplay treats as having no
		// units, so no parentheses are added.
		if( units == null )
			return "";
		
		return UnitUtil.getUnitFriendlyName(units);
	}
	
	/** 
	 * returns the human-friendly name and units for a particular field.  
	 * 
	 * if units exist, they will be returned in parentheses appended to the field name. 
	 */
	public static String getFieldFriendlyDisplay(Dataset d, String fieldName)
	{
		String name = getFieldFriendlyName(d, fieldName);
		String units = getTableMetadataFriendlyUnits(d.getMetadata(), fieldName);
		
		// Example: name "Depth" with friendly units "meters" gives "Depth (meters)". With no
		// units, only the name is returned.
		if( units != null && units.length() > 0)
			name += " (" +units+")";
		
		return name;
	}
	
	
	public static boolean isFieldResult(Metadata m, String fieldName)
	{
		if( !(m instanceof TableMetadata ) )
			m = new TableMetadata();

		TableMetadata tm = (TableMetadata)m;
		return tm.getColumnIsResult(fieldName);
	}	

	public static String getTableMetadataFriendlyName(Metadata m, String fieldName)
	{
		if( !(m instanceof TableMetadata ) )
			m = new TableMetadata();
		
		TableMetadata tm = (TableMetadata)m;
		String result = tm.getColumnFriendlyName(fieldName);
		// A missing or empty friendly name falls back to the raw field id.
		if( result == null || result.equals("") )
			result = fieldName;
		return result;
	}
	
	public static String getFieldFriendlyName(Dataset d, String fieldName)
	{
		return getTableMetadataFriendlyName(d.getMetadata(), fieldName);
	}

	public static String getFieldIdFromFriendlyName(Metadata m, String friendlyName)
	{
		if( !(m instanceof TableMetadata ) )
			m = new TableMetadata();
				
		TableMetadata tm = (TableMetadata)m;
		Map<String,ColumnMetadata> cmMap = tm.getColumnData();
		
		// Returns the key of the first column whose friendly name matches, in the map's iteration
		// order, or null if none matches.
		Iterator iter = cmMap.keySet().iterator();
		while( iter.hasNext() )
		{
			String nextKey = (String)iter.next();
			ColumnMetadata column = cmMap.get(nextKey);
			if( column.getFriendlyName().equals(friendlyName) )
			{
				return nextKey;
			}
		}
		return null;
	}
	
	public static boolean shouldFilterByROI(Dataset d)
	{
		Metadata meta = d.getMetadata();
		// Filtering is on when there is no metadata or no value. Any value other than "true", in
		// any letter case, turns it off.
		if( meta == null )
			return true;
		String val = meta.getValue( SHOULD_ROI_FILTER ); 
		if( val == null )
			return true;
		return Boolean.parseBoolean(val);
	}
	
	
	/**
	 * This method returns the "best" list of fields to display for the table.
	 * @param dataObject the tabular data whose fields are considered
	 * @param meta the table metadata describing the fields
	 * @param maxDisplayedAttributes the desired number of displayed fields
	 * @return the field ids to display
	 */
	public static List<String> getTableFieldsToDisplay(ITabular dataObject, Metadata meta,
			int maxDisplayedAttributes)
	{
		List<String> displayAtts = new LinkedList<String>();
				
		// if our max displayed attributes is basically equal to the total
		// number of attributes, just display all of them.
		if( maxDisplayedAttributes + 3 >= dataObject.getTableDataModel().getFieldIds().size())
		{
			displayAtts.addAll(dataObject.getTableDataModel().getFieldIds());
			displayAtts.remove("guid");
			return displayAtts;
		}
		
		List<String> userAtts = new LinkedList<String>();
		List<String> resultAtts = new LinkedList<String>();		
		List<String> resultUserDefinedAtts = new LinkedList<String>();
		List<String> otherAtts = new LinkedList<String>();
		String summaryAttribute = null;
		String uniqueAttribute = null;
		String mainValueAttribute = null;
		
		List<String> totalAtts = dataObject.getTableDataModel().getFieldIds();
		
		if( !(meta instanceof TableMetadata))
		{
			// Takes the first and last half of the fields. With max 7 the half is 3, so the first
			// 3 and last 3 fields are returned and an odd max loses one slot.
			int demarcation = maxDisplayedAttributes / 2;
			
			for( int i = 0; i < demarcation; i++ )
				displayAtts.add(totalAtts.get(i));
			for( int i = 1; i <= demarcation; i++ )
				displayAtts.add(totalAtts.get(totalAtts.size() - i));
			
			return displayAtts;
		}
			
		Map<String,ColumnMetadata> columnData = ((TableMetadata)meta).getColumnData();
		
		for( String fieldName : totalAtts )
		{					
			ColumnMetadata cmd = columnData.get(fieldName);
			// Fields without column metadata count as "others". "guid" is never displayed.
			if( cmd == null )
			{
				if( !"guid".equals(fieldName))
					otherAtts.add(fieldName);
				continue;
			}
			
			// This is checked before isResult, so a result column marked mainValue is held back
			// for the end. Only the last such field is kept.
			if( "mainValue".equalsIgnoreCase(cmd.getImportance() ))
			{
				mainValueAttribute = fieldName;
				continue;
			}

			
			if( cmd.getIsResult() )
			{
				if( "user".equalsIgnoreCase( cmd.getImportance() ))
					resultUserDefinedAtts.add(fieldName);
				else
					resultAtts.add(fieldName);
			}
			else if( "summary".equalsIgnoreCase(cmd.getImportance()) )
				summaryAttribute = fieldName;
			else if( "unique".equalsIgnoreCase(cmd.getImportance()) )
				uniqueAttribute = fieldName;
			else if( "user".equalsIgnoreCase(cmd.getImportance()) )
				userAtts.add(fieldName);
			else if( !"guid".equals(fieldName) )				
				otherAtts.add(fieldName);

		}
		
		// First, and most important, attach the summary and unique attributes.
		if( summaryAttribute != null )
			displayAtts.add(summaryAttribute);
		if( uniqueAttribute != null )
			displayAtts.add(uniqueAttribute);
		
		// Now that we have the "key" attributes addded, our remaining attributes
		// must be appended in the following order:
		//  either: user defined results *or* others
		//  then user defined atts
		//  then other results
		//  then mainValue
		
		// If there are *enough* user specific results, display those.  If 
		// not, then pad with the other results.
		
		if( resultUserDefinedAtts.size() > 0 )
		{
			// User results are padded with ordinary results up to the max. Example: max 6, 2 user
			// results and 10 results gives 2 + 4 = 6. From here on, resultAtts refers to this
			// merged list.
			if( resultUserDefinedAtts.size() < maxDisplayedAttributes )
			{
				int appendMax = Math.min(maxDisplayedAttributes - resultUserDefinedAtts.size(), resultAtts.size()); 
				for( int i = 0; i < appendMax; i++ )
					resultUserDefinedAtts.add(resultAtts.get(i));
			} 
			resultAtts = resultUserDefinedAtts;
		}
		
		// now if we have space, add the remaining *others*, appending them only
		// if the user and result lists are relatively small (i.e., less than 1/3
		// of the maximum).
		if( userAtts.size() + resultAtts.size() < maxDisplayedAttributes/3 )
		{
			int gap = maxDisplayedAttributes - userAtts.size() - resultAtts.size();
			for( int i = 0; i < Math.min(gap, otherAtts.size()); i++)
				displayAtts.add(otherAtts.get(i));		
		}
		
		// If the results already fill the max, the gap is zero or negative and no user fields are
		// added.
		int gap = maxDisplayedAttributes - resultAtts.size();
			
		for( int i = 0; i < Math.min(gap, userAtts.size()); i++)
			displayAtts.add(userAtts.get(i));

		for( int i = 0; i < Math.min(resultAtts.size(), maxDisplayedAttributes); i++)
			displayAtts.add(resultAtts.get(i));
	
		// Added only when a field is marked mainValue.
		// Summary, unique and mainValue are not counted against the max.
		if( mainValueAttribute != null )
			displayAtts.add(mainValueAttribute);

		return displayAtts;
	}
	
}

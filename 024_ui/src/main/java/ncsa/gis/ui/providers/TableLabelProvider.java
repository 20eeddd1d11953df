/*
 * Produces cell text for Feature, [name, value] list and Object[] rows, and passes numeric cells
 * through FormatUtils with significant figures and units looked up from the metadata by column
 * name. setMetadata creates the column map, so it has to run before addColumnIdMap or any cell is
 * formatted.
 */
package ncsa.gis.ui.providers;

import com.vividsolutions.jts.geom.Geometry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.util.FormatUtils;
import ncsa.gis.util.MetadataUtil;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.geotools.feature.Feature;

public class TableLabelProvider extends TableLabelAdapter {
	Metadata metadata = null;
	Map<Integer, String> columnMap;
	
	public TableLabelProvider(Composite comp) {
		
	}
	
	public void setMetadata(Metadata md) {
		this.metadata = md;
		columnMap = new HashMap<Integer, String>();
	}
	public void addColumnIdMap(int column, String colName) {
		columnMap.put(column, colName);
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		
		if(element instanceof Feature) {
			//if it's a feature, then the uuid is in column 0...
			Feature feature = (Feature) element;

			columnIndex++;
			
			Object[] attributes = feature.getAttributes(null);
		
			if(attributes[columnIndex] instanceof Geometry) {
				// Geometry cells show only the text before the first parenthesis, e.g. "POINT (1
				// 2)" becomes "POINT ".
				String s = attributes[columnIndex].toString();
				int paren = s.indexOf("(");
				if(paren >= 0)
					s = s.substring(0, paren);
				// The shifted index is also passed to format, so for feature rows the column map
				// is keyed one past the viewer's column index.
				return format(s, columnIndex);
			} else
				return format(attributes[columnIndex] == null ? "" : attributes[columnIndex].toString(), columnIndex);
			
		} else if(element instanceof List<?>) {
		    List<?> obj = (List<?>) element;
			return format((String) obj.get(columnIndex), columnIndex);
		} else if(element instanceof Object[]) {
			return format(((Object[]) element)[columnIndex].toString(), columnIndex);
		} else {
			return format(element.toString(), columnIndex);
		}
	}
	
	private String format(String s, int i) {
	
		String metadataUnits = MetadataUtil.getTableMetadataUnits(this.metadata, columnMap.get(i));
		try {
			// Non-numeric text is returned unchanged; a number is formatted only when it has a
			// decimal point or the column has units, so "42" without units stays "42" while "3.5"
			// is formatted.
			Double.parseDouble(s);
			if(s.contains(".") || metadataUnits != null) {
				int digits = MetadataUtil.getTableMetadataSigFigs(this.metadata, columnMap.get(i));
				return FormatUtils.formatDouble(s, digits, metadataUnits);
			}
			else return s;
				
		} catch (NumberFormatException nfe) {
			//it's text
			return s;
		} 
	}
}

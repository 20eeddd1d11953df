package ncsa.maeviz.hazard.types;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.hazard.attenuations.StandardAttenuation;
import ncsa.maeviz.hazard.util.DataUtil;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

/**
 * Singleton that merges every hazard event table into one model. Lookups match the event name in
 * column 0, ignoring case.
 */
public class AttenuationMgr {
	private static AttenuationMgr attenuationMgr;
	private DefaultTableModel eventsTable;
	
	private AttenuationMgr() {
		readEventsTable();
	}
	
	/**
	 * Created lazily, so the events table is read only once, on the first call.
	 */
	public static AttenuationMgr getInstance() {
		if (attenuationMgr == null)
			attenuationMgr = new AttenuationMgr();
		return attenuationMgr;
	}
	
	private void readEventsTable() {
		Dataset[] datasets = DataUtil.findAllDatasetsByType("ncsa.maeviz.hazard.schemas.hazardEvent.v1.0");
		if (datasets.length > 0) {
			// The first dataset's rows are copied into a new model, and rows from the other datasets are added to it.
			DefaultTableModel first = ((TableDataset) datasets[0]).getTableModel();
			eventsTable = new DefaultTableModel(0, first.getColumnCount());
			for (Vector row : first.getDataVector())
				eventsTable.addRow(new Vector(row));
			for (int i = 1; i < datasets.length; i++) {
				TableDataset table = (TableDataset) datasets[i];
				int existingRows = eventsTable.getRowCount();
				for (int k = 0; k < table.getTableModel().getRowCount(); k++) {
					Object[] row = new Object[table.getTableModel().getColumnCount()];
					for (int j = 0; j < row.length; j++) {
						
						row[j] = table.getTableModel().getValueAt(k, j);
					}
					// A row is skipped when its column-0 name, ignoring case, was already in the
					// merged table before this dataset.
					if (!isNameInRows(row[0].toString(), existingRows))		//If earthquake name not in table already
						eventsTable.addRow(row);
				}
			}
		}
	}
	
	//Returns name of all the events (chosen by the user) + attenuation types (as defined in the extension point)
	public String[] getHazardEvents() {
		String[] results;
		List<String> hazardEvents = new LinkedList<String>();
		if (eventsTable != null) {
			for (int i = 0; i < eventsTable.getRowCount(); i++) {
					
				String evEarthquake = (String) eventsTable.getValueAt(i, 0);
			
				// An event has one row per attenuation, so repeated names are dropped here. This
				// check is case-sensitive, unlike isRowInTable.
				if (!hazardEvents.contains(evEarthquake))
					hazardEvents.add(evEarthquake);
			}
		}
		
		//Providing user with standard attenuation options defined as extensions:
		BaseDescriptor[] bds = BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.hazard.attenuationTypes");
		for (BaseDescriptor bd: bds) {
			hazardEvents.add(bd.getName());
		}
		
		results = hazardEvents.toArray(new String[hazardEvents.size()]);
		// Event names and descriptor names are sorted together into one list.
		Arrays.sort(results);
		return results;
	}

	private boolean isNameInRows(String evEarthquake, int rowCount) {
		for (int i = 0; i < rowCount; i++) {
			if (evEarthquake.equalsIgnoreCase(eventsTable.getValueAt(i, 0).toString()))
				return true;
		}
		return false;
	}

	public boolean isRowInTable(String evEarthquake) {
		for (int i = 0; i < eventsTable.getRowCount(); i++) {
			if (evEarthquake.equalsIgnoreCase(eventsTable.getValueAt(i, 0).toString())) {	//values and name are stored in 1st column
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads columns as 0 name, 1 attenuation, 2 weight string and 3 fault mechanisms joined by " :
	 * ". Names not in the table fall back to a descriptor whose name equals ev.
	 */
	public AttenuationEventInfo getSelectedEvent(String ev) {
		boolean attenuationOfTypeGottenForThisEvent = false;
		boolean mechanismsObtained = false;
		
		AttenuationEventInfo result = new AttenuationEventInfo();
		result.attenuationMechanismMap = new HashMap<String, String>();
		Map<String, String> attenuationWeights = new HashMap<String, String>();
		
		for (int i = 0; eventsTable != null && i < eventsTable.getRowCount(); i++) {
			String evEarthquake = (String) eventsTable.getValueAt(i, 0);
			if (evEarthquake.equalsIgnoreCase(ev)) {
				//Getting attenuation type assigned to that earthquake:
				String att = (String) eventsTable.getValueAt(i, 1);
				attenuationWeights.put(att, (String) eventsTable.getValueAt(i, 2));
				attenuationOfTypeGottenForThisEvent = true;
				if (!mechanismsObtained) {
					mechanismsObtained = true;
					// Mechanisms come from the first matching row only. One entry means the fault
					// type is fixed; more than one means the user picks.
					result.mechanisms = ((String) eventsTable.getValueAt(i, 3)).split(" : ");
					if (result.mechanisms.length == 1) {
						result.isFaultTypeUserDefined = false;
					}
					else
						result.isFaultTypeUserDefined = true;
				}
				
				//Getting default fault mechanism assigned to that attenuation:
				if (result.isFaultTypeUserDefined == false) {	
					String faultMech = (String) eventsTable.getValueAt(i, 3);
					result.attenuationMechanismMap.put(att, faultMech);			//only store 1 mechanism per attenuation type
				}
			}
		}
		
		//If ev earthquake not found in the table (eg. default option chosen)
		if (!attenuationOfTypeGottenForThisEvent) {
			result.isFaultTypeUserDefined = true;
			BaseDescriptor[] bds = BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.hazard.attenuationTypes");
			for (BaseDescriptor bd: bds) {
				if (bd.getName().equals(ev)) {
					String id = bd.getId();
					// A standard attenuation is used on its own, so it gets the full weight of
					// 1.0, keyed by descriptor id.
					attenuationWeights.put(id, "1.0");
					//Getting possible fault mechanisms:
					try {
						StandardAttenuation attenuation = (StandardAttenuation) BaseDescriptorHelper.createNewById(id, "ncsa.maeviz.hazard.attenuationTypes");
						result.mechanisms = attenuation.getFaultMechanisms();
					} catch (UnknownExtensionException e) {
						// Fallback list, used when the extension cannot be created.
						result.mechanisms = new String[]{"Normal", "Strike-Slip", "Reverse-Slip"};
					}
					result.attenuationWeights=attenuationWeights;
					return result;
				}
			}
		}
		
		// An unknown event with no matching descriptor still returns, with empty weights and null
		// mechanisms.
		result.attenuationWeights=attenuationWeights;
		return result;
	}
}

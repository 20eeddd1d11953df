/*
 * Wizard page for choosing an attenuation model and whether to use default attenuations. The model
 * can be a named hazard event taken from the loaded hazard-event datasets, or a registered
 * attenuation type. createControl merges every hazard-event table into eventsTable, fills the
 * combo with the sorted names and records the map for the first name; later combo selections
 * refresh that map. getSelectedEvent(String) turns a name into a function-id-to-value map and, as
 * side effects, rewrites mechanisms, isFaultTypeUserDefined and attenuationMechanismMap, which the
 * public getters then report. createParameters repeats that lookup for the combo text and emits
 * the map plus the defaults flag as analysis parameters.
 */
package ncsa.maeviz.hazard.ui.wizards;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.StringMapParameter;
import ncsa.maeviz.hazard.attenuations.StandardAttenuation;
import ncsa.maeviz.hazard.util.DataUtil;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AttenuationFunctionSelection extends BaseParametersPage {
	private final Logger logger = Logger.getLogger(getClass());

	private Composite container;

	private Combo attenuationModelCombo;

	private Button useDefaultAttenuations;

	private DefaultTableModel eventsTable;

	/**
	 * Map for the current combo choice, rebuilt on each selection and handed out by the public
	 * getSelectedEvent().
	 */
	private Map<String, String> selectedEventMap;

	/**
	 * Fault mechanisms of the current choice; these three are both the starting value and the
	 * fallback when an attenuation type cannot be instantiated. Every name lookup replaces them.
	 */
	private String[] mechanisms = {"Normal", "Strike-Slip", "Reverse-Slip"};

	/**
	 * True when the event lists more than one mechanism or the choice is an attenuation type;
	 * false marks a single fixed mechanism per function.
	 */
	private boolean isFaultTypeUserDefined = true;

	/**
	 * Function id to mechanism text, filled only for table events with a single mechanism; each
	 * lookup recreates it empty.
	 */
	private Map<String, String> attenuationMechanismMap;

	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.hazard.ui.attenuation_selection_page";

	public AttenuationFunctionSelection(AbstractUIPlugin plugin, String name, Scenario scenario) {
		super(plugin, name, scenario);
	}

	public AttenuationFunctionSelection(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	@Override
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void createParameters() {
		// Runs the lookup again for the combo's current text, so mechanisms, the fault-type flag
		// and the mechanism map match the map emitted here.
		parameters = new LinkedList<AnalysisParameter>();
		String attenuationKey = attenuationModelCombo.getText();
		Map<String,String> attenuationMap = getSelectedEvent(attenuationKey);
		StringMapParameter param = new StringMapParameter(attenuationMap);
		param.setName("attenuationids");
		parameters.add(param);
		AttributeParameter defaultsParam = createAttributeParameter(useDefaultAttenuations.getSelection(), "usedefaults");
		parameters.add(defaultsParam);
	}

	@Override
	public void createControl(Composite parent) {
		container = EclipseUtils.createFormishContainer(parent);
		// Must run before getHazardEvents, which reads eventsTable to build the combo items.
		readEventsTable();

		String[] hazardEvents = getHazardEvents();

		String comboText = Messages.getString("AttenuationFunctionSelection.Tooltip.0");
		attenuationModelCombo = EclipseUtils.createItemCombo(container,
				Messages.getString("AttenuationFunctionSelection.AttenuationFunctionField"), hazardEvents, null,
				comboText, null, 1);

		// The first name in sorted order is the initial choice; the same name seeds
		// selectedEventMap at the end of this method.
		attenuationModelCombo.setText(hazardEvents[0]);
		attenuationModelCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String key = attenuationModelCombo.getText();
				selectedEventMap = getSelectedEvent(key);
			}
		});

		String useDefQuestion = Messages.getString("AttenuationFunctionSelection.UseDefaultQuestion");
		useDefaultAttenuations = EclipseUtils.createFillingButton(container, useDefQuestion, SWT.CHECK, null);
		((GridData) useDefaultAttenuations.getLayoutData()).horizontalAlignment = SWT.BEGINNING;
		((GridData) useDefaultAttenuations.getLayoutData()).grabExcessHorizontalSpace = false;

		// Checked by default; createParameters turns this state into the usedefaults parameter.
		useDefaultAttenuations.setSelection(true);
		String tooltip = Messages.getString("AttenuationFunctionSelection.Tooltip.1");
		useDefaultAttenuations.setToolTipText(tooltip);

		updateCombos();
		setControl(container);
		String initKey = hazardEvents[0];
		// Seeds the map so the public getter has a result before any selection event arrives.
		selectedEventMap = getSelectedEvent(initKey);
	}

	public Map<String, String> getSelectedEvent() {
		return selectedEventMap;
	}
	public String[] getMechanisms() {
		return mechanisms;
	}

	private Map<String, String> getSelectedEvent(String eventName) {
		boolean eventFound = false;
		boolean setMechs = false;
		String mechs;
		attenuationMechanismMap = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		// Rows are matched on column 0 ignoring case; column 1 is the function id, column 2 its
		// value and column 3 the mechanism text.
		for(int i=0; eventsTable != null && i < eventsTable.getRowCount(); i++) {
			String evName = (String)eventsTable.getValueAt(i, 0);
			if( evName.equalsIgnoreCase(eventName)) {
				eventFound = true;
				String eventFunctionId = (String) eventsTable.getValueAt(i, 1);
				String value = (String)eventsTable.getValueAt(i, 2);
				map.put(eventFunctionId, value);
				// Mechanisms and the flag come from the first matching row only: for example,
				// 'Normal : Strike-Slip' splits into two entries and marks the fault type user
				// defined, while 'Normal' alone clears the flag.
				if(!setMechs) {
					setMechs = true;
					String mechanism = (String) eventsTable.getValueAt(i, 3);
					String[] mechSplit = mechanism.split(" : ");
					mechanisms = mechSplit;
					if(mechanisms.length == 1)
						isFaultTypeUserDefined = false;
					else
						isFaultTypeUserDefined = true;
				}
				// With a single mechanism, each matching row's own column 3 text is kept per
				// function id, so rows of one event may carry different mechanisms.
				if (!isFaultTypeUserDefined) {
					mechs = (String) eventsTable.getValueAt(i, 3);
					attenuationMechanismMap.put(eventFunctionId, mechs);
				}
			}
		}
		// A name absent from the table is matched exactly against registered attenuation type
		// names, giving a one-entry map with value 1.0 and an empty mechanism map; a name matching
		// neither yields an empty map.
		if(!eventFound) {
			isFaultTypeUserDefined = true;
			for(BaseDescriptor desc : BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.hazard.attenuationTypes")) {
				if(desc.getName().equals(eventName)) {
					String functionId = desc.getId();
					map.put(functionId, "1.0");
					try {
						StandardAttenuation attenuation = (StandardAttenuation) BaseDescriptorHelper.createNewById(functionId, "ncsa.maeviz.hazard.attenuationTypes");
						mechanisms = attenuation.getFaultMechanisms();
					} catch(UnknownExtensionException e) {
						// Falls back to the same three mechanisms the field starts with.
						mechanisms = new String[] {"Normal", "Strike-Slip", "Reverse-Slip"};
					}
					return map;
				}
			}
		}
		return map;
	}

	/**
	 * Wraps the mechanism map from the most recent lookup as the faulttypemap parameter; it is
	 * empty unless that lookup found a single-mechanism table event.
	 */
	public AnalysisParameter getMechanismMapAnalysisParameter() {
		AnalysisParameter ap = new StringMapParameter(attenuationMechanismMap);
		ap.setName("faulttypemap");
		return ap;
	}

	public Map<String, String> getMechanismMap() {
		return attenuationMechanismMap;
	}

	public boolean isFaultTypeUserDefined() {
		return isFaultTypeUserDefined;
	}

	/**
	 * Merges all hazard event datasets into a copy of the first dataset's table model. A later row is
	 * skipped when its event name, ignoring case, is already present from an earlier dataset. With no datasets,
	 * eventsTable stays null.
	 */
	@SuppressWarnings("deprecation")
	private void readEventsTable() {
		String hazardEvent = "ncsa.maeviz.hazard.schemas.hazardEvent.v1.0";
		Dataset[] hazardDataSets = DataUtil.findAllDatasetsByType(hazardEvent);
		int numHazardDatasets = hazardDataSets.length;
		if (numHazardDatasets > 0) {
			DefaultTableModel first = ((TableDataset) hazardDataSets[0]).getTableModel();
			// The first dataset's rows are copied, so the rows added below leave that dataset as it is.
			eventsTable = new DefaultTableModel(0, first.getColumnCount());
			for (Vector row : first.getDataVector())
				eventsTable.addRow(new Vector(row));
			for (int i = 1; i<numHazardDatasets; i++){
				TableDataset tableSet = (TableDataset) hazardDataSets[i];
				List<String> addedEvents = new LinkedList<String>();
				for (int j = 0; j <tableSet.getTableModel().getRowCount(); j++){
					int numCol = tableSet.getTableModel().getColumnCount();
					Object[] newRow = new Object[numCol];
					boolean addRow = true;
					for (int k = 0; k<numCol; k++) {
						newRow[k] = tableSet.getTableModel().getValueAt(j, k);
					}
					String eventName = newRow[0].toString();
					// addedEvents holds only names added from the current dataset, so repeated
					// names within one later dataset are all kept.
					if (isRowInTable(eventName) && !addedEvents.contains(eventName.toLowerCase()))
						addRow = false;
					if (addRow) {
						eventsTable.addRow(newRow);
						addedEvents.add(eventName.toLowerCase());
					}
				}
			}
		}
	}

	/**
	 * Case-insensitive scan of every row merged so far, including rows just added from the dataset
	 * being read.
	 */
	private boolean isRowInTable(String eventName){
		for (int j = 0; j<eventsTable.getRowCount(); j++) {
			if (eventName.equalsIgnoreCase(eventsTable.getValueAt(j, 0).toString())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Table names are deduplicated case-sensitively, then every registered attenuation type name
	 * is appended without a duplicate check and the list is sorted. A name present in both sources
	 * therefore appears twice, and the lookup resolves it to the table event.
	 */
	private String[] getHazardEvents() {
		List<String> events = new LinkedList<String>();
		if (eventsTable != null) {
			for (int i = 0; i < eventsTable.getRowCount(); i++) {
				String name = (String) eventsTable.getValueAt(i, 0);
				if (!events.contains(name)) {
					events.add(name);
				}
			}
		}

		for (BaseDescriptor desc : BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.hazard.attenuationTypes")){
				events.add(desc.getName());
		}

		String[] newArray = events.toArray(new String[events.size()]);
		Arrays.sort(newArray);

		return newArray;
	}

	@Override
	protected void init() {
		this.setTitle(Messages.getString("AttenuationFunctionSelection.PageTitle"));
		this.setDescription(Messages.getString("AttenuationFunctionSelection.PageDescription"));
	}


}

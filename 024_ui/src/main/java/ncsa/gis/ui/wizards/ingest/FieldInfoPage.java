/*
 * Builds a wizard page that lists each field of the chosen dataset that no existing mapping
 * covers, offers a name box and a unit combo for it, and turns those inputs back into table
 * metadata. If updateFields runs before createControl, the map is parked in tmpMap and applied
 * once the container exists. Widgets are keyed by a prefix plus a running index, and usedFields
 * holds the fields in that same order, so getFieldMetadata reads them back by position. Dataset
 * fields come from the page after the one registered as "DATASOURCE_TYPE".
 */
package ncsa.gis.ui.wizards.ingest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.metadata.ColumnMetadata;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.Mapping;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.ui.wizards.NamedPage;
import ncsa.gis.units.UnitDescriptor;
import ncsa.gis.units.UnitUtil;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FieldInfoPage extends NamedPage {
	
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Key prefixes for the per-field widgets; the field's position among unmapped fields is
	 * appended, e.g. "INPUT_UNIT-2".
	 */
	public static final String INPUT_MAPPING = "INPUT_MAPPING-"; //$NON-NLS-1$
	public static final String INPUT_UNIT = "INPUT_UNIT-"; //$NON-NLS-1$
	public static final String ADDTL_FIELD_INFO = "ADDTL_FIELD_INFO"; //$NON-NLS-1$

	Composite container;
	SchemaDescriptor schema;
	String[] fields;
	AttributeMap map;
	Map<String, String> unitsMap;
	List<String> usedFields;
	Map<String, Map<String, String>> possibleUnits;
	/**
	 * Map handed to updateFields before the controls exist; createControl replays it.
	 */
	AttributeMap tmpMap = null;
	/**
	 * Set only once updateFields has actually built widgets, which isInitialized reports.
	 */
	boolean init = false;
	private ScrolledComposite scroller;
	
	public FieldInfoPage(AbstractUIPlugin plugin, String pageName, SchemaDescriptor schema) {
		super(plugin, pageName);
		this.setTitle(Messages.getString("FieldInfoPage.title")); //$NON-NLS-1$
		this.setDescription(Messages.getString("FieldInfoPage.description")); //$NON-NLS-1$
		this.schema = schema;
	}

	public boolean isInitialized() {
		return init;
	}
	
	public void updateFields(AttributeMap map) {
		// Without a container there is nothing to fill yet, so the map is kept for createControl.
		if(container == null) {
			tmpMap = map;
			return;
		}
		init = true;
		
		// clear the container
		UIUtils.emptyControl(container);

		Metadata fmd = MetadataFactory
				.getStandardMetadataForSchema(schema.getId());
		List<Mapping> mappings = map.getMappings();

		usedFields = new LinkedList<String>();
		possibleUnits = new HashMap<String, Map<String,String>>();
		
		// The cast throws ClassCastException if the page under that name is of another type.
		SelectDatasourceTypePage sd = (SelectDatasourceTypePage)getNamedPageWizard().getNamedPage("DATASOURCE_TYPE"); //$NON-NLS-1$
		SelectDatasetPage sdp = (SelectDatasetPage) sd.getNextPage();
		
		String[] datasetFields = sdp.getDatasetSchemaFields();
		
		if(schema != null) {
			int idx = 0;
			for (String ff : datasetFields) {
				// only fields without a mapping get an entry on this page
				boolean unmapped = true;
				for (Mapping m : mappings) {
					// Matching ignores case, so a mapping from "AREA" hides the dataset field
					// "area".
					if (m.getFrom().equalsIgnoreCase(ff))
						unmapped = false;
				}
				
				if (unmapped) {
					usedFields.add(ff);
					// get units for this field
					String friendlyName = ff;

					// Friendly names come only from table metadata; otherwise the raw field name
					// is shown.
					if(fmd instanceof TableMetadata) {
						ColumnMetadata cmd = ((TableMetadata) fmd).getDataForColumn(ff);
						if(cmd != null) {
							String tmp = cmd.getFriendlyName();
							if(tmp != null) {
								friendlyName = tmp;
							}
						}
					}
					
					UnitDescriptor[] units;
					
					units = UnitUtil.getUnitsForUnitType(null);
					// One slot more than there are units, because index 0 is the "none" choice;
					// three units give four entries.
					String[] unitsList = new String[units.length + 1];
					Map<String, String> unitsMap = new HashMap<String, String>();

					unitsList[0] = Messages.getString("FieldInfoPage.none"); //$NON-NLS-1$
					// The "none" label maps to an empty tag, which getFieldMetadata takes as no
					// unit.
					unitsMap.put(Messages.getString("FieldInfoPage.none"), ""); //$NON-NLS-1$ //$NON-NLS-2$
					int unit = 1;

					for (UnitDescriptor dd : units) {
                      unitsList[unit] = dd.getName();
                        
                        unitsMap.put(dd.getName(), dd.getTag());
                        unit++;
                    }
                    
                    // Kept per field so the chosen display name can be turned back into a unit
                    // tag.
                    possibleUnits.put(ff, unitsMap);
					
					String startingUnit = unitsList[0];
																								
					// idx counts only unmapped fields: with dataset fields a, b, c and b mapped, a
					// gets index 0 and c gets index 1.
					registerTextField(container, INPUT_MAPPING + idx, ff, friendlyName);
					
					registerItemCombo(container, INPUT_UNIT + idx, Messages.getString("FieldInfoPage.unitLabel"), unitsList, startingUnit); //$NON-NLS-1$
					
					idx++;
				}
			}
		}
		
		container.layout();
		container.redraw();

		// The scroller needs the content's natural size to know when to show scroll bars.
		Point p = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scroller.setMinSize(p);

		// This page has no required input, so it always completes.
		dialogModified();
	}

	
	public void createControl(Composite parent) {
		scroller = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		
		// Created before tmpMap is replayed, because updateFields returns early while the
		// container is null.
		container = EclipseUtils.createFormishContainer(scroller, 4, true, 0, SWT.DEFAULT);
		
		if(tmpMap != null) 
			updateFields(tmpMap);
		
		scroller.setContent(container);
		scroller.setAlwaysShowScrollBars(true);

		setControl(scroller);
	}

	protected void dialogModified() {

		setPageComplete(true);
	}

	/**
	 * Walks usedFields in order and reads each widget pair by index. A blank name falls back to
	 * the field id, "none" leaves the unit unset, and a unit the column rejects is logged while
	 * the column is still added.
	 */
	public TableMetadata getFieldMetadata() {
		TableMetadata fmd = new TableMetadata();

		int idx = 0;
		for (String ff : usedFields) {
			String unit = getValue(INPUT_UNIT + idx);
			// Turns the combo's display name into the unit tag stored for this field.
			unit = possibleUnits.get(ff).get(unit);
			String mappedName = getValue(INPUT_MAPPING + idx);
			
			ColumnMetadata cmd = new ColumnMetadata();
			cmd.setId(ff);
			
			if(mappedName.equals("")) //$NON-NLS-1$
				mappedName = ff;
			cmd.setFriendlyName(mappedName);

			if (!unit.equals("")) { //$NON-NLS-1$
				try {
					cmd.setUnit(unit);
				} catch (BadUnitException e) {
					logger.error("Bad units chosen", e); //$NON-NLS-1$
				}
			}
			fmd.setDataForColumn(ff, cmd);
			idx++;
		}
		return fmd;
	}

	@Override
	public IWizardPage getNextPage() {
		// Always moves to the page registered as "USER_DATA_PAGE".
		return getWizard().getPage("USER_DATA_PAGE"); //$NON-NLS-1$
	}
}

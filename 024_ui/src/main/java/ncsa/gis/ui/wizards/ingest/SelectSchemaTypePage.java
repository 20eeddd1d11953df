package ncsa.gis.ui.wizards.ingest;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.Mapping;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.ui.wizards.NamedPage;
import ncsa.gis.ui.wizards.NamedPageWizard;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Ingest page for choosing the schema (dataset type) of the data, among the schemas of its format,
 * and for telling which field of the data holds each field the schema requires. A data field with
 * the same name (ignoring case) is chosen at first. The page is complete once a schema is chosen
 * and every required field is mapped. The next page describes the remaining fields.
 */
public class SelectSchemaTypePage extends NamedPage {

	public static final String INPUT_SCHEMA = "INPUT_SCHEMA"; //$NON-NLS-1$

	/** Prefix of the name of the field information page made for each schema. */
	public static final String FIELD_INFO_PAGE = "FIELD_INFO_PAGE-"; //$NON-NLS-1$

	private String format;

	/** The format's schemas by name, sorted by name. */
	private Map<String, SchemaDescriptor> schemas = new LinkedHashMap<String, SchemaDescriptor>();

	private Group mappingGroup;

	/** Required schema field to the combo choosing the data field for it. */
	private Map<String, Combo> fieldCombos = new LinkedHashMap<String, Combo>();

	/** The schema the mapping combos were built for. */
	private SchemaDescriptor shownSchema;

	/** The field information page and the mapping it was last given. */
	private String fieldInfoKey;

	private final ModifyListener mappingListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			dialogModified();
		}
	};

	public SelectSchemaTypePage(AbstractUIPlugin plugin, String pageName) {
		super(plugin, pageName);
		setTitle(Messages.getString("SelectSchemaTypePage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("SelectSchemaTypePage.description")); //$NON-NLS-1$
	}

	/**
	 * The data format whose schemas are offered, given by the tag of the chosen ingest page: the
	 * format its contribution names, else the tag itself; set before the page is shown.
	 */
	public void setFormat(String tag) {
		BaseDescriptor page = BaseDescriptorHelper.getDescriptor(tag, SelectDatasetPage.EXT_PT);
		String named = page == null ? null : page.getElement().getAttribute("format"); //$NON-NLS-1$
		this.format = named != null ? named : tag;
	}

	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);

		schemas.clear();
		SchemaDescriptor[] descriptors = SchemaProvider.getSchemaDescriptors(format);
		String[] names = new String[descriptors.length];
		for (int i = 0; i < descriptors.length; i++)
			names[i] = descriptors[i].getName();
		Arrays.sort(names);
		for (String name : names) {
			for (SchemaDescriptor sd : descriptors) {
				if (sd.getName().equals(name))
					schemas.put(name, sd);
			}
		}

		registerReadOnlyItemCombo(container, INPUT_SCHEMA, Messages.getString("SelectSchemaTypePage.schemaLabel"), names); //$NON-NLS-1$
		mappingGroup = EclipseUtils.createFillingGroup(container, Messages.getString("SelectSchemaTypePage.requiredFields"), 2, 2); //$NON-NLS-1$

		dialogModified();
		setControl(container);
	}

	/**
	 * The data fields may have changed on the earlier pages, so the mapping is built again each
	 * time the page is shown.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			shownSchema = null;
			dialogModified();
		}
		super.setVisible(visible);
	}

	protected void dialogModified() {
		SchemaDescriptor schema = getSelectedSchema();
		if (schema != shownSchema)
			buildMapping(schema);

		setPageComplete(false);
		if (schema == null) {
			setErrorMessage(Messages.getString("SelectSchemaTypePage.mustSelectSchema")); //$NON-NLS-1$
			return;
		}
		for (Map.Entry<String, Combo> entry : fieldCombos.entrySet()) {
			if (entry.getValue().getText().equals("")) { //$NON-NLS-1$
				setErrorMessage(Messages.getString("SelectSchemaTypePage.mustMapField") + entry.getKey()); //$NON-NLS-1$
				return;
			}
		}
		setErrorMessage(null);
		setPageComplete(true);
	}

	private void buildMapping(SchemaDescriptor schema) {
		UIUtils.emptyControl(mappingGroup);
		fieldCombos.clear();
		shownSchema = schema;
		if (schema != null) {
			String[] dataFields = getDataFields();
			String[] items = new String[dataFields.length + 1];
			items[0] = ""; //$NON-NLS-1$
			System.arraycopy(dataFields, 0, items, 1, dataFields.length);
			for (String field : schema.getRequiredFieldArray()) {
				String initial = ""; //$NON-NLS-1$
				for (String dataField : dataFields) {
					if (dataField.equalsIgnoreCase(field))
						initial = dataField;
				}
				Combo combo = EclipseUtils.createReadOnlyItemCombo(mappingGroup, field, items, initial, mappingListener);
				fieldCombos.put(field, combo);
			}
		}
		mappingGroup.getParent().layout(true, true);
	}

	/**
	 * The fields of the data chosen on the dataset page.
	 */
	private String[] getDataFields() {
		NamedPageWizard wizard = getNamedPageWizard();
		if (wizard == null)
			return new String[0];
		IWizardPage typePage = wizard.getNamedPage(DatasetIngestWizard.DATASOURCE_TYPE_PAGE);
		if (!(typePage instanceof SelectDatasourceTypePage))
			return new String[0];
		String[] fields = ((SelectDatasourceTypePage) typePage).getSchemaFields();
		return fields == null ? new String[0] : fields;
	}

	public SchemaDescriptor getSelectedSchema() {
		String name = getValue(INPUT_SCHEMA);
		return name == null ? null : schemas.get(name);
	}

	/**
	 * From each chosen data field to the schema field it fills.
	 */
	public AttributeMap getAttributeMap() {
		AttributeMap map = new AttributeMap(getSelectedSchema());
		for (Map.Entry<String, Combo> entry : fieldCombos.entrySet()) {
			String dataField = entry.getValue().getText();
			if (!dataField.equals("")) //$NON-NLS-1$
				map.addMapping(dataField, entry.getKey());
		}
		return map;
	}

	/**
	 * The field information page of the chosen schema, made on first use and given the current
	 * mapping whenever it changed.
	 */
	public IWizardPage getNextPage() {
		SchemaDescriptor schema = getSelectedSchema();
		NamedPageWizard wizard = getNamedPageWizard();
		if (schema == null || wizard == null)
			return null;
		String pageName = FIELD_INFO_PAGE + schema.getId();
		FieldInfoPage page = (FieldInfoPage) wizard.getNamedPage(pageName);
		if (page == null) {
			page = new FieldInfoPage(UIPlugin.getDefault(), pageName, schema);
			wizard.addPage(page);
		}
		AttributeMap map = getAttributeMap();
		StringBuffer key = new StringBuffer(pageName);
		for (Mapping m : map.getMappings())
			key.append('|').append(m.getFrom()).append('>').append(m.getTo());
		if (!key.toString().equals(fieldInfoKey)) {
			fieldInfoKey = key.toString();
			page.updateFields(map);
		}
		return page;
	}
}

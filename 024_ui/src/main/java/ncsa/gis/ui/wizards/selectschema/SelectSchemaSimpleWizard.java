package ncsa.gis.ui.wizards.selectschema;

import java.util.Arrays;
import java.util.HashMap;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.ui.wizards.SimpleWizardPage;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Class to select one of the available schemas for a format
 */
public class SelectSchemaSimpleWizard extends SimpleWizardPage 
			implements ModifyListener {
	// format whose schemas are offered in the dialog
	private String format;
	/**
	 * Filled by getSchemaNames and keyed by schema name. It stays null until that method has run.
	 */
	private HashMap<String, SchemaDescriptor> schemas;
	private String hint = null;
	private SchemaDescriptor result;
	private Combo combo;
	
	
	public SelectSchemaSimpleWizard(String format) {
		this.format = format;
	}
	
	public SelectSchemaSimpleWizard(String format, String hint) {
		this(format);
		this.hint = hint;
	}
	
	@Override
	public void createDialogControls(Composite parent) {
		setTitle(Messages.getString("SelectSchemaSimpleWizard.selectDataSchemaType")); //$NON-NLS-1$
		setDescription(Messages.getString("SelectSchemaSimpleWizard.selectSchemaType"));		 //$NON-NLS-1$
		String[] schemaNames = getSchemaNames();
		// This must come after getSchemaNames, because getInitialSchema reads the map that call
		// fills.
		String initialSchema = getInitialSchema(hint);
		
        combo = EclipseUtils.createReadOnlyItemCombo(parent, Messages.getString("SelectSchemaSimpleWizard.selectSchema"), //$NON-NLS-1$	
        		schemaNames, initialSchema, this); 
        
        // Sets the result and page state for the initial selection before the user changes
        // anything.
        dialogModified();

        setControl(parent);
	}

	/*
	 * Looks through the list of known schemas for one whose name or id matches
	 * 'hint' (ignoring case) and returns its name.
	 */
	private String getInitialSchema(String hint) {
		String name = null;
		
		// default to the first schema
		for (SchemaDescriptor sd : schemas.values()) {
			if (name == null)	name = sd.getName();
			
			if (sd.getName() != null && sd.getName().equalsIgnoreCase(hint)) {
				name = sd.getName();
			}
			
			// Later matches overwrite earlier ones, so an id match on a later schema wins over a
			// name match found before it.
			if (sd.getId().equalsIgnoreCase(hint)) {
				name = sd.getName();
			}			
		}
		
		return name;
	}

	/**
	 * Return a SchemaDescriptor 
	 */
	@Override
	public Object getResult() {return result;}
	
	/**
	 * Get all the schemas for the format given, and return their names
	 * sorted for use in the dialog.
	 */
	public String[] getSchemaNames() {
		SchemaDescriptor[] descriptors = SchemaProvider.getSchemaDescriptors(format);
				
		schemas = new HashMap<String, SchemaDescriptor>();
		String names[] = new String[descriptors.length];
		
		int i = 0;
		for (SchemaDescriptor descriptor : descriptors) {
			// Descriptors with the same name appear twice in the list but map to the last one put.
			schemas.put(descriptor.getName(), descriptor);
			names[i] = descriptor.getName();
			if (names[i] == null) names[i] = "null"; //$NON-NLS-1$
			i++;
		}
		Arrays.sort(names);
		return names;
	}

	public void modifyText(ModifyEvent e) {
		dialogModified();
	}
	
	private void dialogModified() {
		String name = combo.getText();

        if (name == null) { 
        	setPageComplete(false);
        	return;
        }
        setPageComplete(true);
        // A name that is not a key leaves result null.
        result = schemas.get(name);
	}
}

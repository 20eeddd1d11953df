/*
 * Builds a wizard page with one labelled combo whose entries come from a content provider made for
 * the field name and fed the map layer's feature source. The combo is registered with the base
 * page's history under KEY_VALUE, so after saveSettings the owning wizard reads the chosen text
 * back by that same key. The viewer preselects the value the provider reports as initial.
 */
package ncsa.gis.ui.wizards.uniquevalue;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.providers.UniqueValueContentProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base page to handle getting a unique value name.
 *
 */
public class MainPage extends BasePage {
	
	private final Logger logger = Logger.getLogger(getClass());

	
	/**
	 * The fully qualified class name, so it differs from any other page's key.
	 */
	public static final String KEY_PAGE = MainPage.class.getName();
	/**
	 * The wizard passes this exact string to getValue, so a rename must change both sides.
	 */
	public static final String KEY_VALUE = "KEY_VALUE"; //$NON-NLS-1$
		
	private final GISMapLayer layer;
	private final String fieldName;	
	private ComboViewer viewer;
	
	
	public MainPage(AbstractUIPlugin plugin, GISMapLayer layer, String fieldName) {
		super(plugin, Messages.getString("MainPage.selectUniqueName")); //$NON-NLS-1$
		
		this.layer     = layer;
		this.fieldName = fieldName;
		setTitle(Messages.getString("MainPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("MainPage.description")); //$NON-NLS-1$
	}
	

	public void createControl(Composite parent) {		
	    final Composite container = EclipseUtils.createFormishContainer(parent);

		createCombo(container);
	    		
		setControl(container);
	}

	
	private Combo createCombo(Composite container) {
	    final UniqueValueContentProvider cp = new UniqueValueContentProvider(fieldName);
	
        // Registering the combo under KEY_VALUE lets the base page store and restore its text as
        // history across runs.
        final Combo combo = registerHistoryCombo(container, KEY_VALUE, Messages.getString("MainPage.valueLabel")); //$NON-NLS-1$

        viewer = new ComboViewer(combo);
        viewer.setContentProvider(cp);
        viewer.setLabelProvider(new LabelProvider());
        // The content provider receives the layer's feature source as its input and turns it into
        // the combo's items.
        viewer.setInput(layer.getFeatureSource());
        // The selection is set after setInput, so the items already exist. The cast picks the
        // single-element StructuredSelection constructor rather than the array or List overload.
        viewer.setSelection(new StructuredSelection((Object) cp.getInitialValue()));
        
        
	    return combo;
	}


	protected void dialogModified() {
	}
}

/*
 * Builds a wizard page with one labelled combo whose entries come from a content provider made for
 * the field name and fed an in-memory list of features rather than a layer. The combo is
 * registered with the base page's history under KEY_VALUE, which the owning wizard reads back
 * after saveSettings. Its title, description and labels use the same "MainPage.*" keys as the
 * layer-based page.
 */
package ncsa.gis.ui.wizards.uniquevalue.feature;

import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.ui.providers.UniqueValueContentProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.Feature;

/**
 * Base page to handle getting a unique value name.
 *
 */
public class FeatureMainPage extends BasePage {
	
	private final Logger logger = Logger.getLogger(getClass());

	
	/**
	 * The fully qualified class name, so it differs from the layer-based page's key.
	 */
	public static final String KEY_PAGE = FeatureMainPage.class.getName();
	/**
	 * The wizard reads the chosen value with this same key after saveSettings.
	 */
	public static final String KEY_VALUE = "KEY_VALUE"; //$NON-NLS-1$
		
	private final List<Feature> features;
	private final String fieldName;	
	private ComboViewer viewer;
	
	
	public FeatureMainPage(AbstractUIPlugin plugin, List<Feature> features, String fieldName) {
		// The "MainPage.*" keys resolve because this package's Messages loads the uniquevalue
		// bundle.
		super(plugin, Messages.getString("MainPage.selectUniqueName")); //$NON-NLS-1$
		
		this.features  = features;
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
	
        final Combo combo = registerHistoryCombo(container, KEY_VALUE, Messages.getString("MainPage.valueLabel")); //$NON-NLS-1$

        viewer = new ComboViewer(combo);
        viewer.setContentProvider(cp);
        viewer.setLabelProvider(new LabelProvider());
        // The list is copied into a Feature array sized to it. The provider receives that array
        // where the layer page passes a feature source.
        viewer.setInput(features.toArray(new Feature[features.size()]));
        // Set after setInput so the items exist. The Object cast forces the single-element
        // constructor.
        viewer.setSelection(new StructuredSelection((Object) cp.getInitialValue()));
        
        
	    return combo;
	}


	protected void dialogModified() {
	}
}

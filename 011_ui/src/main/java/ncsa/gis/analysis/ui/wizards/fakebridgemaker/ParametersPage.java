package ncsa.gis.analysis.ui.wizards.fakebridgemaker;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Page with a dataset combo limited to type id "bridge" and a plain combo for a field name.
 */
public class ParametersPage extends BaseParametersPage
{
	/** The bridges viewer. */
	private ComboViewer bridgesViewer;
	
	/** The fields. */
	private Combo fields;
	
	/**
	 * Instantiates a new parameters page.
	 * 
	 * @param plugin the plugin
	 * @param pageName the page name
	 * @param scenario the scenario
	 */
	public ParametersPage(AbstractUIPlugin plugin, String pageName,
		Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	/**
	 * Instantiates a new parameters page.
	 * 
	 * @param plugin the plugin
	 * @param scenario the scenario
	 */
	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = EclipseUtils.createFormishContainer(parent);

		bridgesViewer = createFilteredDatasetCombo(composite,
			Messages.getString("ParametersPage.bridges"), //$NON-NLS-1$
			null, "bridge", 0); //$NON-NLS-1$
		// Nothing on this page fills this combo, so its text is whatever the user types.
		fields = EclipseUtils.createCombo(composite,
			Messages.getString("ParametersPage.field"), null, 1); //$NON-NLS-1$

		setControl(composite);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage#createParameters()
	 */
	protected void createParameters()
	{
		DatasetParameter dataset = createDatasetParameter(
			bridgesViewer, "dataset");

		// The combo text is taken as is and is empty when nothing was entered.
		AttributeParameter field = new AttributeParameter(
			fields.getText());
		field.setName("nonsense");

		// Each call replaces any earlier list. The order is dataset, then field.
		parameters = new LinkedList();
		parameters.add(dataset);
		parameters.add(field);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage#dialogModified()
	 */
	protected void dialogModified()
	{
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage#init()
	 */
	protected void init(){
		setDescription(Messages.getString("ParametersPage.page.description")); //$NON-NLS-1$
	setTitle(Messages.getString("ParametersPage.page.title")); //$NON-NLS-1$
	}

}

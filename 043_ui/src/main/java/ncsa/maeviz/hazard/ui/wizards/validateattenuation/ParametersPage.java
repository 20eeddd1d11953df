/*
 * Wizard page that lets the user choose one attenuation from a combo and exposes its tag as the
 * single "tag" parameter. The combo listener stores the selected descriptor's tag in tag, and
 * createParameters wraps whatever tag holds at that moment into an AttributeParameter, so a call
 * made before any selection yields a null tag.
 */
package ncsa.maeviz.hazard.ui.wizards.validateattenuation;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage {
	private final Logger logger = Logger.getLogger(this.getClass());

	private ComboViewer viewer;
	/**
	 * Set only by the combo listener; null until an attenuation is chosen.
	 */
	String tag = null;

	public ParametersPage(AbstractUIPlugin plugin, Scenario s) {
		super(plugin, s);
	}

	public ParametersPage(AbstractUIPlugin plugin, String name, Scenario s) {
		super(plugin, name, s);
	}

	@Override
	protected void createParameters() {
		AttributeParameter parameter = new AttributeParameter(tag);
		parameter.setName("tag");

		// The inherited list is replaced on each call, so this page reports exactly one parameter.
		parameters = new LinkedList<>();
		parameters.add(parameter);
	}

	@Override
	protected void init() {
		setDescription("Validates the selected attenuation");
		setTitle("Validate Attenuations");
	}

	public void createControl(Composite parent) {
		Composite parentComp = EclipseUtils.createFormishContainer(parent);
		final Combo combo = EclipseUtils.createCombo(parentComp, "Attenuations:", null, SWT.NONE);
		viewer = new ComboViewer(combo);
		viewer.setContentProvider(new BaseDescriptorContentProvider());
		viewer.setLabelProvider(new BaseDescriptorLabelProvider());
		// The input is an identifier string handed to BaseDescriptorContentProvider, which
		// supplies the descriptors listed in the combo.
		viewer.setInput("ncsa.maeviz.hazard.attenuationTypes");
		viewer.addSelectionChangedListener(new MyComboChangedListener());

		setControl(parentComp);
	}

	private class MyComboChangedListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent evt) {
			// Runs before tag is updated, so anything it triggers still sees the previous tag.
			dialogModified();

			IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
			BaseDescriptor descriptor = (BaseDescriptor)sel.getFirstElement();
			tag = descriptor.getTag();
		}
	}
}

/*
 * Wizard page offering a combo of plugin descriptors listed under the key a subclass supplies, and
 * turning the chosen descriptor into its tag or a new instance. createControl builds the viewer
 * and wires a listener so every selection change reruns dialogModified, which keeps the page
 * incomplete and shows an error until something is selected. The selection accessors read the
 * viewer, so they need createControl to have run.
 */
package ncsa.gis.ui.wizards;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A Wizard page that presents a list of available GIS plugins.
 */
public abstract class PluginChoicePage extends NamedPage {

	private ComboViewer viewer;
	
	private final Logger logger = Logger.getLogger(getClass());

	protected abstract String getPluginKey();
	
	public PluginChoicePage(AbstractUIPlugin plugin, String label) {
		super(plugin, label);
	}

	/* (non-Javadoc)
	 * @see ncsa.eclipse.core.wizards.BasePage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);

		try {
			// Any failure while building the combo is only logged, so the page still gets its
			// container.
			Combo combo = EclipseUtils.createCombo(container, Messages.getString("PluginChoicePage.selectOne"), null, SWT.NONE, true); //$NON-NLS-1$
			viewer = new ComboViewer(combo);
			viewer.setContentProvider(new BaseDescriptorContentProvider());
			viewer.setLabelProvider(new BaseDescriptorLabelProvider());
			// The plugin key becomes the viewer input and is passed to the content provider.
			viewer.setInput(getPluginKey());
			viewer.addSelectionChangedListener(new MyComboChangedListener());
		} catch (Throwable e) {
			logger.fatal("cannot do it", e); //$NON-NLS-1$
		}
		
		dialogModified(); // set the page completeness
		setControl(container);
	}

	private class MyComboChangedListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent e) {
			dialogModified();
		}
	}
	
	public String getSelectedTag() {
		// Null when nothing is selected; otherwise the selected descriptor's tag.
		return this.getSelectedPluginDescriptor() != null ? this.getSelectedPluginDescriptor().getTag() : null;
	}
	
	public Object createSelectedInstance() throws UnknownExtensionException {
		// With no selection the tag passed on is null.
		return BaseDescriptorHelper.createNew(this.getSelectedTag(), getPluginKey());
	}
	
	public BaseDescriptor getSelectedPluginDescriptor() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection.size() > 0) {
			return (BaseDescriptor) selection.getFirstElement();
		}
		return null;
	}
	
	protected void dialogModified() {
		// Starts incomplete so the page becomes complete only when a descriptor is selected; the
		// error message is cleared in that case.
		this.setPageComplete(false);
		if (this.getSelectedPluginDescriptor() == null) {
			this.setErrorMessage(Messages.getString("PluginChoicePage.mustSelectOne")); //$NON-NLS-1$
			return;
		}
		this.setErrorMessage(null);
		this.setPageComplete(true);
	}
	
}

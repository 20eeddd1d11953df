package ncsa.gis.ui.views;

import ncsa.eclipse.core.providers.SelectionProviderAdapter;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.RendererState;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.types.SelectedFeatures;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.builders.RendererBuilder;
import ncsa.gis.ui.listeners.RendererSelectionListener;
import ncsa.gis.ui.preferences.PreferenceConstants;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * The map view. It shows one map (renderer context) of a scenario through the renderer builder
 * handed to it by the render actions and tasks; one view is opened per map, under its own
 * secondary id. Beside the map a panel can show the renderer's control help.
 * <p>
 * The view publishes the features picked on the map through its site's selection provider and
 * follows layer and feature selections made elsewhere in the workbench.
 */
public class RendererView extends ScenarioBasedView {

	public static final String ID = RendererView.class.getName();

	private final Logger logger = Logger.getLogger(getClass());

	private SashForm sash;
	private Composite rendererHolder;
	private Composite helpHolder;

	/** The builder's own controls, rebuilt when a new builder is set. */
	private Composite rendererArea;
	private ManagedForm helpForm;

	private RendererBuilder rendererBuilder;
	private boolean autoRefresh = true;

	private final SelectionProviderAdapter selectionProvider = new SelectionProviderAdapter();
	private ISelectionListener selectionListener;

	public void createPartControl(Composite parent) {
		sash = new SashForm(parent, SWT.HORIZONTAL);
		rendererHolder = new Composite(sash, SWT.NONE);
		rendererHolder.setLayout(new FillLayout());
		helpHolder = new Composite(sash, SWT.NONE);
		helpHolder.setLayout(new FillLayout());
		sash.setWeights(new int[] { 75, 25 });
		// The help panel stays hidden until showControlHelp.
		sash.setMaximizedControl(rendererHolder);

		selectionListener = new RendererSelectionListener(this);
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(selectionListener);
	}

	/**
	 * Shows the map through the given builder: its scenario and renderer context are set, so the
	 * map is built at once. A previous builder is disposed. The view is registered under the
	 * builder's scenario and named after it and its map.
	 */
	public void setRendererBuilder(RendererBuilder builder) {
		if (rendererBuilder != null) {
			rendererBuilder.dispose();
		}
		if (rendererArea != null) {
			rendererArea.dispose();
		}
		if (helpForm != null) {
			helpForm.getForm().dispose();
			helpForm.dispose();
			helpForm = null;
		}

		rendererBuilder = builder;
		rendererArea = new Composite(rendererHolder, SWT.NONE);
		rendererHolder.layout();

		builder.setSelectionProvider(selectionProvider);
		// Published once there is a map: the view's actions (RendererAction) ask the builder when
		// they hear the view's selection.
		getSite().setSelectionProvider(selectionProvider);
		builder.build(rendererArea);
		builder.setAutoRefresh(autoRefresh);
		builder.restoreScenarioRendererState();
		rendererHolder.layout(true, true);

		setAssociatedScenario(builder.getScenario());
		String mapName = builder.getRendererContext() != null ? builder.getRendererContext().getName() : ""; //$NON-NLS-1$
		setPartName(Messages.getString("RendererView.title") + builder.getScenario().getName() + " - " + mapName); //$NON-NLS-1$ //$NON-NLS-2$

		buildHelpForm();
		showControlHelp(true);
	}

	private void buildHelpForm() {
		helpForm = new ManagedForm(helpHolder);
		rendererBuilder.buildControlsForm(helpForm);
		Hyperlink hide = helpForm.getToolkit().createHyperlink(helpForm.getForm().getBody(),
				Messages.getString("RendererView.hideHelp"), SWT.NONE); //$NON-NLS-1$
		hide.setLayoutData(new TableWrapData(TableWrapData.LEFT));
		hide.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				sash.setMaximizedControl(rendererHolder);
			}
		});
		helpHolder.layout(true, true);
	}

	public RendererBuilder getRendererBuilder() {
		return rendererBuilder;
	}

	/**
	 * Shows the panel with the renderer's control help. With respectPreference the panel stays
	 * hidden when the user chose to hide the control help.
	 */
	public void showControlHelp(boolean respectPreference) {
		if (helpForm == null)
			return;
		if (respectPreference
				&& UIPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.P_HIDE_RENDER_CONTROL_HELP))
			return;
		sash.setMaximizedControl(null);
	}

	/**
	 * Turns automatic redrawing on layer changes off or back on; turning it on redraws at once.
	 */
	public void toggleAutoRefresh() {
		autoRefresh = !autoRefresh;
		if (rendererBuilder == null)
			return;
		rendererBuilder.setAutoRefresh(autoRefresh);
		if (autoRefresh)
			rendererBuilder.refresh();
	}

	public void setSelectedFeatures(SelectedFeatures selectedFeatures) {
		if (rendererBuilder != null)
			rendererBuilder.setSelectedFeatures(selectedFeatures);
	}

	public void setSelectedFeatures(SelectedDatasetItems items) {
		if (rendererBuilder != null)
			rendererBuilder.setSelectedFeatures(items);
	}

	public void setSelectionLayer(GISMapLayer layer) {
		if (rendererBuilder != null)
			rendererBuilder.setSelectionLayer(layer);
	}

	/**
	 * Stores the renderer's current state (such as the map extent) in the map it shows, so the
	 * scenario reopens the map the same way.
	 */
	public void saveRendererState() {
		if (rendererBuilder == null || rendererBuilder.getRendererContext() == null)
			return;
		RendererState state = rendererBuilder.getRendererState();
		if (state != null)
			rendererBuilder.getRendererContext().setRendererState(state.getRendererId(), state);
	}

	public void exportRenderWindowToImage(String fileName, String format) {
		if (rendererBuilder != null)
			rendererBuilder.exportRenderWindowToImage(fileName, format);
	}

	public void setFocus() {
		if (rendererArea != null && !rendererArea.isDisposed())
			rendererArea.setFocus();
		else if (sash != null)
			sash.setFocus();
	}

	public void dispose() {
		if (selectionListener != null)
			getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
		if (rendererBuilder != null) {
			saveRendererState();
			rendererBuilder.dispose();
			rendererBuilder = null;
		}
		if (helpForm != null)
			helpForm.dispose();
		super.dispose();
	}
}

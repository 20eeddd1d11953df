/*
 * Shows the report templates held by ReportTemplateManager in a list, beside a panel with the
 * selected template's preview image, required schema names and description. Selecting a template
 * refills that panel, and double-clicking runs it. The global delete, copy, paste and rename
 * commands act on the selection. The view registers with the manager so that any change refreshes
 * the list, and it owns the preview image and the form toolkit, both released in dispose.
 */
package ncsa.gis.reports.ui.views;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ncsa.eclipse.core.utils.FormLayoutUtils;
import ncsa.gis.Member;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.reports.ui.actions.ReportTemplateCopy;
import ncsa.gis.reports.ui.actions.ReportTemplateDelete;
import ncsa.gis.reports.ui.actions.ReportTemplatePaste;
import ncsa.gis.reports.ui.actions.ReportTemplateRename;
import ncsa.gis.reports.ui.actions.RunSelectedReportAction;
import ncsa.gis.ui.listeners.ActionDelegateOnDoubleClickListener;
import ncsa.gis.ui.providers.BaseManagerProvider;
import ncsa.gis.ui.util.ActionUtils;
import ncsa.gis.ui.views.ManagerView;
import ncsa.gis.util.SchemaUtils;
import ncsa.tools.common.util.ListUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Provides a view to select report templates.
 */
public class SelectReportView extends ManagerView implements MemberChangedListener {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * The view's identifier is its fully qualified class name.
	 */
	public static final String ID = SelectReportView.class.getName();

	/**
	 * A read-only, wrapping text box holding the description; a null description is shown as empty
	 * text.
	 */
	Text descriptionLabel;

	// Place to display schema list.
	private Label schemasLabel;
	private Label previewLabel;

	/**
	 * The image currently on previewLabel; the view created it, so it must dispose it before
	 * replacing it and when the view closes.
	 */
	private Image previewImage;

	private FormToolkit toolkit;


	protected void handleRefresh() {
	}

	protected void handleSelectionChanged(IStructuredSelection selection) {

		Object o = selection.getFirstElement();
		// Only the first selected element counts; an empty selection gives null, which fails this
		// check, so the panel keeps showing the previous template.
		if (o instanceof ReportTemplate == false) {
			return;
		}

		ReportTemplate template = (ReportTemplate)o;

		String description = template.getDescription();
		if (description == null) {
			description = ""; //$NON-NLS-1$
		}
		descriptionLabel.setText(description);

		// Update schema list.
		updateSchemaLabel(template);

		// The label drops its image before the old one is disposed, so it never holds a disposed
		// image.
		previewLabel.setImage(null);
		previewLabel.setText(""); //$NON-NLS-1$
		if (previewImage != null) {
			previewImage.dispose();
			previewImage = null;
		}
		// Without a preview file, the label shows a notice text in place of an image.
		File previewFile = ReportTemplateManager.getInstance().getPreviewForReport(template);
		if (previewFile != null) {
			previewImage = new Image(Display.getDefault(), previewFile.getAbsolutePath() );
			previewLabel.setImage( previewImage );
		} else {
			previewLabel.setText(Messages.getString("SelectReportView.willBeGenerated")); //$NON-NLS-1$
		}
	}

	/**
	 * Converts each schema id to its friendly name for the label; ids whose lookup throws are
	 * logged and left out, so two ids with one unknown show a single name, and an empty list
	 * prints the any text.
	 */
	private void updateSchemaLabel(ReportTemplate template)
	{
		try {
			Set<String> templateSchemas = template.getSchemas();
			List<String> schemas = new ArrayList<String>(templateSchemas.size());

			for (String schema : templateSchemas) {
				try {
					schemas.add(SchemaUtils.getSchemaFriendlyName(schema));
				} catch (SchemaCreationException e) {
					logger.error("Could not find schema " + schema, e);
				}
			}

			if (schemas.size()>0) 
				schemasLabel.setText(Messages.getString("SelectReportView.requiredTypes") + ListUtils.toString(schemas));
			else
				schemasLabel.setText(Messages.getString("SelectReportView.requiredTypes") + Messages.getString("SelectReportView.any"));
		} catch (NullPointerException npe) {
			// On a NullPointerException the label keeps its previous text.
			logger.error("NullPointerException", npe);
		}
	}

	protected void internalCreatePartControl(Composite parent) {

		Composite wrapper = new Composite(parent, SWT.NONE);
		wrapper.setLayout(new FormLayout());

		toolkit = new FormToolkit(parent.getDisplay());

		ListViewer viewer = new ListViewer(wrapper);

		BaseManagerProvider provider = new BaseManagerProvider();
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(provider);

		// Add double-click options.
		viewer.addDoubleClickListener(new ActionDelegateOnDoubleClickListener(
				new RunSelectedReportAction(),
				ReportTemplate.class,
				this
				));

		this.viewer = viewer;
		// The shared manager is the list's input; the same manager gets this view as a change
		// listener below.
		this.viewer.setInput(ReportTemplateManager.getInstance());

		getSite().setSelectionProvider(viewer);

		Composite rightComposite = createRightSide(wrapper, toolkit);

		FormLayoutUtils.createSash(wrapper, viewer.getControl(), rightComposite, 60, false);
		// Applies the toolkit's look to the list and lets it track focus and keyboard events.
		toolkit.adapt(viewer.getControl(), true, true);

		// This is paired with removeChangedListener in dispose; without that, the manager would
		// keep calling changed on a closed view.
		ReportTemplateManager.getInstance().addChangedListener(this);

		hookCopyPasteDelete();
	}

	private Composite createRightSide(Composite wrapper, FormToolkit toolkit) {
		Composite rightSide = new Composite(wrapper, SWT.NONE);
		rightSide.setLayout(new FormLayout());

		Group panel = new Group(rightSide, SWT.SHADOW_NONE);
		panel.setText("Preview");
		panel.setLayout(new FormLayout());
		panel.setLayoutData(FormLayoutUtils.newFillingFormData());

		previewLabel = new Label(panel, SWT.NONE);
		schemasLabel = new Label(panel, SWT.WRAP);

		previewLabel.setText(""); //$NON-NLS-1$

		descriptionLabel = new Text(panel,  SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		descriptionLabel.setEditable(false);

		toolkit.adapt(panel);

		FormLayoutUtils.layoutControlsVertically(new Control[] { previewLabel, schemasLabel, descriptionLabel }, 2);
		FormData fd = FormLayoutUtils.newStandardSizeTopSide(previewLabel);
		// Attaching the bottom at 0% plus 200 puts the preview label's bottom edge 200 pixels
		// below the panel's top.
		fd.bottom = new FormAttachment(0, 200);
		previewLabel.setLayoutData(fd);

		return rightSide;
	}

	/**
	 * Routes the workbench's global delete, copy, paste and rename commands to template actions
	 * bound to this view while it is active.
	 */
	private void hookCopyPasteDelete() {
		getSite().setSelectionProvider(viewer);

		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(),
				ActionUtils.newDelegateAction(
						new ReportTemplateDelete(),
						this));
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(),
				ActionUtils.newDelegateAction(
						new ReportTemplateCopy(),
						this));
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(),
				ActionUtils.newDelegateAction(
						new ReportTemplatePaste(),
						this));
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.RENAME.getId(),
				ActionUtils.newDelegateAction(
						new ReportTemplateRename(),
						this));
	}


	@Override
	public void changed(Member member) {
		// Any change reported by the template manager reloads the whole list from its input.
		viewer.refresh();    
	}

	@Override
	public void dispose() {
		// The listener is removed first, so no refresh reaches the viewer during or after
		// disposal.
		ReportTemplateManager.getInstance().removeChangedListener(this);
		if (previewImage != null) {
			previewImage.dispose();
			previewImage = null;
		}
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		super.dispose();
	}
}

/*
 * Builds the form for a parameter node that takes one dataset: a status line, an instruction line,
 * and links to search for a dataset or create one. build stores the node and the parent builder,
 * creates the widgets once, and then customizeForm fills them in from the node. As an observer of
 * the node, update runs customizeForm again, so the texts follow the node's current value.
 * customizeForm needs buildBasicForm to have run first, because it writes into the form, the
 * labels and the create link that buildBasicForm creates.
 */
package ncsa.analysis.ui.builders;

import java.util.List;
import java.util.Observable;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.eclipse.core.utils.FormUtils;
import ncsa.gis.Dataset;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class SingleDatasetParamNodeBuilder implements IParameterNodeBuilder
{
	@SuppressWarnings({ "unused", "deprecation" })
	private final Logger logger = Logger.getLogger(this.getClass());
	
	private Label statusLabel;
	private Label instructionLabel;
	private Hyperlink searchLink;
	private Hyperlink createLink;
	private ScrolledForm form;
	/**
	 * Set by build. update and customizeForm dereference it, so build must come before any update.
	 */
	private ParameterNode parameterNode;
	private GraphNodeDetailsBuilder parentBuilder;

	@Override
	public void update(Observable o, Object arg)
	{
		customizeForm();
	}

	@Override
	public void build(Composite parent, ParameterNode parameterNode, GraphNodeDetailsBuilder parentBuilder)
	{
		this.parameterNode = parameterNode;
		this.parentBuilder = parentBuilder;
		buildBasicForm(parent);
		customizeForm();
	}
	
	private void buildBasicForm(Composite parent)
	{
		// Each form gets its own toolkit, and the dispose listener below disposes the toolkit
		// together with the form when the container is torn down.
		final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
		form = FormUtils.createGriddedCustomManagedForm(toolkit, parent, 3, 3).getForm();
		form.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		
		// A placeholder title. customizeForm replaces it with the parameter's friendly name right
		// after this method returns.
		form.setText(Messages.getString("ParameterNodeChoicesBuilder.mainSection")); //$NON-NLS-1$
		Composite formBody = form.getBody();
		
        // Main label
        statusLabel = FormUtils.createFillingLabel(toolkit, formBody, Messages.getString("ParameterNodeChoicesBuilder.noneSelected"), SWT.NONE, 3); //$NON-NLS-1$
        instructionLabel = FormUtils.createFillingLabel(toolkit, formBody, Messages.getString("ParameterNodeChoicesBuilder.instructions1"), SWT.NONE, 3); //$NON-NLS-1$
        
        // Search and create links
        searchLink = FormUtils.createHyperlink(toolkit, formBody, Messages.getString("ParameterNodeChoicesBuilder.search"), Activator.getImage("search.gif"), null, 3); //$NON-NLS-1$ //$NON-NLS-2$
        createLink = FormUtils.createHyperlink(toolkit, formBody, Messages.getString("ParameterNodeChoicesBuilder.createNew"), Activator.getImage("cog.png"), null, 3); //$NON-NLS-1$ //$NON-NLS-2$
        // The search listener is created with filtering on, so its dialog is narrowed by the
        // parameter description.
        SearchHyperlinkListener listener = new SearchHyperlinkListener(parameterNode, form.getShell(), instructionLabel, statusLabel, true);
		searchLink.addHyperlinkListener(listener);
		// The create listener gets this builder and the parent builder, so it can work back on
		// this form and the node details.
		CreateSelectionListener cl = new CreateSelectionListener(parameterNode, this, parentBuilder, form.getShell());
        createLink.addHyperlinkListener(cl);
	}
	
	private void customizeForm()
	{
		String friendlyName = parameterNode.getDescription().getFriendlyName();
		form.setText(friendlyName);
		
		// Show/hide create link
		String[] acceptedTypes = parameterNode.getAcceptedTypes();
		// If the accepted types are null, the create link keeps its current visibility. Otherwise
		// it is shown only when at least one registered analysis produces one of those types.
		if (acceptedTypes != null)
		{
			List analyses = AnalysisManager.getInstance().findAnalysesByProducedType(acceptedTypes);
			boolean allowCreation = analyses.size() > 0;
			createLink.setVisible(allowCreation);
		}
		
		Object actualValue = parameterNode.getActualValue(); 
		// Only a Dataset counts as a chosen value. Null or any other type falls through to the
		// "nothing chosen" texts.
		if (actualValue != null && actualValue instanceof Dataset)
		{
			Dataset dataset = (Dataset)actualValue;
			statusLabel.setText(Messages.getString("ParameterNodeChoicesBuilder.currentlyUsing") + dataset.getFriendlyName()); //$NON-NLS-1$
			instructionLabel.setText(Messages.getString("ParameterNodeChoicesBuilder.instructions2") + friendlyName + Messages.getString("ParameterNodeChoicesBuilder.choices1")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			// The status is cleared, so a dataset name from an earlier value does not stay on
			// screen.
			statusLabel.setText(""); //$NON-NLS-1$
			instructionLabel.setText(Messages.getString("ParameterNodeChoicesBuilder.instructions3") + friendlyName + Messages.getString("ParameterNodeChoicesBuilder.instructions4")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}

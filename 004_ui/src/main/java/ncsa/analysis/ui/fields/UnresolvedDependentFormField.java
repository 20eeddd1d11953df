/*
 * Stands in for a parameter that cannot be entered yet, showing a wrapped label that names the
 * parameter it depends on. When that dependency's actual value is a valid AnalysisNode, the field
 * also adds a link that resets the node and runs it through AnalysisManager. The field holds no
 * value and keeps no modify listeners. setDependancyParameterNode must be called before
 * createInputControl; without it, the label shows a placeholder name and no link appears.
 */
package ncsa.analysis.ui.fields;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.exceptions.CompilationException;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.eclipse.core.forms.fields.LabelledFormField;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class UnresolvedDependentFormField extends LabelledFormField {
	private final Logger logger = Logger.getLogger(this.getClass());

	private ParameterNode dependancyNode;

	public UnresolvedDependentFormField(IManagedForm managedForm) {
		super(managedForm);
	}

	public UnresolvedDependentFormField() {
	}

	public void setDependancyParameterNode(ParameterNode dependancyNode) {
		this.dependancyNode = dependancyNode;
	}

	@Override
	public Control createInputControl(Composite parent) {
		String friendlyName = "(unknown - see log)";

		if (this.dependancyNode == null) {
			logger
					.error("Dependancy node must be set in order to use an UnresolvedDependantFormField");
		} else {
			friendlyName = this.dependancyNode.getDescription()
					.getFriendlyName();
		}

		final String LABEL_TEXT = Messages
				.getString("UnresolvedDependantFormField.cannotBeEnteredUntil")
				+ friendlyName
				+ Messages.getString("UnresolvedDependantFormField.isResolved");

		Label label = getToolkit().createLabel(parent, LABEL_TEXT, SWT.WRAP);

		GridData data = new GridData();
		// Without a link, the label spans all but one column; when the link is added below, the
		// label gives one more column up to the link.
		data.horizontalSpan = getMaxColumns() - 1;

		Object actualValue = this.dependancyNode == null ? null
				: this.dependancyNode.getActualValue();

		// instanceof is also false for null, so an unset node or a missing value leaves only the
		// label.
		if (actualValue instanceof AnalysisNode) {

			if (((AnalysisNode) actualValue).isValid()) {
				data.horizontalSpan = getMaxColumns() - 2;

				ImageHyperlink hyperlink = getToolkit()
						.createImageHyperlink(parent, SWT.WRAP);

				hyperlink.setImage(Activator.getImage("lrun_obj.gif")); //$NON-NLS-1$
				hyperlink
						.setText(Messages
								.getString("UnresolvedDependantFormField.resolveNow")); //$NON-NLS-1$

				GridData linkgridData = new GridData(GridData.FILL_HORIZONTAL);
				linkgridData.grabExcessHorizontalSpace = true;
				linkgridData.widthHint = 100;
				linkgridData.horizontalSpan = 1;
				hyperlink.setLayoutData(linkgridData);
				hyperlink.addHyperlinkListener(new MyResolveNowListener());

				// Attach this so it gets enabled/disabled with the containing
				// section
				this.addControl(hyperlink);
			}
		}

		label.setLayoutData(data);
		return label;
	}

	@Override
	public void addModifyListener(ModifyListener listener) {

	}

	@Override
	public Object getCurrentValue() {
		return null;
	}

	@Override
	public void setCurrentValue(Object value) {

	}

	@Override
	public int getNumColumns() {
		return 2;
	}

	private class MyResolveNowListener implements IHyperlinkListener {

		public void linkActivated(HyperlinkEvent e) {
			try {
				// get AnalysisNode
				AnalysisNode analysisNode = (AnalysisNode) UnresolvedDependentFormField.this.dependancyNode
						.getActualValue();
				UseCase useCase = analysisNode.getUseCase();

				// force re-execution
				analysisNode.reset(true);

				// Do the actual run.
				AnalysisManager.getInstance().executeUseCaseSingleAnalysis(
						useCase, analysisNode);

			} catch (CompilationException e1) {
				// A compilation failure is only logged, and nothing is shown in the form.
				logger.error("Failed to execute script", e1);
			}

		}

		public void linkEntered(HyperlinkEvent e) {

		}

		public void linkExited(HyperlinkEvent e) {

		}

	}
}

package ncsa.analysis.ui.widgetbuilders;

import java.util.Collections;
import java.util.List;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.builders.Messages;
import ncsa.analysis.ui.fields.listeners.CreateSelectionAdapter;
import ncsa.analysis.ui.fields.listeners.SearchSelectionAdapter;
import ncsa.analysis.ui.fields.populators.FilteredDatasetPopulator;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.ButtonedComboFormField;
import ncsa.gis.Dataset;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds the field of a parameter that takes a dataset: a combo of the scenario's datasets of
 * the parameter's types (and of the analysis chosen to make it), a button to search the
 * repositories for one and, where an analysis makes such datasets, a button to create one by that
 * analysis. It is the builder used when no registered one fits a parameter.
 */
public class SingleDatasetWidgetBuilder implements IAnalysisParameterWidgetBuilder {

	public BindableFormField buildWidget(ParameterNode node) {
		SingleDatasetField field = new SingleDatasetField(node);
		field.setKey(node.getDescription().getKey());
		field.setLabel(AutoGenUtils.getI18nFriendlyName(node));
		return field;
	}

	/**
	 * The filter that passes the datasets a parameter takes: of its types or, when it names none,
	 * of the types of its format.
	 */
	public static ViewerFilter getFilterForParameter(ParameterDescription description) {
		List<String> types = description.getTypes();
		return new TypeIdFilter(description.getFormat(), types.toArray(new String[types.size()]));
	}

	private static class SingleDatasetField extends ButtonedComboFormField {

		private final ParameterNode node;

		public SingleDatasetField(ParameterNode node) {
			this.node = node;
			setRequired(!node.getDescription().isOptional());
			readOnly = true;
			input = node;
			populator = new FilteredDatasetPopulator(getFilterForParameter(node.getDescription()));
		}

		@Override
		protected void createButtons(final Composite buttonRow) {
			Button search = getToolkit().createButton(buttonRow, "", SWT.PUSH); //$NON-NLS-1$
			search.setImage(Activator.getImage(Activator.KEY_SEARCH));
			search.setToolTipText(Messages.getString("ParameterNodeChoicesBuilder.search")); //$NON-NLS-1$
			search.addSelectionListener(new SearchSelectionAdapter(node.getAnalysisNode().getUseCase().getScenario(),
					node, this, node.getDescription().getFormat(), buttonRow.getShell()) {
				protected void handleDataset(Dataset dataset) {
				}
			});

			List<AnalysisDescription> analyses = AnalysisManager.getInstance().findAnalysesByProducedType(
					node.getAcceptedTypes());
			if (analyses.size() > 0) {
				Button create = getToolkit().createButton(buttonRow, "", SWT.PUSH); //$NON-NLS-1$
				create.setImage(Activator.getImage(Activator.KEY_ANALYSIS));
				create.setToolTipText(Messages.getString("ParameterNodeChoicesBuilder.createNew")); //$NON-NLS-1$
				create.addSelectionListener(new CreateSelectionAdapter(buttonRow.getShell(), node, analyses) {
					protected void handleDescription(AnalysisDescription analysis) {
						// the chosen analysis makes the dataset: it becomes the value, as a node
						if (analysis != null)
							node.setActualValue(analysis);
					}
				});
			}
		}

		@Override
		protected int getNumButtons() {
			return 2;
		}

		/**
		 * An input that takes several datasets gets the chosen one as a list.
		 */
		@Override
		public Object getCurrentValue() {
			Object value = super.getCurrentValue();
			if (value != null && node.isCardinalityMultiple())
				return Collections.singletonList(value);
			return value;
		}

		/**
		 * An empty value leaves the combo without a selection; of a list, the first dataset shows.
		 */
		@Override
		public void setCurrentValue(Object value) {
			if (value instanceof List)
				value = ((List<?>) value).isEmpty() ? null : ((List<?>) value).get(0);
			if (value == null) {
				viewer.setSelection(StructuredSelection.EMPTY);
				return;
			}
			super.setCurrentValue(value);
		}
	}
}

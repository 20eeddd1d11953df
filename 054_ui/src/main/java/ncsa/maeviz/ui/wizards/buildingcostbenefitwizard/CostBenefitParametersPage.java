/*
 * Lets the user name the run and pick a pre-retrofit and a post-retrofit loss dataset, each
 * limited to two dataset types. One listener class is attached to both selections. It marks the
 * page incomplete, with an error, when both picks are equal. It also records the numeric attribute
 * names of the dataset just selected in fields, which the field selection page reads through
 * getFields when it becomes visible. fields stays null until a feature dataset has been picked.
 */
package ncsa.maeviz.ui.wizards.buildingcostbenefitwizard;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.fields.DecoratedInputField;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.utils.ParameterPageUtils;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.AttributeType;

public class CostBenefitParametersPage extends NewBaseParametersPage {

    private final Logger logger = Logger.getLogger(getClass());

    /** List of fields from result dataset. */
    private List<String> fields;
    /**
     * Held as fields so the listener can compare the current values of both inputs, whichever one
     * fired.
     */
    private DecoratedInputField preRetrofitInput;
    private DecoratedInputField postRetrofitInput;

    // error message
    private static String ERROR_MESSAGE =
        Messages.getString("CostBenefitParametersPage.ErrorMessage");

    /**
     * Starts true, so the page counts as complete before any dataset is chosen; only the listener
     * changes it.
     */
    private boolean isPageComplete = true;

    public CostBenefitParametersPage(AbstractUIPlugin plugin, String name, Scenario scenario) {
        super(plugin, name, scenario);
    }

    public CostBenefitParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }

    protected void createFields() {
        /* name for this execution of the analysis. */
        DecoratedInputField resultName =
            ParameterPageUtils.createManualInput(false, "resultName",
                    Messages.getString("CostBenefitParametersPage.ResultNameLbl"), null,
                               null);
        inputGroup.addInputField("resultName", resultName);

        /* select a pre-retrofit result dataset. */
        preRetrofitInput =
            createSingleSelection(false, "lossPre",
                    Messages.getString("CostBenefitParametersPage.PreRetrofitLbl"), new String[] {"ecaBuildingResults", "buildingEconomicLossV4"},
                                  scenario,
                                  null,
                                  new DatasetListener());
        inputGroup.addInputField("lossPre", preRetrofitInput);

        /* select a post-retrofit result dataset */
        postRetrofitInput =
            createSingleSelection(false, "lossPost",
                    Messages.getString("CostBenefitParametersPage.PostRetrofitLbl"), new String[] {"ecaBuildingResults", "buildingEconomicLossV4"},
                                  scenario,
                                  null,
                                  new DatasetListener());
        inputGroup.addInputField("lossPost", postRetrofitInput);

        logger.debug(Messages.getString("CostBenefitParametersPage.2"));
    }

    protected void init() {
        setDescription(Messages.getString("CostBenefitParametersPage.PageDescription"));
        setTitle(Messages.getString("CostBenefitParametersPage.PageTitle"));
    }

    public void createControl(Composite composite) {
        super.createControl(composite);
    }

    // wrappers
    private static DecoratedInputField createSingleSelection(boolean optional,
            String name, String label, String [] types, Scenario scenario,
            IInputValidator validator, ISelectionChangedListener listener) {
        // Builds a single-choice field whose populator keeps only datasets matching the given type
        // ids; the same array also serves as the field's types argument.
        return new SingleSelectionAnalysisParameterInputField(optional, name, label,
                types, scenario,
                new FilteredDatasetPopulator(new TypeIdFilter(types)), validator, listener);
    }

    // Getters and Setters

    /**
	 * @return the fields
	 */
	public List<String> getFields() {
		// Returns the stored list itself; the listener replaces it with a new list, rather than
		// changing it, each time a feature dataset is picked.
		return fields;
	}

    /**
     * Runs the base handling first, then applies isPageComplete to both the completeness and the
     * error message, so this state is the last one set.
     */
    protected void dialogModified() {
        super.dialogModified();
        setPageComplete(isPageComplete);
        if (isPageComplete) {
            setErrorMessage(null);
        } else {
            setErrorMessage(ERROR_MESSAGE);
        }
    }

    /**
     * This listener is triggered when either the pre-retrofit or the
     * post-retrofit dataset changes. This will cause the 'fields'
     * property of this class to change.
     */
    private class DatasetListener implements ISelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection selection =
                (IStructuredSelection) event.getSelection();
            // Empty selections are ignored and leave both fields and completeness unchanged.
            if (selection.isEmpty()) return;

            // if this is not a feature dataset, return
            if (selection.getFirstElement() instanceof String) return;

            // Reads both inputs, so the check covers either side changing; for example, picking
            // dataset A on both sides marks the page incomplete, and then switching post to B
            // makes it complete again.
            Object preVal = preRetrofitInput.getCurrentValue();
            Object postVal = postRetrofitInput.getCurrentValue();
            // While either side is still empty, completeness is left as it was.
            if (preVal != null && postVal != null) {
                boolean valsEqual = preVal.equals(postVal);
                isPageComplete = !valsEqual;
                dialogModified();
            }

            // Any selection that is not a String is cast to FeatureDataset at this point.
            FeatureDataset featureData = (FeatureDataset) selection.getFirstElement();
            AttributeType [] attTypes = featureData.getSchema().getAttributeTypes();
            // The list holds only the fields of the dataset that fired this event, so after
            // picking pre and then post it holds the post dataset's numeric fields.
            fields = new LinkedList<String>();
            // filter which fields we show, only show numeric ranges.
            for (int i = 0; i < attTypes.length; i++) {
                // Keeps only the boxed Integer, Long, Double, Short and Float types; a schema of
                // (name String, loss Double, count Integer) yields [loss, count].
                Class c = attTypes[i].getType();
                String att = attTypes[i].getName();
                if(  c.equals(Integer.class)
                     ||
                     c.equals(Long.class)
                     ||
                     c.equals(Double.class)
                     ||
                     c.equals(Short.class)
                     ||
                     c.equals(Float.class)){
                    fields.add(att);
                }
            }
        }
    }
}

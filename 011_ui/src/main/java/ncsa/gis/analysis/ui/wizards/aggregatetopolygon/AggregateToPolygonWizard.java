/*
 * Two-page wizard that collects aggregate-to-polygon settings: a parameters page followed by a
 * field-selection page. On finish their parameter lists are merged into one Recipe tagged with the
 * AggregateToPolygon analysis id.
 */
package ncsa.gis.analysis.ui.wizards.aggregatetopolygon;

import java.util.List;

import ncsa.gis.analysis.analyses.AggregateToPolygon;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.apache.log4j.Logger;

public class AggregateToPolygonWizard extends AnalysisWizard {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Name the second page is registered under; NewParametersPage looks that page up by this name,
     * so both uses must match.
     */
    public static final String FIELD_SELECTION_PAGE = "FieldSelectionPage";

    private BaseParametersPage page1;
    private BaseParametersPage page2;

    @Override
    public void addPages() {
        page1 = new NewParametersPage(Activator.getDefault(), 
                "parameters", scenario);
        page2 = new NewFieldSelectionPage(Activator.getDefault(), FIELD_SELECTION_PAGE, scenario);

        addPage(page1);
        addPage(page2);
    }

    @Override
    public boolean performFinish() {
        // Page one's parameters come first, then page two's are appended to the list page one
        // returned.
        List parameters = page1.getParameters();
        parameters.addAll(page2.getParameters());

        Recipe recipe = new Recipe();
        recipe.setParameters(parameters);
        recipe.setAnalysisId(AggregateToPolygon.ID);

        setRecipe(recipe);

        return true;
    }
}

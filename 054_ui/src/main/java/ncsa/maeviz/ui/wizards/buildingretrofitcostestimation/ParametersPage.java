/*
 * Collects the datasets and the result name that the retrofit cost analysis needs. createControl
 * builds the form and stores five combo viewers in fields. createParameters later reads those
 * viewers, so it can only give useful values after createControl has run. Each viewer becomes a
 * DatasetParameter through the inherited helper, and the typed result name becomes an
 * AttributeParameter; all six go into the list in a fixed order.
 */
package ncsa.maeviz.ui.wizards.buildingretrofitcostestimation;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage {
    /**
     * Each viewer field is assigned in createControl and stays null until then.
     */
    private ComboViewer buildingViewer;
    private ComboViewer buildingRetrofitCostDataViewer;
    private ComboViewer discountRateMappingViewer;
    private ComboViewer fragilityViewer;
    private ComboViewer fragilityMappingViewer;

    public ParametersPage(AbstractUIPlugin plugin, String title, Scenario scenario) {
        super(plugin, title, scenario);
    }
    
    public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }

    protected void createParameters() {
        // The building parameter is keyed "buildingv4", although the combo built in createControl
        // also lists "buildingDamagev4" datasets.
        DatasetParameter buildings = createDatasetParameter(buildingViewer, "buildingv4");
        DatasetParameter retrofitCostData = createDatasetParameter(buildingRetrofitCostDataViewer, "buildingRetrofitCostData");
        DatasetParameter discountRateMapping = createDatasetParameter(discountRateMappingViewer, "discountRateMapping");
        DatasetParameter fragilities = createDatasetParameter(fragilityViewer, "fragilities");
        DatasetParameter fragilityMapping = createDatasetParameter(fragilityMappingViewer, "fragility-mapping");
        // getValue reads what the history combo holds under "resultName", the same key used with
        // registerHistoryCombo in createControl, so the two strings must match.
        AttributeParameter resultName = new AttributeParameter(getValue("resultName"));
        resultName.setName("resultName");
        
        // A new list replaces the old one on every call, so running createParameters twice does
        // not duplicate entries.
        parameters = new LinkedList<>();
        parameters.add(buildings);
        parameters.add(retrofitCostData);
        parameters.add(discountRateMapping);
        parameters.add(fragilities);
        parameters.add(fragilityMapping);
        parameters.add(resultName);
    }

    protected void init() {
        setDescription("Set the parameters...");
        setTitle("Building Retrofit Cost Estimation");
    }

    public void createControl(Composite parent) {
        Composite control = EclipseUtils.createFormishContainer(parent);
        registerHistoryCombo(control, "resultName", "Result name");
        // The string array lets this one combo show datasets of either type id.
        buildingViewer = createFilteredDatasetCombo(control, "Building Dataset (v4)", null, new String[]{"buildingv4", "buildingDamagev4"}, SWT.NONE);
        buildingRetrofitCostDataViewer = createRepositoryFilteredDatasetCombo(control, "Building Retrofit Cost Table", null, "buildingRetrofitCostData", SWT.NONE, false);
        // This combo is built with the plain filtered helper and a trailing true. The three combos
        // that use the repository helper pass false.
        discountRateMappingViewer = createFilteredDatasetCombo(control, "Discount Rate Mapping", null, "buildingDiscountRateMapping", SWT.NONE, true);
        fragilityViewer = createRepositoryFilteredDatasetCombo(control, "Fragility", null, "buildingFragilities", SWT.NONE, false);
        fragilityMappingViewer = createRepositoryFilteredDatasetCombo(control, "Fragility Mapping", null, "buildingFragilityMapping", SWT.NONE, false);
        
        // JFace needs the page control set here; without it the wizard has nothing to show for
        // this page.
        setControl(control);
    }
    
}

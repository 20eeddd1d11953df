/*
 * Collects the inputs for the bridge retrofit cost estimation run. createControl builds three
 * controls: a result-name history combo, a bridge dataset combo limited to the bridge and
 * bridgeDamage types, and a repository combo for the cost table. createParameters later turns the
 * two viewers' selections and the result name into the parameter list. createControl has to run
 * before createParameters, because createParameters reads the two viewer fields that createControl
 * assigns.
 */
package ncsa.maeviz.ui.wizards.bridgeretrofitcostestimation;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPageBridgeCostEstimation extends BaseParametersPage {

    private static final String PARAM_BRIDGERETROFITCOSTDATA = "bridgeRetrofitCostData";

    private static final String PARAM_BRIDGE = "bridge";

   /**
    * Public because the wizard returns this same id from its own getHelpContextId.
    */
   public static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.bridge_cost_estimation";

   private ComboViewer bridgeViewer;

   private ComboViewer bridgeRetrofitCostDataViewer;

    public ParametersPageBridgeCostEstimation(AbstractUIPlugin plugin, String name,
            Scenario scenario) {
        super(plugin, name, scenario);
    }

    public ParametersPageBridgeCostEstimation(AbstractUIPlugin plugin,
            Scenario scenario) {
        super(plugin, scenario);
    }

    @Override
    public String getHelpContextId() {
        return HELP_CONTEXT_ID;
    }

    @Override
    protected void createParameters() {
        //parameters for basic analysis.
        DatasetParameter bridge = createDatasetParameter(bridgeViewer, PARAM_BRIDGE);
        DatasetParameter bridgeRetrofitCostData = createDatasetParameter(bridgeRetrofitCostDataViewer, PARAM_BRIDGERETROFITCOSTDATA);
        // Reads the value stored under "resultName", the key the history combo registers in
        // createControl, so the two strings must match.
        AttributeParameter resultName = new AttributeParameter(getValue("resultName"));
        resultName.setName("resultName");

        // A new list is built on every call, so stale parameters never linger; the order is
        // bridge, cost data, then result name.
        parameters = new LinkedList<>();
        parameters.add(bridge);
        parameters.add(bridgeRetrofitCostData);
        parameters.add(resultName);
    }

    @Override
    protected void init() {
        setDescription(Messages.getString("ParametersPageBridgeCostEstimation.desc"));
        setTitle(Messages.getString("ParametersPageBridgeCostEstimation.title"));
    }

    public void createControl(Composite promptComp) {
        Composite outerContainer = EclipseUtils
                .createFormishContainer(promptComp);
        /* name for this execution of the analysis. */
        registerHistoryCombo(outerContainer, "resultName", Messages.getString("ParametersPageBridgeCostEstimation.resultName"));

        // The trailing 0 and null arguments are passed to the base helper as they stand; only the
        // type ids "bridge" and "bridgeDamage" decide which datasets are listed.
        bridgeViewer = createFilteredDatasetCombo(outerContainer,
        		Messages.getString("ParametersPageBridgeCostEstimation.bridgeDatasetLabel"), null,
                new String [] {"bridge", "bridgeDamage"}, 0);
        bridgeRetrofitCostDataViewer = createRepositoryFilteredDatasetCombo(outerContainer,
                Messages.getString("ParametersPageBridgeCostEstimation.costTableLabel"), null, "bridgeRetrofitCostData", 0, false);
        // Registers the container as this page's control, which is what the wizard displays.
        setControl(outerContainer);
    }
}

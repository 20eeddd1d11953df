/*
 * Declares the input fields for the fiscal impact analysis. Each field gets a key, a label from
 * Messages and sometimes a default value, and is then added to the inherited inputGroup under that
 * key. createFields builds them through two factory helpers: manual fields take typed text, and
 * single-selection fields offer datasets drawn from the scenario and limited by type id.
 * getHelpContextId gives the help context for the page.
 */
package ncsa.maeviz.ui.wizards.fiscalimpactwizard;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FiscalImpactParametersPage extends NewBaseParametersPage {

	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.fiscal_impact";
	
	public FiscalImpactParametersPage(AbstractUIPlugin plugin, String pageName,	Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	public FiscalImpactParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	/**
	 * Each key becomes the analysis parameter name. Only the tax rate map is created as optional.
	 */
	protected void createFields() {
		// The result name is required and has no default, so the helper skips setting an initial
		// value.
		createManualInputField(false, "resultName", Messages.getString("FiscalImpactParametersPage.ResultNameLbl"), null);
		
		String[] buildingEconomicLossTypes = { "buildingEconomicLossV4" };
		// The same type array feeds both setTypes and the TypeIdFilter in the populator, so both
		// limit choices to "buildingEconomicLossV4".
		createSingleInputField(false, "directeconomicdamage", Messages.getString("FiscalImpactParametersPage.DirectEconomicDmgLbl"), buildingEconomicLossTypes, scenario, new FilteredDatasetPopulator(new TypeIdFilter(buildingEconomicLossTypes)));
		
		// The tax rate defaults to the text "8.0". The manual field holds it as a string, not a
		// number.
		createManualInputField(false, "taxrate", Messages.getString("FiscalImpactParametersPage.TaxRateLbl"), "8.0");
		
		String[] propertyTaxPolygonTypes = { "propertyTaxPolygon" };
		// The first argument is true here, which makes the tax rate polygon map the only optional
		// field.
		createSingleInputField(true, "taxratepolygon", Messages.getString("FiscalImpactParametersPage.TaxRateMapLbl"), propertyTaxPolygonTypes, scenario, new FilteredDatasetPopulator(new TypeIdFilter(propertyTaxPolygonTypes)));

		// The minimum direct economic damage percent defaults to the text "0.0".
		createManualInputField(false, "mindedpercent", Messages.getString("FiscalImpactParametersPage.SelectMinimumDEDLbl"), "0.0");
	}
	
	@Override
	public void createControl(Composite arg0) {
		// Adds nothing to the inherited control creation.
		super.createControl(arg0);
	}
	
    protected void init() {
        setDescription(Messages.getString("FiscalImpactParametersPage.PageDescription"));
        setTitle(Messages.getString("FiscalImpactParametersPage.PageTitle"));
    }

	/**
	 * A null initialValue skips setInitalValue, so the field keeps whatever it starts with. The
	 * key names the field and is also its key in inputGroup. The field is returned so callers can
	 * adjust it further.
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(boolean optional, String key, String label, String initialValue) {
		ManualInputAnalysisParameterInputField mif = new ManualInputAnalysisParameterInputField(optional);
        mif.setKey(key);
        mif.setLabel(label);
        if (initialValue != null) mif.setInitalValue(initialValue);
        inputGroup.addInputField(key, mif);
        return mif;
	}
	
	/**
	 * input is the object the field draws its choices from; createFields passes the scenario. A
	 * null typeIds skips setTypes, but the populator is always set.
	 */
	public SingleSelectionAnalysisParameterInputField createSingleInputField(boolean optional, String key, String label, String[] typeIds, Object input, BaseAnalysisParameterPopulator populator) {
		SingleSelectionAnalysisParameterInputField sif = new SingleSelectionAnalysisParameterInputField(optional);
        sif.setKey(key);
        sif.setLabel(label);
        sif.setInput(input);
        if (typeIds != null) sif.setTypes(typeIds);
        sif.setParameterPopulator(populator);
        inputGroup.addInputField(key, sif);
        return sif;
	}
	
}

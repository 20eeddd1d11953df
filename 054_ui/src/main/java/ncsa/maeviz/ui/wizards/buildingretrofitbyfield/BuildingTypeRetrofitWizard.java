package ncsa.maeviz.ui.wizards.buildingretrofitbyfield;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.StringMapParameter;
import ncsa.gis.ui.filters.TypeIdFilter;
import ncsa.maeviz.analyses.BuildingTypeRetrofitAnalysis;
import ncsa.maeviz.ui.osgi.Activator;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitRowObject;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitSelectionPage;

/**
 * The wizard of the building retrofit by type: the by-field wizard's pages, whose retrofit choices
 * are keyed by each row's value of the field, for BuildingTypeRetrofitAnalysis.
 */
public class BuildingTypeRetrofitWizard extends BuildingRetrofitCostByFieldWizard {

	private final TypeRetrofitTable table = new TypeRetrofitTable();

	@Override
	public void addPages() {
		NewParametersPage page = new NewParametersPage(Activator.getDefault(), "parameters", scenario) {
			@Override
			protected void createFields() {
				super.createFields();
				// The analysis reads the liquefaction as a liquefaction potential raster.
				String[] types = new String[] { "liquefactionRaster" };
				SingleSelectionAnalysisParameterInputField liquefaction = (SingleSelectionAnalysisParameterInputField) inputGroup
						.getInputField("liquefaction");
				liquefaction.setTypes(types);
				liquefaction.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(types)));
			}
		};
		parametersPages.add(page);
		addPage(page);

		RetrofitSelectionPage selectionPage = new RetrofitSelectionPage(Activator.getDefault(), "selection", scenario, table);
		parametersPages.add(selectionPage);
		addPage(selectionPage);
	}

	@Override
	public boolean performFinish() {
		super.performFinish();
		// The analysis reads a liquefaction parameter even when none is chosen; a chosen one comes
		// later in the list and takes its place.
		AttributeParameter liquefaction = new AttributeParameter();
		liquefaction.setName("liquefaction");
		recipe.getParameters().add(0, liquefaction);
		AttributeParameter fieldName = new AttributeParameter(table.getIndexFieldName());
		fieldName.setName("fieldname");
		recipe.addParameter(fieldName);
		recipe.setAnalysisId(BuildingTypeRetrofitAnalysis.ID);
		return true;
	}

	/**
	 * The by-field table whose fragility keys are keyed by the rows' values of the field.
	 */
	private static class TypeRetrofitTable extends BuildingRetrofitByFieldTable {

		public TypeRetrofitTable() {
			super(false);
		}

		public String getIndexFieldName() {
			return indexFieldNames[0];
		}

		@Override
		public AnalysisParameter getAnalysisParameter() {
			// Every row's value has a key, the non-retrofit one where no retrofit is chosen: the
			// task finds no fragility for a value the map leaves out.
			Map<String, String> keys = new HashMap<String, String>();
			for (RetrofitRowObject row : rows)
				keys.put(row.hiddenIds[0], keyMap.get(row.selectedKey)[1]);
			StringMapParameter parameter = new StringMapParameter(keys);
			parameter.setName("buildingfragilitykeymap");
			return parameter;
		}
	}
}

/*
 * Collects the inputs for occupancy mapping: one building dataset, one occupancy-mapping dataset
 * and two remembered on/off options. createControl builds the two dataset combos and the two
 * history buttons. createParameters later reads the first selected element of each combo and the
 * stored option values into an ordered list of four named parameters. createControl must run
 * before createParameters, because the viewer fields are only assigned there.
 */
package ncsa.maeviz.ui.wizards.occupancymap;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage {

  public ParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
    super(plugin, pageName, scenario);
  }

  public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
    super(plugin, scenario);
  }

  @Override
  protected void createParameters() {

    // Only the first element of each combo's selection is used; the building combo is the one
    // built in createControl with the building type ids.
    FeatureDataset d = (FeatureDataset)((IStructuredSelection)buildingViewer.getSelection()).getFirstElement();

    MappingDataset m = (MappingDataset)((IStructuredSelection)occMappingViewer.getSelection()).getFirstElement();

    DatasetParameter pFeatures = new DatasetParameter(d, d.getDataId(), d.getTypeId());
    pFeatures.setName("features");

    DatasetParameter pMap = new DatasetParameter(m, m.getDataId(), m.getTypeId());
    pMap.setName("occ-mapping");

    // getValue reads the value stored for the history button registered under the same key in
    // createControl. Boolean.valueOf maps "true" in any case to true and any other text, including
    // null, to false.
    AttributeParameter pIncFound = new AttributeParameter(Boolean.valueOf(getValue("KEY_INCLUDE_FOUND")));
    pIncFound.setName("include-found");

    AttributeParameter pIncNull = new AttributeParameter(Boolean.valueOf(getValue("KEY_INCLUDE_NULL")));
    pIncNull.setName("include-null");

    // Each call replaces the list rather than appending to it, so repeated calls still give
    // exactly four entries, in the order features, occ-mapping, include-found, include-null.
    parameters = new LinkedList();
    parameters.add(pFeatures);
    parameters.add(pMap);
    parameters.add(pIncFound);
    parameters.add(pIncNull);
  }

  protected void init() {
    setDescription(Messages.getString("ParametersPage.PageDescription"));
    setTitle(Messages.getString("ParametersPage.PageTitle"));
  }

  protected void dialogModified() {
  }

  private ComboViewer buildingViewer;

  private ComboViewer occMappingViewer;

  public void createControl(Composite parent) {

    Composite container = EclipseUtils.createFormishContainer(parent);

    // The string arrays list the dataset type ids used to filter each combo.
    buildingViewer = createFilteredDatasetCombo(container, Messages.getString("ParametersPage.BuildingSelectionLabel"), null, new String[] { "building", "buildingv4" }, 0, false);
    occMappingViewer = createFilteredDatasetCombo(container, Messages.getString("ParametersPage.OccupancyMappingLabel"), null, new String[] { "mapping", "buildingOccupancyMapping" }, 0, false);

    // The key strings given here must match the ones createParameters passes to getValue, or the
    // option values are not found.
    registerHistoryButton(container, "KEY_INCLUDE_FOUND", Messages.getString("ParametersPage.IncludeFoundLabel"), true);

    registerHistoryButton(container, "KEY_INCLUDE_NULL", Messages.getString("ParametersPage.IncludeNotFoundLabel"), false);

    setControl(container);
  }

  public FeatureDataset getSelectedBuildingDataset() {
    // Resolves the building combo's current selection through the base page's helper.
    return (FeatureDataset)getResolvedDatasetFromComboViewer(buildingViewer, "buildings");
  }

}

/*
 * Gathers a building dataset, a fragility set, a fragility mapping and two flags for the fragility
 * mapping analysis. createControl builds three combo viewers and two history buttons.
 * createParameters takes the first selected element of each viewer and wraps it as a
 * DatasetParameter with its data id and type id. It also turns the two button values into Boolean
 * attributes. So createControl must run first, and every combo needs a selection.
 */
package ncsa.maeviz.ui.wizards.fragilitymap;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.datasets.FragilityDataset;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage {
    private ComboViewer buildingViewer;
    private ComboViewer fragilityViewer;
    private ComboViewer fragilityMappingViewer;
    
    public ParametersPage(AbstractUIPlugin plugin, String title, Scenario scenario) {
        super(plugin, title, scenario);
    }
    
    public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }

    protected void createParameters() {
        // Each first element is cast straight to the expected dataset class. An empty selection
        // gives null, and the getDataId call below then throws, so each combo must hold a
        // selection.
        FeatureDataset buildings = (FeatureDataset)((IStructuredSelection)buildingViewer.getSelection()).getFirstElement();
        FragilityDataset fragilities = (FragilityDataset)((IStructuredSelection)fragilityViewer.getSelection()).getFirstElement();
        MappingDataset fragilityMapping = (MappingDataset)((IStructuredSelection)fragilityMappingViewer.getSelection()).getFirstElement();
        DatasetParameter b = new DatasetParameter(buildings, buildings.getDataId(), buildings.getTypeId());
        b.setName("features");
        DatasetParameter f = new DatasetParameter(fragilities, fragilities.getDataId(), fragilities.getTypeId());
        f.setName("fragilities");
        DatasetParameter m = new DatasetParameter(fragilityMapping, fragilityMapping.getDataId(), fragilityMapping.getTypeId());
        m.setName("fragility-mapping");
        // Boolean.valueOf gives true only for "true", ignoring case. Any other text, and null,
        // gives false. For example, "TRUE" becomes true and "yes" becomes false.
        AttributeParameter ifo = new AttributeParameter(Boolean.valueOf(getValue("KEY_INCLUDE_FOUND")));
        ifo.setName("include-found");
        AttributeParameter ino = new AttributeParameter(Boolean.valueOf(getValue("KEY_INCLUDE_NULL")));
        ino.setName("include-null");
        
        // A fresh list replaces the previous one, so repeated calls never stack parameters.
        parameters = new LinkedList<>();
        parameters.add(b);
        parameters.add(f);
        parameters.add(m);
        parameters.add(ifo);
        parameters.add(ino);
    }
    
    protected void init() {
        setDescription("Set the parameters...");
        setTitle("Fragility Map Analysis");
    }

    public void createControl(Composite parent) {
        Composite control = EclipseUtils.createFormishContainer(parent);
        // The combo accepts datasets of either the "building" or the "buildingv4" type id.
        buildingViewer = createFilteredDatasetCombo(control, "Buildings", null, new String[]{"building", "buildingv4"}, SWT.NONE, false);
        fragilityViewer = createFilteredDatasetCombo(control, "Fragility", null, "buildingFragilities", SWT.NONE, false);
        fragilityMappingViewer = createFilteredDatasetCombo(control, "Fragility Mapping", null, "mapping", SWT.NONE, false);
        // "Include Found?" starts checked and "Include Not Found?" starts unchecked. Their keys
        // match the getValue calls in createParameters.
        registerHistoryButton(control, "KEY_INCLUDE_FOUND", "Include Found?", true);
        registerHistoryButton(control, "KEY_INCLUDE_NULL", "Include Not Found?", false);
        setControl(control);
    }
    
    /**
     * Resolution goes through the inherited helper with the type id "building".
     */
    public FeatureDataset getSelectedBuildingDataset() {
        return (FeatureDataset)getResolvedDatasetFromComboViewer(buildingViewer, "building");
    }
    
    public FragilityDataset getSelectedFragilityDataset() {
        IStructuredSelection s = (IStructuredSelection)fragilityViewer.getSelection();
        // Returns null when the first element is not a FragilityDataset, and also when nothing is
        // selected, since instanceof is false for null.
        if (s.getFirstElement() instanceof FragilityDataset) return (FragilityDataset)s.getFirstElement();
        else return null;
    }
    
    /**
     * With an empty body, changes to this page's inputs run no extra handling here.
     */
    @Override
    protected void dialogModified() {
	}

}

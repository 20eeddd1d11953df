/*
 * Lists the scenario's datasets that fit one filter mode for a selection control, optionally
 * preceded by a NullDataset entry; the viewer's input element is ignored and the scenario is
 * re-read on each call. Mode 0 matches schema ids derived from the type names, mode 1 matches
 * geometry types, mode 2 keeps tabular datasets, and any other mode matches nothing. When nothing
 * is collected, a single placeholder string takes the place of the datasets.
 */
package ncsa.gis.ui.providers;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.NullDataset;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.SchemaUtils;

public class FilteredDatasetContentProvider extends StructuredContentAdapter {

    private final Scenario scenario;
    private final int filterType;
    private final String[] types;
    /**
     * When true, a NullDataset row is offered first, so the user can choose no dataset.
     */
    private final boolean optional;

    public static final String NO_DATASETS_FOUND = Messages.getString("FilteredDatasetContentProvider.noDatasetsFound"); //$NON-NLS-1$
    private String[] schemas;

    public FilteredDatasetContentProvider(Scenario scenario, String[] types, int filterType) {
        this(scenario, types, filterType, false);
    }

    /**
     * FilteredDatasetContentProvider provides the content for various control types Each instance of this provider
     * returns datasets which are filtered according to the parameters
     *
     * @param scenario
     * @param types
     * @param filterType
     * @param optional
     */
    public FilteredDatasetContentProvider(Scenario scenario, String[] types, int filterType, boolean optional) {
        this.scenario = scenario;
        this.types = types;
        this.filterType = filterType;
        this.optional = optional;
    }

    @Override
    public Object[] getElements(Object inputElement) {

        List<Object> result = new LinkedList<Object>();

        if (optional) {
            result.add(new NullDataset());
        }

        switch (this.filterType) {

        // by type id
        case 0: {

            // Type names are mapped to schema ids before filtering; this array is rebuilt on every
            // call.
            schemas = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                schemas[i] = SchemaUtils.getIdForType(types[i]);
            }

            result.addAll(DatasetUtils.filterByTypeId(schemas, scenario.getDatasets()));
            break;
        }

        // by geometry type
        case 1: {

            // VECTOR or RASTER type
            result.addAll(DatasetUtils.filterByGeometryType(types, scenario.getDatasets()));
            break;
        }

        // tabular datasets only
        case 2: {

            // The double cast through the raw List lets the scenario's list be read as Datasets
            // without copying it.
            List<Dataset> alldatasets = (List<Dataset>) (List) scenario.getDatasets();

            for (Dataset dataSet : alldatasets) {
                if (dataSet instanceof ITabular) {
                    result.add(dataSet);
                }
            }
            break;
        }

        default:
            break;
        }

        // With optional set, the NullDataset keeps the list non-empty, so the placeholder only
        // appears for non-optional providers.
        if (result.size() == 0) {
            return new String[] { NO_DATASETS_FOUND };
        }

        return result.toArray();
    }
}

package ncsa.gis.ui.providers;

import ncsa.gis.Dataset;

/**
 * The name is fixed at construction, but the dataset array can be replaced.
 */
public class MapNode {
    // The visual name
    private final String name;
    // Refers to the datasets stored in the map
    private Dataset[] datasets;

    public MapNode(String name, Dataset[] datasets) {
        this.name = name;
        this.datasets = datasets;
    }

    /**
     * Set the datasets to viewed within a map
     *
     * @param datasets
     */
    public void setDatasets(Dataset[] datasets) {
        // The array is stored and returned as it is, not copied, so later changes to it show
        // through the node.
        this.datasets = datasets;
    }

    /**
     * @return the datasets related to this node (specifically the map)
     */
    public Dataset[] getDatasets() {
        return datasets;
    }

    /**
     * @return the 'map' name
     */
    public String getName() {
        return name;
    }
}

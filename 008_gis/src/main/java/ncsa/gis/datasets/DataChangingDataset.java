package ncsa.gis.datasets;

import ncsa.gis.Dataset;
import ncsa.gis.types.DatasetDataChangedListener;

/**
 * A dataset whose underlying data can change. This interface gives some
 * listeners to be notified of such changes.
 *
 */
public interface DataChangingDataset extends Dataset {

    /**
     * Used to announce changes to the underlying data, such as a new active collection layer.
     */
    public void addUnderlyingDataChangedListener(DatasetDataChangedListener listener);

    public void removeUnderlyingDataChangedListener(DatasetDataChangedListener listener);

}

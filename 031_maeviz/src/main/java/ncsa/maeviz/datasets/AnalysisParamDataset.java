/*
 * Adds no members and marks a dataset type as distinct from plain Dataset.
 */
package ncsa.maeviz.datasets;

import ncsa.gis.Dataset;

public interface AnalysisParamDataset extends Dataset {
}

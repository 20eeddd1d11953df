/*
 * Maps a dataset or a data format name to a dataset factory. A dataset is resolved through its
 * schema descriptor to a format, and the format is resolved through the
 * "ncsa.gis.datasetFactories" extension point.
 */
package ncsa.gis.util;

import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.factories.DatasetFactory;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

public class FactoryUtils {

    private static final Logger logger = Logger.getLogger(FactoryUtils.class);

    public static DatasetFactory getFactoryForDataFormat(String dataFormat) throws UnknownExtensionException {
        // A fresh instance is created on every call, keyed by the format string.
        return (DatasetFactory) BaseDescriptorHelper.createNew(dataFormat, "ncsa.gis.datasetFactories");
    }

    /**
     * Returns null when no schema matches the type id or when building the schema fails. An
     * unknown format still throws.
     */
    public static DatasetFactory getFactoryForDataset(Dataset ds) throws UnknownExtensionException {
        try {
            SchemaDescriptor sd = SchemaProvider.getSchemaDescriptor(ds.getTypeId());
            if (sd == null) {
                return null;
            } else {
                return getFactoryForDataFormat(sd.getFormat());
            }
        } catch (SchemaCreationException ex) {
            // The failure is only logged and becomes a null result.
            logger.error(ex);
            return null;
        }

    }
}

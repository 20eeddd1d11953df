/*
 * Lists dataset properties from every registered repository for a selection control, ignoring the
 * viewer's input. Only filter mode 0 collects anything: each type name is resolved to a schema id,
 * and each repository is asked for its datasets of that type. Every other mode, and a mode 0
 * search with no hits, returns a single localized placeholder string instead.
 */
package ncsa.gis.ui.providers;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.util.SchemaUtils;

import org.apache.log4j.Logger;

public class FilteredRepositoryGlobalContentProvider extends StructuredContentAdapter {

    private final Logger logger = Logger.getLogger(this.getClass());

    private final int filterType;
    private final String[] types;
    private String[] schemas;

    public FilteredRepositoryGlobalContentProvider(String[] types, int filterType, boolean optional) {
        this.types = types;
        this.filterType = filterType;
    }

    @Override
    public Object[] getElements(Object inputElement) {

        RepositoryManager manager = RepositoryManager.getInstance();

        switch (filterType) {

        // by type id
        case 0:

            // get type names
            schemas = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                schemas[i] = SchemaUtils.getIdForType(types[i]);
            }

            // get all repository descriptions,
            Collection<Repository> allrepositories = manager.getRepositories();

            List<DatasetProperties> someDatasetProperties = new LinkedList<DatasetProperties>();

            // for each repository, get name matching the types
            for (Repository repository : allrepositories) {
                for (int i = 0; i < types.length; i++) {
                    String ident = types[i];

                    // The first schema descriptor registered for the type supplies the id; when
                    // there is none, the type name itself is used as the id.
                    SchemaDescriptor[] descr = SchemaProvider.getSchemaDescriptorsByType(ident);
                    if (descr.length > 0) {
                        ident = descr[0].getId();
                    }
                    // Results are appended repository by repository and type by type, with no
                    // de-duplication.
                    someDatasetProperties.addAll(repository.listDatasetPropertiesForType(ident));
                }
            }

            if (someDatasetProperties.size() > 0) {
                return someDatasetProperties.toArray();
            }
            break;

        // by geometry type
        case 1:

            logger.error("-----FilteredDatasetGlobalContentProvider with geometry type filter--Not implemented yet-----");
            break;

        default:
            break;
        }

        // Every path that collected nothing ends here, so the viewer gets at least one row.
        return new String[] { Messages.getString("FilteredRepositoryGlobalContentProvider.noDatasetsFound") }; //$NON-NLS-1$
    }

}

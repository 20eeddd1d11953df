/*
 * Migrates a repository in two steps: a properties migration, then a datasets migration. Both
 * steps are built from the same source repository and destination location, which the setters
 * store. Those values must be set before execute runs, or both migrators are given null.
 */
package ncsa.gis.repositoryconverter.tasks;

import ncsa.gis.exceptions.TaskException;
import ncsa.gis.repositoryconverter.migrators.DatasetsMigrator;
import ncsa.gis.repositoryconverter.migrators.PropertiesMigrator;
import ncsa.gis.types.Task;

import org.eclipse.core.runtime.IProgressMonitor;

public class MigrateRepositoryTask implements Task {
	private String sourceRepository;

	private String destinationLocation;

	public void execute(IProgressMonitor monitor) throws TaskException {
		PropertiesMigrator propertiesConverter = new PropertiesMigrator(
				sourceRepository, destinationLocation);
		propertiesConverter.migrate();

		// The datasets migrator is created and run only after the properties migration has
		// returned.
		DatasetsMigrator datasetsConverter = new DatasetsMigrator(
				sourceRepository, destinationLocation);
		datasetsConverter.migrate();

	}

	public String getSourceRepository() {
		return sourceRepository;
	}

	public void setSourceRepository(String repository) {
		this.sourceRepository = repository;
	}

	public String getDestinationLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(String repository) {
		this.destinationLocation = repository;
	}
}

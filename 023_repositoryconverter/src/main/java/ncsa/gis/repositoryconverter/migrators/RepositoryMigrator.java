/*
 * Base for the migrators. It holds the source and destination repository paths given at
 * construction. Subclasses implement migrate and create output directories with ensureExists.
 */
package ncsa.gis.repositoryconverter.migrators;

import java.io.File;

public abstract class RepositoryMigrator
{
	protected String source;
	protected String destination;

	public RepositoryMigrator(String source, String destination)
	{
		this.source = source;
		this.destination = destination;
	}

	public abstract void migrate();

	/**
	 * Make sure directory exists.
	 */
	protected void ensureExists(String pathname)
	{
		File path = new File(pathname);
		// mkdirs also creates missing parents and does nothing for an existing directory.
		path.mkdirs();
	}

}

/*
 * Rewrites a repository's UTF-16 properties files into destination/properties, prefixing each file
 * name with "m". When source equals destination, the old directory is first renamed to
 * propertiesOld and repairMode is set. Each line has location and url paths repointed at
 * destination/datasets/m<id>, and the desription text prefixed with "m". Together these match the
 * new dataset names produced by the datasets migrator.
 */
package ncsa.gis.repositoryconverter.migrators;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class PropertiesMigrator extends RepositoryMigrator
{
	/**
	 * When true, a url is rewritten if it begins with "file", instead of only when it begins with
	 * the old repository root.
	 */
	boolean repairMode = false;
	private final Logger logger = Logger.getLogger(getClass());

	public PropertiesMigrator(String source, String destination)
	{
		super(source,destination);
	}

	@Override
	public void migrate()
	{
		String properties = source + "/properties/";
		if(destination.equals(source))
		{
			String propertiesBackup = properties.replaceAll("/properties/", "/propertiesOld/");
			File propertiesFile = new File(propertiesBackup);
			boolean success = new File(properties).renameTo(propertiesFile);
			// The trailing slash is added back because list entries are appended to this path
			// directly.
			properties = propertiesFile.getAbsolutePath() + "/";
			repairMode = true;
			if(!success)
			{
				logger.error("could not backup old properties directory to " + properties);
				return;
			}
		}
		ensureExists(destination + "/properties");

		String[] propertiesNames = new File(properties).list();
		if(propertiesNames == null)
		{
			logger.error("could not read properties directory " + properties);
			return;
		}
		for(String propertiesName : propertiesNames)
		{
			File propertiesFile = new File(properties + propertiesName);
			migratePropsFile(propertiesFile,destination);
		}
	}

	private void migratePropsFile(File propertiesFile, String destination)
	{
		String name = propertiesFile.getName();
		String url = "";
		BufferedReader br = null;
		BufferedWriter bw = null;
		try
		{
			// This is the parent of the properties directory, which is the old repository root as
			// a URL.
			url = propertiesFile.getParentFile().getParentFile().toURI().toURL().toString();
			if(repairMode) url = "file";
			br = new BufferedReader(
					new InputStreamReader(new FileInputStream(propertiesFile),
									"utf-16"));
			bw = new BufferedWriter(
								new OutputStreamWriter(new FileOutputStream(destination + "/properties/m" + name),
										"utf-16"));
			String line = "";
			while((line = br.readLine()) != null) {

				if(line.matches(".*<location>.*</location>.*"))
				{
					line = fixLocation("location",line, destination);
				}
				if(line.matches(".*<url>" + Pattern.quote(url) + ".*</url>.*"))
				{
					line = fixLocation("url",line, destination);
				}
				// Every occurrence on the line gets the prefix, so running this again would add a
				// second "m".
				line = line.replaceAll("<desription>", "<desription>m");

				bw.write(line + "\n");
			}
			br.close();
			bw.close();
		} catch (FileNotFoundException e)
		{
			logger.error(e);
		} catch (IOException e)
		{
			logger.error(e);
		}
		finally
		{
			closeQuietly(br);
			closeQuietly(bw);
		}
	}

	private void closeQuietly(Closeable c)
	{
		if(c == null) return;
		try
		{
			c.close();
		}
		catch(IOException e)
		{
			logger.error(e);
		}
	}

	private String fixLocation(String type, String line, String destination)
	{
		try
		{
			String datasets = new File(destination).toURI().toURL().toString();
			// Keeps only the last path segment. With destination "/new", which exists by now so
			// its URL ends in "/", "<location>file:/old/datasets/42</location>" becomes
			// "<location>file:/new/datasets/m42</location>".
			return line.replaceAll("<" + type + ">.*/([^/]*)</" + type + ">", "<" + type + ">" + datasets + "datasets/m$1</" + type + ">");
		}
		catch(MalformedURLException e)
		{
			logger.error(e);
		}
		// On a URL error the line is returned unchanged.
		return line;
	}

	public void setRepairMode(boolean repairMode)
	{
		this.repairMode = repairMode;
	}
}

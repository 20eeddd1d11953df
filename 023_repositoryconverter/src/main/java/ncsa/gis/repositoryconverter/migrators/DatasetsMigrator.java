/*
 * Converts a repository's datasets directory into a new layout, one dataset at a time. migrate
 * picks the input directory, renaming it aside first when source and destination are the same. It
 * then passes each dataset's "converted" folder to migrateDataset. A folder holding a shapefile is
 * rewritten through GeoTools with lower-cased attribute names and a guid attribute. Any other
 * folder is copied file by file, and mapping files get their rule lines rewritten on the way.
 */
package ncsa.gis.repositoryconverter.migrators;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ncsa.gis.types.GISFeatureCollection;

import org.apache.log4j.Logger;
import org.geotools.data.DataStore;
import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureReader;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.opengis.filter.Filter;

public class DatasetsMigrator extends RepositoryMigrator
{
	private final Logger logger = Logger.getLogger(getClass());

	public DatasetsMigrator(String source, String destination)
	{
		super(source,destination);
	}

	@Override
	public void migrate()
	{
		String datasets = source + "/datasets/";
		if(destination.equals(source))
		{
			// For example, a source of "/repo" gives "/repo/datasets/", which becomes
			// "/repo/datasetsOld/".
			String datasetsBackup = datasets.replaceAll("/datasets/", "/datasetsOld/");
			File datasetsFile = new File(datasetsBackup);
			boolean success = new File(datasets).renameTo(datasetsFile);
			// The absolute path has no trailing slash, so the loop below adds "/" itself.
			datasets = datasetsFile.getAbsolutePath();
			// If the rename fails, nothing is migrated, because the originals would be
			// overwritten.
			if(!success)
			{
				logger.error("could not backup old datasets directory to " + datasets);
				return;
			}
		}
		ensureExists(destination + "/datasets");

		// Each entry is taken as a dataset directory whose name is the dataset id.
		String[] dsNames = new File(datasets).list();
		for(String dsName : dsNames)
		{
			File dsDir = new File(datasets + "/" + dsName);
			String convertedStr = dsDir.getAbsolutePath() + "/converted";
			File converted = new File(convertedStr);
			// Plain files, and datasets that have no converted folder, are logged and skipped.
			if(!converted.isDirectory())
			{
				logger.error("converted directory doesn't exist: " + convertedStr);
				continue;
			}

			migrateDataset(converted,destination + "/datasets");
		}
	}

	private void migrateDataset(File converted, String destination)
	{
		// The output is placed under an "m" prefix, so dataset "42" goes to
		// destination/datasets/m42/converted.
		String id = converted.getParentFile().getName();
		destination += "/m" + id + "/converted";
		ensureExists(destination);

		String[] files = converted.list();
		String shapefileName = "";
		boolean isShapefile = false;
		// If several .shp files are listed, the last one in the listing is used.
		for(String file : files)
		{
			if(file.endsWith(".shp"))
			{
				isShapefile = true;
				shapefileName = file;
			}
		}

		if(isShapefile)
		{
			migrateShapefile(converted,destination,shapefileName);
		}
		else
		{
			copyFiles(converted,destination);
		}
	}

	private void copyFiles(File converted, String destination)
	{
		String[] files = converted.list();
		for(String file : files)
		{
			String destFile = destination + "/" + file;
			String sourceFile = converted.getAbsolutePath() + "/" + file;

			if(isMapping(sourceFile))
			{
				migrateMapping(sourceFile,destFile);
			}
			else
			{
				copyFile(sourceFile, destFile);
			}
		}
	}

	private void copyFile(String sourceFileName, String destFileName)
	{
		try
		{
			// Byte by byte, so files in any encoding, such as UTF-16 XML, stay as they are.
			BufferedInputStream fr = new BufferedInputStream(new FileInputStream(sourceFileName));
			BufferedOutputStream fw = new BufferedOutputStream(new FileOutputStream(destFileName));
			int ch;
			while((ch = fr.read()) != -1)
			{
				fw.write(ch);
			}
			fr.close();
			fw.close();
		}
		catch (FileNotFoundException e)
		{
			logger.error(e);
		}
		catch (IOException e)
		{
			logger.error(e);
		}
	}

	/**
	 * Reads every feature of the old shapefile into an in-memory collection built on the new
	 * schema. It then creates the new indexed shapefile and adds the whole collection to it. Any
	 * exception is logged, and the file may be left partly written.
	 */
	private void migrateShapefile(File converted, String destination, String shapefileName)
	{
		URL oldURL = null;
		URL newURL = null;
		Transaction transaction = null;
		try
		{
			oldURL = new File(converted.getAbsoluteFile() + "/" + shapefileName).toURI().toURL();
			newURL = new File(destination + "/" + shapefileName).toURI().toURL();

			IndexedShapefileDataStoreFactory dsFactory = new IndexedShapefileDataStoreFactory();
			DataStore oldStore = dsFactory.createDataStore(oldURL);
			String[] typeNames = oldStore.getTypeNames();

			// Only the first type name of the store is migrated.
			FeatureType oldFeatureType = oldStore.getSchema(typeNames[0]);

			FeatureType newFeatureType = getNewFeatureType(oldFeatureType, typeNames[0]);

			FeatureCollection collection = new GISFeatureCollection(typeNames[0],newFeatureType);

			FeatureReader reader = oldStore.getFeatureReader(new DefaultQuery(typeNames[0], Filter.INCLUDE),
					Transaction.AUTO_COMMIT);

			while(reader.hasNext())
			{
				Feature feature = reader.next();
				int numAtts = feature.getNumberOfAttributes();

				boolean containsGUID = false;
				Feature newFeature = newFeatureType.create(null);
				for(int x = 0; x < numAtts; ++x)
				{
					Object value = feature.getAttribute(x);

					AttributeType oldAType = feature.getFeatureType().getAttributeType(x);
					String oldName = oldAType.getName();
					if(oldName.equalsIgnoreCase("guid"))
					{
						containsGUID = true;
					}

					// Copying by index relies on the new type keeping the old order: the geometry
					// first, then the remaining attributes. So the values line up when the old
					// geometry is the first attribute.
					newFeature.setAttribute(x, value);
				}
				// The generated value is a 36-character random UUID string, which fits the
				// length-36 guid attribute that getNewFeatureType adds.
				if(!containsGUID)
				{
					UUID uuid = UUID.randomUUID();
					String guid = uuid.toString();
					newFeature.setAttribute("guid", guid);
				}
				collection.add(newFeature);
			}
			reader.close();

			//write to new shapefile
			IndexedShapefileDataStore newStore = new IndexedShapefileDataStore(newURL);
			newStore.createSchema(newFeatureType);
			FeatureStore featureStore = (FeatureStore) newStore.getFeatureSource(typeNames[0]);
			// The transaction is fetched before addFeatures, so the finally block can commit and
			// close it even when adding fails.
			transaction = featureStore.getTransaction();
			featureStore.addFeatures(collection);
			collection.clear();

		}
		catch (MalformedURLException e)
		{
			logger.error(e);
		}
		catch (IOException e)
		{
			logger.error(e);
		}
		catch (NoSuchElementException e)
		{
			logger.error(e);
		}
		catch (IllegalAttributeException e)
		{
			logger.error(e);
		}
		catch (SchemaException e)
		{
			logger.error(e);
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		finally
		{
			if(transaction != null)
			{
				try
				{
					transaction.commit();
					transaction.close();
				}
				catch (IOException e)
				{
					logger.error(e);
				}
			}
		}
	}

	/**
	 * Builds a type with the same name. It adds the default geometry first, then every other
	 * attribute under its lower-cased name, keeping its class, nillability and restriction.
	 * Finally it adds a nillable String guid of length 36 when no attribute is named guid in any
	 * case. For example, old attributes the_geom, NAME and Area become the_geom, name, area and
	 * guid.
	 */
	private FeatureType getNewFeatureType(FeatureType oldFeatureType, String typeName) throws SchemaException
	{
		FeatureTypeBuilder ftb = FeatureTypeBuilder.newInstance(typeName);
		GeometryAttributeType geom = oldFeatureType.getDefaultGeometry();

		ftb.addType(geom);
		boolean containsGUID = false;
		for(AttributeType oldAType : oldFeatureType.getAttributeTypes())
		{
			Class<?> type = oldAType.getType();
			boolean nillable = oldAType.isNillable();
			Filter restriction = oldAType.getRestriction();
			String oldName = oldAType.getName();
			String name = oldName.toLowerCase();

			if(name.equals("guid"))
			{
				containsGUID = true;
			}
			// Skipped because the geometry was already added at the front. Lower-casing means
			// "THE_GEOM" is skipped too.
			if("the_geom".equals(name))
			{
				continue;
			}
			AttributeType newAtt = AttributeTypeFactory.newAttributeType(name, type, nillable, restriction, null, null);
			ftb.addType(newAtt);
		}
		if(!containsGUID)
		{
			AttributeType guidType = AttributeTypeFactory.newAttributeType("guid", String.class, true, 36);
			ftb.addType(guidType);
		}
		FeatureType featureType = ftb.getFeatureType();
		return featureType;
	}

	/**
	 * Copies a UTF-16 text file line by line. In a line with a rule element of four
	 * space-separated parts, only the second part is lower-cased. For example, "<rule>a B c
	 * d</rule>" becomes "<rule>a b c d</rule>". With more parts, the greedy first group takes the
	 * extras, so "<rule>x y B c d</rule>" still lower-cases B.
	 */
	private void migrateMapping(String source, String destination)
	{
		try
		{
			BufferedReader br = new BufferedReader(
					new InputStreamReader(new FileInputStream(source),
							"utf-16"));
			BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(destination),
							"utf-16"));
			String line = "";
			while((line = br.readLine()) != null)
			{
				if(line.matches(".*<rule>.*</rule>.*"))
				{
					String oid = ".*<rule>(.*) (.*) (.*) (.*)</rule>.*";
					Pattern p = Pattern.compile(oid);
					Matcher m = p.matcher(line);
					if(m.matches())
					{
						String fb = m.group(2).toLowerCase();
						line = line.replaceAll(oid, "<rule>$1 " + fb + " $3 $4</rule>");
					}
				}
				// Lines are written back with "\n" whatever line ending the input used.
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
	}

	/**
	 * Decodes the file as UTF-16 and returns true as soon as a line is exactly
	 * "<mapping-dataset>". matches needs the whole line, so surrounding whitespace gives false.
	 * Unreadable files are logged and also give false.
	 */
	private boolean isMapping(String source)
	{
		BufferedReader br = null;
		try
		{
			 br = new BufferedReader(
					new InputStreamReader(new FileInputStream(source),
							"utf-16"));
			String line = "";
			while((line = br.readLine()) != null)
			{
				if(line.matches("<mapping-dataset>"))
				{
					br.close();
					return true;
				}
			}

		} catch (UnsupportedEncodingException e)
		{
			logger.error(e);
		} catch (FileNotFoundException e)
		{
			logger.error(e);
		} catch (IOException e)
		{
			logger.error(e);
		}
		// This is reached on every path except the early true return, which has already closed the
		// reader.
		try
		{
			if(br != null)
			{
				br.close();
			}
		}
		catch(IOException e)
		{
			logger.error(e);
		}
		return false;
	}
}

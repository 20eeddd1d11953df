package ncsa.gis.types;

import ncsa.tools.common.UserFacing;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Identifies a dataset by location and key, optionally with the recipe that made it. It is written
 * as a dataset-id element.
 */
public class DatasetId implements UserFacing
{
	public final static String TAG_SELF = "dataset-id";
	public final static String TAG_LOCATION = "location";
	public final static String TAG_KEY = "desription";

	private String location;
	private String key;

	private Recipe recipe;

	public DatasetId()
	{
	}

	public DatasetId(String location, String key)
	{
		this(location, key, null);
	}

	public DatasetId(String location, String key, Recipe recipe)
	{
		this.location = location;
		this.key = key;
		this.recipe = recipe;
	}

	public DatasetId(Element element)
	{
		initializeFromElement(element);
	}

	/**
	 * @return Returns the location.
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * @param location
	 *            The location to set.
	 */
	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Returns the string representation of the DatasetId: location and key,
	 * or the recipe XML when there is no location.
	 * 
	 */
	@Override
	public String toString()
	{
		// With no location and no recipe the text is the literal "null", even when a key is set.
		String s = "null";

		if (location != null)
		{
			s = location + key;
		}
		else if (recipe != null)
		{
			s = recipe.asElement().asXML();
		}

		return s;
	}

	/**
	 * returns the recipe that created this dataset
	 * 
	 * @return
	 */
	public Recipe getRecipe()
	{
		return recipe;
	}

	/**
	 * set the recipe for this dataset
	 * 
	 * @param recipe
	 */
	public void setRecipe(Recipe recipe)
	{
		this.recipe = recipe;
	}

	/**
	 * get the key/description for this dataset
	 * 
	 * @return
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * set the key/description for this dataset
	 * 
	 * @param key
	 */
	public void setKey(String key)
	{
		this.key = key;
	}

	/**
	 * Equal when the non-empty location or the non-empty key matches.
	 * 
	 * @param did
	 * @return
	 */
	public boolean equals(DatasetId did)
	{
		if (did == null)
		{
			return false;
		}
		else
		{
			// A match on either a non-empty location or a non-empty key is enough. Null or empty
			// values on this side never match, and recipes are not compared.
			boolean result = false;

			if (getLocation() != null && !getLocation().equals("")
				&& getLocation().equals(did.getLocation()))
			{
				result = true;
			}

			if (getKey() != null && !getKey().equals("")
				&& getKey().equals(did.getKey()))
			{
				result = true;
			}

			return result;
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj == this || obj instanceof DatasetId && equals((DatasetId) obj);
	}

	@Override
	public int hashCode()
	{
		// The hash is the same for every id, since ids that match on location alone or on key
		// alone are equal and must share it.
		return 0;
	}

	public Element asElement()
	{
		Element rootElement = new DefaultElement(TAG_SELF);

		if (location != null)
		{
			rootElement.addElement(TAG_LOCATION).setText(location);
		}
		if (key != null)
		{
			rootElement.addElement(TAG_KEY).setText(key);
		}
		if (recipe != null)
		{
			rootElement.add(recipe.asElement());
		}

		return rootElement;
	}

	public void initializeFromElement(Element inElem)
	{
		// A missing child element leaves that field null.
		location = inElem.elementText(TAG_LOCATION);
		key = inElem.elementText(TAG_KEY);

		// This is reset first, so reading an element without a recipe clears an earlier recipe.
		recipe = null;
		Element recipeElement = inElem.element("recipe");
		if (recipeElement != null)
		{
			recipe = new Recipe();
			recipe.initializeFromElement(recipeElement);
		}
	}

	/**
	 * Builds a key from the prefix and the current time, replacing characters
	 * that are troublesome in paths.
	 * 
	 * @param prefix
	 * @return
	 */
	public static String generateSemiUniqueKey(String prefix)
	{
		// Two calls with the same prefix in the same millisecond give the same key. Example: "my
		// run(1)" at 1000 gives "my_rund1b1000".
		long now = System.currentTimeMillis();
		return (prefix + now).replace(" ", "_").replace("/", "_")
			.replace("\\", "_").replace("@", "_").replace("?", "_")
			.replace("*", "_").replace("&", "_").replace(":", "_")
			.replace("(", "d").replace(")", "b");
	}

	/**
	 * Returns the key of the given id if it has one, otherwise generates a
	 * semi-unique key from the prefix.
	 * 
	 * @param prefix
	 * @param did
	 *            may be null
	 * @return
	 */
	public static String generateSemiUniqueKey(String prefix, DatasetId did)
	{
		// An existing key is returned as is, without the character replacement.
		if (did != null && did.getKey() != null)
		{
			return did.getKey();
		}
		else
		{
			return generateSemiUniqueKey(prefix);
		}
	}
}

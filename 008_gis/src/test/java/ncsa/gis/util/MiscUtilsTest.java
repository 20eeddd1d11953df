package ncsa.gis.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Sorting a map by its values, as the temporary housing model orders its building types.
 */
public class MiscUtilsTest
{
	@Test
	public void sortingByValueKeepsKeysThatShareAValue()
	{
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("a", 2);
		map.put("b", 1);
		map.put("c", 2);
		assertEquals("{b=1, a=2, c=2}", MiscUtils.sortMapByValue(map).toString());
	}
}

/*
 * Runs define-feature-type directly, outside a script, and checks how it names a field that
 * several sources define alike; the built type is read back from the environment the task was
 * initialized with.
 */
package ncsa.analysis.ogrescript.tasks.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.tools.common.types.ActualValueAttribute;
import ncsa.tools.ogrescript.data.Environment;

import org.geotools.feature.FeatureType;
import org.junit.Test;

/**
 * The feature type that define-feature-type builds from several sources.
 */
public class DefineFeatureTypeTest {

	/**
	 * Three field lists that each have "population" give it, then "populati_1", then "populati_2".
	 */
	@Test
	public void sameLongFieldInThreeSources() throws Exception {
		// The geometry source is an empty list, so the base adds no attributes and every one
		// counted below comes from a field source.
		List<ActualValueAttribute> attributes = new LinkedList<ActualValueAttribute>();
		attributes.add(new ActualValueAttribute("base", DefineFeatureType.OUTPUT_PROP_TYPE_DATASET, new LinkedList<Object>()));
		for (int i = 0; i < 3; i++) {
			Map<String, String> field = new HashMap<String, String>();
			field.put("field_name", "population");
			field.put("field_type", "java.lang.Double");
			// Each source is its own attribute, fields0 to fields2, and each defines population as
			// a Double.
			attributes.add(new ActualValueAttribute("fields" + i, DefineFeatureType.OUTPUT_PROP_TYPE_FIELD, Arrays.asList(field)));
		}
		Environment environment = new Environment();
		DefineFeatureType task = new DefineFeatureType();
		task.initialize(null, null, environment);
		task.setTypeName("result");
		task.setTypeKey("result.type");
		task.setCollectionKey("collection");
		task.setMapKey("map");
		task.setGeomKey("base");
		task.setGuidKeys(null);
		task.setAttributes(attributes);

		task.wrappedExecute(null);

		FeatureType type = (FeatureType) environment.getValue("result.type");
		// Duplicates are kept, not merged: each later copy is cut to eight letters and numbered,
		// ten characters in all.
		assertEquals(3, type.getAttributeCount());
		assertEquals("population", type.getAttributeType(0).getLocalName());
		assertEquals("populati_1", type.getAttributeType(1).getLocalName());
		assertEquals("populati_2", type.getAttributeType(2).getLocalName());
	}
}

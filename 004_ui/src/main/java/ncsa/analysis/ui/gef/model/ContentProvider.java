/*
 * Builds the flat list of diagram contents for a dataset. The dataset's recipe is wrapped, then
 * each DatasetParameter whose dataset has its own recipe is wrapped and linked recursively,
 * producing adaptors joined by Connections. The list is cached in a static field, so the first
 * call's result is returned for every later id.
 */
package ncsa.analysis.ui.gef.model;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Recipe;
import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.util.XmlUtils;

public class ContentProvider {

	public static final ContentProvider INSTANCE = new ContentProvider();

	public static List<Object> CONTENTS;

	public Recipe oldSampleRecipe() {
		Recipe r = new Recipe();
		AnalysisParameter at1 = new AttributeParameter();
		at1.setName("One");
		AnalysisParameter at2 = new AttributeParameter();
		at2.setName("Two");
		r.addParameter(at1);
		r.addParameter(at2);

		return r;
	}
	
	/**
	 * Reads DatasetProperties from a fixed XML file and returns its unique id. If deserialization
	 * fails, the stack trace is printed and the id of the unfilled properties object is returned.
	 */
	public Object newSampleRecipe() {
		Recipe r = new Recipe();

		DatasetProperties dsp = new DatasetProperties();
		try {
			XmlUtils.deserializeUserFacingBeanFromFile(
					new File("/home/user/NCSA/MAEViz/cache/properties/feh.xml")
							.getAbsolutePath(), dsp);
		} catch (DeserializationException e) {
			e.printStackTrace();
		}

		return dsp.getDatasetUniqueId();
	}
	
	public static List<Object> getIdContents(DatasetId id) {
		if (CONTENTS != null) {
			return CONTENTS;
		}
		CONTENTS = new LinkedList<Object>();
		
		Recipe r = id.getRecipe();
		RecipeAdaptor ra = new RecipeAdaptor(r);
		
		handleRecipe(CONTENTS, null, ra);

		// Upstream recipes are added while recursing, so the root adaptor ends up last. For
		// example, a root with one dataset parameter whose dataset has a recipe yields [child,
		// root] with a root-to-child Connection.
		CONTENTS.add(ra);
		
		return CONTENTS;
	}

	private static void handleRecipe(List<Object> list, RecipeAdaptor source,
			RecipeAdaptor r) {
		AnalysisParameter[] array = r.getRecipe().getParameters().toArray(new AnalysisParameter[0]);
		for (int i = 0; i < array.length; i++) {
			AnalysisParameter p = array[i];

			// Only dataset parameters can lead to further recipes; other parameter kinds, and
			// datasets with no recipe, add nothing.
			if (p instanceof DatasetParameter) {
				handleDatasetParameter(list, r, p);
			}

		}
	}

	private static void handleDatasetParameter(List<Object> list,
			RecipeAdaptor source, AnalysisParameter p) {
		DatasetParameter dp = (DatasetParameter) p;
		Recipe r = dp.getDatasetId().getRecipe();
		if (r != null) {
			RecipeAdaptor ra = new RecipeAdaptor(r);
			list.add(ra);
			if (source != null) {
				Connection conn = new Connection();
				conn.setSource(source);
				conn.setTarget(ra);
			}

			handleRecipe(list, source, ra);
		}
	}
}

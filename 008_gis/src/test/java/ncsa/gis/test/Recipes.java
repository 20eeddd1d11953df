package ncsa.gis.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetArrayParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.StringMapParameter;

/**
 * Analyses run from a recipe as their wizards run them: by analysis id, through the gisAnalyses
 * extensions, in an AnalysisRecipeJob; and the parameters of a recipe (published in the ncsa.gis
 * test-jar).
 */
public class Recipes
{
	/**
	 * Runs the analysis from a recipe of the parameters and returns the job; it must end well.
	 */
	public static AnalysisRecipeJob run(String analysisId, AnalysisParameter... parameters)
	{
		Recipe recipe = new Recipe();
		recipe.setAnalysisId(analysisId);
		recipe.setParameters(new LinkedList<AnalysisParameter>(Arrays.asList(parameters)));
		AnalysisRecipeJob job = AnalysisManager.getInstance().executeAnalysisAndWait(null, recipe);
		assertTrue(job.getResult().getMessage(), job.getResult().isOK());
		return job;
	}

	/**
	 * Runs the analysis and returns its result of the given name, which it must have.
	 */
	public static Dataset result(String analysisId, String resultName, AnalysisParameter... parameters)
	{
		Dataset result = run(analysisId, parameters).getResultByName(resultName);
		assertNotNull(resultName, result);
		return result;
	}

	public static DatasetParameter dataset(String name, Dataset dataset)
	{
		DatasetParameter parameter = new DatasetParameter(dataset, new DatasetId(), dataset.getTypeId());
		parameter.setName(name);
		return parameter;
	}

	public static DatasetArrayParameter datasets(String name, Dataset... datasets)
	{
		DatasetId[] ids = new DatasetId[datasets.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new DatasetId();
		}
		DatasetArrayParameter parameter = new DatasetArrayParameter(datasets, ids, datasets[0].getTypeId());
		parameter.setName(name);
		return parameter;
	}

	public static AttributeParameter attribute(String name, String value)
	{
		AttributeParameter parameter = new AttributeParameter(value);
		parameter.setName(name);
		return parameter;
	}

	public static AttributeParameter attribute(String name, double value)
	{
		AttributeParameter parameter = new AttributeParameter(value);
		parameter.setName(name);
		return parameter;
	}

	public static AttributeParameter attribute(String name, Boolean value)
	{
		AttributeParameter parameter = new AttributeParameter(value);
		parameter.setName(name);
		return parameter;
	}

	public static StringMapParameter map(String name, Map<String, String> value)
	{
		StringMapParameter parameter = new StringMapParameter(value);
		parameter.setName(name);
		return parameter;
	}
}

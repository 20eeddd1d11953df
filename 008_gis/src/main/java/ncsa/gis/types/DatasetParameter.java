/*
 * Holds an analysis parameter whose value is one dataset, together with the DatasetId and type
 * string that name it. setActualValue copies the id and type from a Dataset. asElement and
 * initializeFromElement store and restore the type and id as XML. resolve runs a ResolveTask
 * through the TaskManager and waits: the task asks the Registry for the dataset and, if none comes
 * back, runs the id's recipe through the AnalysisManager in the scenario. equals compares names
 * and ids, and treats all NULL_DATASET parameters as equal.
 */
package ncsa.gis.types;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

public class DatasetParameter extends AnalysisParameter
{
	private final Logger logger = Logger.getLogger(getClass());

	public final static String TAG_SELF = "dataset-parameter";
	public final static String TAG_ID = "dataset-id";
	public final static String TAG_TYPE = "dataset-type";
	/**
	 * Written as the analysis-parameter-type attribute, beside the element name shared with
	 * DatasetArrayParameter.
	 */
	public final static String TAG_EXT_VAL = DatasetParameter.class
		.getSimpleName();

	private DatasetId datasetId;

	private String type;

	private transient Scenario scenario;

	public DatasetParameter()
	{

	}

	public DatasetParameter(Object value, DatasetId datasetId, String type)
	{
		actualValue = value;
		this.datasetId = datasetId;
		this.type = type;
	}

	public boolean resolveImmediately()
	{
		ResolveTask resolveTask = new ResolveTask();
		TaskManager.getInstance().launchJobAndWait(resolveTask,
			"Resolving dataset");
		return resolveTask.getResult();
	}

	@Override
	public boolean resolve()
	{
		return resolveImmediately();
	}

	public void setDatasetId(DatasetId datasetId)
	{
		this.datasetId = datasetId;
	}

	public DatasetId getDatasetId()
	{
		return datasetId;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public void setActualValue(Object actualValue)
	{
		// Only a Dataset value updates the type and id; null or any other object is stored alone
		// and leaves the previous id and type in place.
		if (actualValue instanceof Dataset)
		{
			Dataset dataset = (Dataset) actualValue;
			setType(dataset.getTypeId());
			setDatasetId(dataset.getDataId());
		}
		this.actualValue = actualValue;
	}

	@Override
	public Element asElement()
	{
		Element rootElement = super.asElement();

		rootElement.setName(TAG_SELF);
		rootElement.addAttribute(TAG_TYPE, getType());
		rootElement.addAttribute("analysis-parameter-type", TAG_EXT_VAL);
		// Needs datasetId to be set; it is written as a single child element.
		rootElement.add(datasetId.asElement());

		return rootElement;
	}

	@Override
	public void initializeFromElement(Element inElem)
	{
		super.initializeFromElement(inElem);
		type = inElem.attributeValue(TAG_TYPE);
		// A fresh id is set before the lookup, so a missing dataset-id child leaves a blank id
		// with null location and key, not the previous one.
		datasetId = new DatasetId();
		Element idElem = inElem.element(TAG_ID);
		if (idElem == null)
		{
			logger.info("No datasetId in parameter: " + inElem.asXML());
			return;
		}
		datasetId.initializeFromElement(idElem);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof DatasetParameter)
		{
			DatasetParameter param = (DatasetParameter) obj;

			// Two NULL_DATASET parameters are equal whatever their names and ids. A null type is
			// never NULL_DATASET.
			if ("NULL_DATASET".equals(type)
				&& "NULL_DATASET".equals(param.type))
			{
				return true;
			}

			if (!param.getName().equals(this.getName()))
			{
				return false;
			}

			// DatasetId equality matches on location or on key, so parameters whose ids share only
			// one of the two are equal.
			return param.getDatasetId().equals(this.getDatasetId());
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		int hash = 0;

		// NULL_DATASET parameters all hash to 0, in line with equals treating them as equal.
		if ("NULL_DATASET".equals(type))
		{
			return hash;
		}

		if (getName() != null)
		{
			hash += getName().hashCode();
		}

		if (getDatasetId() != null)
		{
			// DatasetId.hashCode gives 0 for every id, so this adds nothing and the hash depends
			// only on the name.
			hash += getDatasetId().hashCode();
		}

		return hash;
	}

	public Scenario getScenario()
	{
		return scenario;
	}

	public void setScenario(Scenario scenario)
	{
		this.scenario = scenario;
	}

	private class ResolveTask implements Task
	{
		private boolean result;

		/**
		 * @see Task#execute(IProgressMonitor)
		 */
		public void execute(IProgressMonitor progressMonitor)
			throws TaskException
		{
			progressMonitor.beginTask(Messages.getString("DatasetParameter.0"), 100); //$NON-NLS-1$
			result = resolve(progressMonitor);
			progressMonitor.done();
		}

		/**
		 * Gets the outcome of the last resolve.
		 * 
		 * @return success flag
		 */
		public boolean getResult()
		{
			return result;
		}

		/**
		 * Attempts to resolve the dataset.
		 * 
		 * @param progressMonitor
		 * @return success flag
		 */
		public boolean resolve(IProgressMonitor progressMonitor)
		{
			// A value that is already set counts as resolved, with no lookup.
			if (actualValue == null)
			{
				// find the dataset for this id
				DatasetResultTask datasetResultTask = Registry.getInstance()
					.findDataset(datasetId);
				progressMonitor.worked(10);

				TaskManager.getInstance().launchJobAndWait(datasetResultTask,
					"Retrieving dataset");
				progressMonitor.worked(15);

				Dataset dataset = datasetResultTask.getDataset();
				progressMonitor.worked(25);

				if (dataset == null)
				{
					// Falls back to rebuilding the dataset from the id's recipe; the progress
					// monitor gets no further work on this path.
					return resolveByAnalysis();
				}

				actualValue = dataset;
				return true;
			}

			return true;
		}

		/**
		 * Attempts to resolve the dataset by running the analysis of its
		 * recipe.
		 * 
		 * @return success flag
		 */
		protected boolean resolveByAnalysis()
		{
			// Passes the outer scenario, set through setScenario, and the recipe stored on
			// datasetId, then waits for the analysis and takes its requested result.
			Dataset dataset = AnalysisManager.getInstance()
				.executeAnalysisAndWait(scenario, datasetId.getRecipe())
				.getRequestedResult();

			if (dataset == null)
			{
				return false;
			}

			actualValue = dataset;
			return true;
		}
	}
}

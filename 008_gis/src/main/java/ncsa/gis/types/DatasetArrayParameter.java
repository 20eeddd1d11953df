/*
 * Holds an analysis parameter whose value is an array of datasets, kept both as the loaded Dataset
 * objects and as the DatasetId array that names them. setActualValue derives the ids and type from
 * datasets. asElement and initializeFromElement write and read the type and ids as XML, without
 * the loaded value. resolve runs a ResolveTask through the TaskManager and blocks until it ends;
 * the task looks up each id in the Registry and sets the value only when every dataset is found.
 */
package ncsa.gis.types;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

public class DatasetArrayParameter extends AnalysisParameter
{
	private final Logger logger = Logger.getLogger(getClass());

	public final static String TAG_SELF = "dataset-parameter";
	public final static String TAG_ID = "dataset-id";
	public final static String TAG_TYPE = "dataset-type";
	/**
	 * Written as the analysis-parameter-type attribute; DatasetParameter writes the same TAG_SELF
	 * element name but puts its own class name here.
	 */
	public final static String TAG_EXT_VAL = DatasetArrayParameter.class
		.getSimpleName();

	private DatasetId[] datasetIds;

	private String type;

	/**
	 * Transient, so Java serialization skips it, and asElement does not write it either.
	 */
	private transient Scenario scenario;

	public DatasetArrayParameter()
	{

	}

	public DatasetArrayParameter(Object value, DatasetId[] datasetId, String type)
	{
		actualValue = value;
		this.datasetIds = datasetId;
		this.type = type;
	}

	/**
	 * Blocks the caller until the task finishes, then returns its flag, which is true without any
	 * lookup when a value is already set.
	 */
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

	public void setDatasetIds(DatasetId[] datasetId)
	{
		this.datasetIds = datasetId;
	}

	public DatasetId[] getDatasetId()
	{
		return datasetIds;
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
		// For a Dataset array the ids are rebuilt in the same order, and the type ends up as that
		// of the last dataset. An empty array gives an empty id array and leaves the type
		// unchanged. Null or any other value is stored without touching the ids or type.
		if (actualValue instanceof Dataset[])
		{
			Dataset[] array = (Dataset[]) actualValue;
			DatasetId[] ids = new DatasetId[array.length];
			for (int i = 0; i < array.length; i++)
			{
				Dataset dataset = array[i];
				setType(dataset.getTypeId());
				ids[i] = dataset.getDataId();
			}
			setDatasetIds(ids);
		}
		this.actualValue = actualValue;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.types.AnalysisParameter#asElement() */
	@Override
	public Element asElement()
	{
		Element rootElement = super.asElement();

		rootElement.setName(TAG_SELF);
		rootElement.addAttribute(TAG_TYPE, getType());
		rootElement.addAttribute("analysis-parameter-type", TAG_EXT_VAL);
		// Needs datasetIds to be set; each id becomes one dataset-id child element, in array
		// order.
		for (DatasetId id : this.datasetIds)
		{
			rootElement.add(id.asElement());
		}

		return rootElement;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.types.AnalysisParameter#initializeFromElement(org.dom4j.Element) */
	@Override
	@SuppressWarnings("unchecked")
	public void initializeFromElement(Element inElem)
	{
		super.initializeFromElement(inElem);

		type = inElem.attributeValue(TAG_TYPE);

		// Reads every dataset-id child in document order; with none, datasetIds becomes an empty
		// array, not null.
		Iterator<Element> elemItr = inElem.elementIterator(TAG_ID);
		List<DatasetId> dids = new LinkedList<DatasetId>();
		while (elemItr.hasNext())
		{
			DatasetId did = new DatasetId();
			did.initializeFromElement(elemItr.next());
			dids.add(did);
		}

		datasetIds = dids.toArray(new DatasetId[dids.size()]);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof DatasetArrayParameter)
		{
			DatasetArrayParameter param = (DatasetArrayParameter) obj;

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

			DatasetId[] myIds = this.getDatasetId();
			DatasetId[] hisIds = param.getDatasetId();

			// Differing counts fail at once, and equal lengths keep the index hisIds[i] below in
			// range.
			if (myIds.length != hisIds.length)
			{
				return false;
			}

			// The match ignores order: each id on either side must equal some id of the other.
			// Duplicates are not counted, so {a, a, b} matches {a, b, b}.
			for (int i = 0; i < myIds.length; i++)
			{
				boolean found = false;
				boolean hisFound = false;
				for (int j = 0; j < hisIds.length; j++)
				{
					if (myIds[i].equals(hisIds[j]))
					{
						found = true;
					}
					if (hisIds[i].equals(myIds[j]))
					{
						hisFound = true;
					}
				}

				if (!found || !hisFound)
				{
					return false;
				}
			}

			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		int hash = 0;

		// NULL_DATASET parameters all hash to 0, matching equals, which treats them all as equal.
		if ("NULL_DATASET".equals(type))
		{
			return hash;
		}

		if (getName() != null)
		{
			hash += getName().hashCode();
		}

		// Only the name and the id count are used, so equal parameters get equal hashes even when
		// their ids are in a different order.
		hash += getDatasetId().length;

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

	/**
	 * Runs as a TaskManager job and reads and writes the outer datasetIds and actualValue
	 * directly.
	 */
	private class ResolveTask implements Task
	{
		private boolean result;

		/**
		 * @see Task#execute(IProgressMonitor)
		 */
		public void execute(IProgressMonitor progressMonitor)
			throws TaskException
		{
			// Each id in resolve reports 10 + 15 + 25 = 50 of these 100 units, so two ids fill the
			// total.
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
		 * Attempts to resolve the datasets.
		 * 
		 * @param progressMonitor
		 * @return success flag
		 */
		public boolean resolve(IProgressMonitor progressMonitor)
		{
			logger.debug("Resolving (array): " + Arrays.asList(datasetIds) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ type);

			if (actualValue == null)
			{
				// Built aside and assigned only after the loop, so a failure part way through
				// leaves actualValue null and the next resolve looks up every id again.
				Dataset[] datasets = new Dataset[datasetIds.length];

				for (int i = 0; i < datasetIds.length; i++)
				{
					// find the dataset for this id
					DatasetResultTask datasetResultTask = Registry.getInstance()
						.findDataset(datasetIds[i]);
					progressMonitor.worked(10);

					// Waits for the registry lookup job before its dataset is read.
					TaskManager.getInstance().launchJobAndWait(datasetResultTask,
						"Retrieving dataset");
					progressMonitor.worked(15);

					Dataset dataset = datasetResultTask.getDataset();
					progressMonitor.worked(25);

					// A dataset the registry does not return fails the resolve and leaves the
					// value unset.
					if (dataset == null)
					{
						return false;
					}
					datasets[i] = dataset;
				}
				actualValue = datasets;
				return true;
			}

			return true;
		}
	}
}

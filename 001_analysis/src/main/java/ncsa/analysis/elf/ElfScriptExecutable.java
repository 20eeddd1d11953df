package ncsa.analysis.elf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ncsa.analysis.ExecutableListener;
import ncsa.analysis.State;
import ncsa.analysis.events.AnalysisMessageEvent;
import ncsa.analysis.exceptions.CompilationException;
import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.ResultCreationHandler;
import ncsa.analysis.modules.AnalysisModule;
import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.Executable;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.gis.SchemaProvider;
import ncsa.tools.common.types.Property;
import ncsa.tools.common.util.XmlUtils;
import ncsa.tools.elf.core.ElfPlatform;
import ncsa.tools.elf.core.internal.ElfEventSupport;
import ncsa.tools.elf.core.types.ElfContainerScript;
import ncsa.tools.elf.embedded.managers.EmbeddedExecutionManager;
import ncsa.tools.events.types.events.LocalEvent;
import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A use case compiled into OgreScript scripts, one for each analysis node to run, in the order the
 * nodes depend on each other. A node's script is written by the handlers its analysis description
 * names:
 * <ol>
 * <li>its inputs: a load-dataset task for each dataset input (the variable named by the input's
 * key) and for each dataset of a dataset map, a declare of "param.&lt;key&gt;" for each other input
 * (a dataset map of the loaded datasets), and the map
 * "map.parameterInputMap" of the inputs given as a map;</li>
 * <li>for each output, the elements of its result preprocessing handler (format);</li>
 * <li>the elements of the iteration handler of the analysis type, or the analysis's custom
 * script;</li>
 * <li>for each output, the elements of its result creation handler, which put the result in
 * "output.&lt;key&gt;"; for an output that feeds an input of another node, also in
 * "output.&lt;input key&gt;", where that node's input reads it;</li>
 * <li>the elements of the postprocessing handler of the analysis type;</li>
 * <li>a store-results task for each dataset output, which tells the listeners the node is done.</li>
 * </ol>
 * execute() runs the scripts in a job, each in its own container script with an AnalysisModule,
 * through the platform's execution manager. The results a node leaves for other nodes are handed
 * to their scripts. The first node that fails ends the run. While the run lasts, the events of its
 * scripts go to the use case's event listener.
 */
public class ElfScriptExecutable implements Executable {

	private final Logger logger = Logger.getLogger(getClass());

	/** the progress of one node, as the listeners are told it */
	private static final int NODE_WORK = 100;

	private static final String OUTPUT_PREFIX = "output.";

	private UseCase useCase;

	/** the node to run, with the nodes it waits for; null to run the whole use case */
	private AnalysisNode analysis;

	private List<ExecutableListener> listeners = new CopyOnWriteArrayList<ExecutableListener>();

	/** the script of each node to run, in running order */
	private Map<AnalysisNode, Element> scripts = new LinkedHashMap<AnalysisNode, Element>();

	/** for each node, the "output.*" variables its script leaves for other nodes */
	private Map<AnalysisNode, Set<String>> exportedKeys = new HashMap<AnalysisNode, Set<String>>();

	private Job job;

	public ElfScriptExecutable(UseCase useCase) {
		this.useCase = useCase;
	}

	public ElfScriptExecutable(UseCase useCase, AnalysisNode analysis) {
		this.useCase = useCase;
		this.analysis = analysis;
	}

	public void addExecutableListener(ExecutableListener listener) {
		listeners.add(listener);
	}

	/**
	 * Writes the script of every node to run.
	 * 
	 * @throws CompilationException if a handler is missing or fails, or a node cannot be compiled
	 */
	public void compile() throws CompilationException {
		scripts.clear();
		exportedKeys.clear();
		for (AnalysisNode node : getNodesToRun()) {
			scripts.put(node, compileNode(node));
		}
	}

	/**
	 * @return the nodes to run, each after the nodes it gets inputs from
	 */
	private List<AnalysisNode> getNodesToRun() throws CompilationException {
		if (analysis == null) {
			Collection<AnalysisNode> nodes = useCase.getTopoSortedAnalysisNodes(false);
			if (nodes == null)
				throw new CompilationException("The analyses of " + useCase.getName() + " cannot be ordered");
			return new LinkedList<AnalysisNode>(nodes);
		}
		List<AnalysisNode> nodes = new LinkedList<AnalysisNode>();
		addWithSources(analysis, nodes, new LinkedList<AnalysisNode>());
		return nodes;
	}

	/**
	 * Adds the node after the nodes not yet completed that feed it.
	 */
	private void addWithSources(AnalysisNode node, List<AnalysisNode> nodes, List<AnalysisNode> visiting)
			throws CompilationException {
		if (nodes.contains(node))
			return;
		if (visiting.contains(node))
			throw new CompilationException("The analyses feeding " + node + " form a cycle");
		visiting.add(node);
		for (ParameterNode input : node.getAllInputs()) {
			for (AnalysisNode source : input.getSourceAnalysisNodes()) {
				if (!source.isCompleted())
					addWithSources(source, nodes, visiting);
			}
		}
		visiting.remove(node);
		nodes.add(node);
	}

	private Element compileNode(AnalysisNode node) throws CompilationException {
		AnalysisDescription description = node.getAnalysisDescription();
		if (!description.getSubAnalysisBlocks().isEmpty())
			throw new CompilationException("Sub-analysis iterators are not supported: " + description.getId());

		Element script = new DefaultElement("script");
		script.addAttribute("analysis-id", node.getUniqueId());
		try {
			addInputs(script, node);

			for (OutputDescription output : description.getOutputs()) {
				AnalysisUtils.getResultPreprocessingHandler(output).createResultPreprocessingElements(script, output);
			}

			if (description.getCustomScriptUrl() != null) {
				addCustomScript(script, description);
			} else {
				AnalysisUtils.getIterationHandler(description).createIterationElements(script, node);
			}

			addResults(script, node);

			AnalysisUtils.getAnalysisPostprocessingHandler(description).createAnalysisPostprocessingElements(script,
					description);

			for (OutputDescription output : description.getOutputs()) {
				if (!"dataset".equals(output.getPhylum()) || output.getSkipResultCreation())
					continue;
				Element store = script.addElement("store-results");
				store.addAttribute("analysis-id", node.getUniqueId());
				store.addAttribute("result", AnalysisUtils.variableize(null, OUTPUT_PREFIX + output.getKey()));
			}
		} catch (HandlerException e) {
			throw new CompilationException("Cannot compile " + description.getId(), e);
		} catch (RuntimeException e) {
			throw new CompilationException("Cannot compile " + description.getId(), e);
		}
		return script;
	}

	private void addInputs(Element script, AnalysisNode node) {
		Element inputMap = null;
		for (ParameterNode input : node.getAllInputs()) {
			ParameterDescription description = input.getDescription();
			Element value = input.getSerializedValue(false);
			if (value == null)
				continue;
			String key = description.getKey();
			if ("dataset".equals(description.getPhylum())) {
				Element load = script.addElement("load-dataset");
				load.addAttribute("key", key);
				if ("list".equals(value.getName())) {
					load.add(value);
				} else {
					load.addAttribute("dataset", value.getTextTrim());
				}
				continue;
			}
			if ("dataset-map".equals(description.getPhylum()) && "map".equals(value.getName())) {
				// each entry's dataset is loaded under "<key>.<n>", and the map refers to them
				int n = 0;
				for (Iterator<?> i = value.elementIterator("map-entry"); i.hasNext(); n++) {
					Element entry = (Element) i.next();
					Element uri = entry.element("value");
					if (uri == null)
						continue; // another analysis's result, handed on as it is
					Element load = script.addElement("load-dataset");
					load.addAttribute("key", key + "." + n);
					load.addAttribute("dataset", uri.getTextTrim());
					entry.clearContent();
					entry.addElement("object").setText("${" + key + "." + n + "}");
				}
			}
			Element declare = script.addElement("declare");
			declare.addAttribute("name", "param." + key);
			declare.add(value);
			if (description.isMap()) {
				if (inputMap == null) {
					Element declareMap = script.addElement("declare");
					declareMap.addAttribute("name", "map.parameterInputMap");
					inputMap = declareMap.addElement("map");
				}
				Element entry = inputMap.addElement("map-entry");
				entry.addAttribute("key", key);
				entry.add(value.createCopy());
			}
		}
	}

	/**
	 * Puts the children of the custom script's root in the place of the iteration.
	 */
	private void addCustomScript(Element script, AnalysisDescription description) throws CompilationException {
		try {
			InputStream in = description.getCustomScriptUrl().openStream();
			try {
				Element root = XmlUtils.dom4jElementFromStream(in);
				for (Iterator<?> i = root.elementIterator(); i.hasNext();) {
					script.add(((Element) i.next()).createCopy());
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new CompilationException("Cannot read the custom script of " + description.getId(), e);
		} catch (DocumentException e) {
			throw new CompilationException("Cannot read the custom script of " + description.getId(), e);
		}
	}

	/**
	 * Creates each output's result, and the results the inputs of other nodes read, once per key.
	 */
	private void addResults(Element script, AnalysisNode node) throws HandlerException {
		List<OutputDescription> outputs = node.getAnalysisDescription().getOutputs();
		Set<String> keys = new LinkedHashSet<String>();
		for (OutputDescription output : outputs) {
			ResultCreationHandler handler = AnalysisUtils.getResultCreationHandler(output);
			if (handler != null && keys.add(output.getKey()))
				handler.createResultElements(script, null, output);
		}
		for (ParameterNode connection : node.getOutputConnections()) {
			String key = connection.getDescription().getKey();
			OutputDescription output = outputFor(connection, outputs);
			if (output == null || keys.contains(key))
				continue;
			ResultCreationHandler handler = AnalysisUtils.getResultCreationHandler(output);
			if (handler != null) {
				handler.createResultElements(script, connection, output);
				keys.add(key);
			}
		}
		exportedKeys.put(node, keys);
	}

	/**
	 * @return the dataset output whose schema the input accepts, else the first dataset output
	 */
	private OutputDescription outputFor(ParameterNode input, List<OutputDescription> outputs) {
		List<String> accepted = Arrays.asList(input.getAcceptedTypes());
		OutputDescription first = null;
		for (OutputDescription output : outputs) {
			if (!"dataset".equals(output.getPhylum()))
				continue;
			if (first == null)
				first = output;
			Property schema = output.getPropertyByNameAndType(OutputDescription.PROPERTY_SCHEMA, "schema");
			if (schema != null && accepted.contains(SchemaProvider.getTypeByFullId(schema.getValue())))
				return output;
		}
		return first;
	}

	/**
	 * Runs the compiled scripts in a job and returns at once. The listeners follow the run.
	 */
	public void execute() {
		job = new Job(useCase.getName()) {
			protected IStatus run(IProgressMonitor monitor) {
				runScripts(monitor);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Asks the run to stop; it stops before the next task.
	 */
	public void cancel() {
		if (job != null)
			job.cancel();
	}

	private void runScripts(IProgressMonitor monitor) {
		monitor.beginTask(useCase.getName(), scripts.size() * NODE_WORK);
		for (ExecutableListener listener : listeners) {
			listener.totalMaximum(scripts.size() * NODE_WORK);
			listener.totalStateChange(State.ACTIVE);
		}
		ElfEventSupport events = ElfPlatform.getInstance().getEventManager();
		if (events != null)
			events.addConsumer(new UseCaseFilter(), useCase.getEventListener());

		Throwable failure = null;
		boolean cancelled = false;
		Map<AnalysisNode, ElfContainerScript> containers = new HashMap<AnalysisNode, ElfContainerScript>();
		try {
			for (AnalysisNode node : scripts.keySet()) {
				if (monitor.isCanceled()) {
					cancelled = true;
					break;
				}
				String uid = node.getUniqueId();
				for (ExecutableListener listener : listeners) {
					listener.analysisMaximum(uid, NODE_WORK);
					listener.analysisStateChange(uid, State.ACTIVE);
				}
				ElfContainerScript container = new ElfContainerScript(useCase.getUniqueId() + "/" + uid, scripts
						.get(node).createCopy());
				AnalysisModule module = new AnalysisModule();
				module.setListeners(listeners);
				container.addModule(module);
				try {
					addSourceResults(container, node, containers);
					EmbeddedExecutionManager manager = ElfPlatform.getInstance().getExecutionManager();
					if (manager == null)
						throw new IllegalStateException("The ELF platform has no execution manager");
					manager.execute(container, new NodeMonitor(monitor, uid));
					containers.put(node, container);
					for (ExecutableListener listener : listeners) {
						listener.analysisStateChange(uid, State.DONE);
					}
				} catch (OperationCanceledException e) {
					cancelled = true;
					for (ExecutableListener listener : listeners) {
						listener.analysisStateChange(uid, State.CANCELLED);
					}
					break;
				} catch (Throwable e) {
					failure = e;
					logger.error("Analysis " + node + " failed", e);
					AnalysisMessageEvent.error(container.getSessionId(), node.getAnalysisDescription().getFriendlyName()
							+ ": " + e.getMessage(), e);
					node.setThrowable(e);
					module.failed(uid);
					break;
				}
			}
		} finally {
			if (events != null)
				events.removeConsumer(useCase.getEventListener());
			monitor.done();
		}

		int state = failure != null ? State.FAILED : cancelled ? State.CANCELLED : State.DONE;
		useCase.done(failure, cancelled);
		for (ExecutableListener listener : listeners) {
			listener.totalStateChange(state);
			listener.totalDone(failure);
		}
	}

	/**
	 * Hands the node's script the results that the nodes feeding it left, under the keys its
	 * inputs read them by.
	 */
	private void addSourceResults(ElfContainerScript container, AnalysisNode node,
			Map<AnalysisNode, ElfContainerScript> containers) throws EnvironmentAccessException {
		for (ParameterNode input : node.getAllInputs()) {
			String key = OUTPUT_PREFIX + input.getDescription().getKey();
			for (AnalysisNode source : input.getSourceAnalysisNodes()) {
				ElfContainerScript sourceContainer = containers.get(source);
				if (sourceContainer != null && exportedKeys.get(source).contains(input.getDescription().getKey()))
					container.getEnvironment().addEntry(key, sourceContainer.getEnvironment().getValue(key), true, true);
			}
		}
	}

	/**
	 * @return the scripts of the nodes, in running order
	 */
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Element script : scripts.values()) {
			text.append(script.asXML()).append('\n');
		}
		return text.toString();
	}

	/**
	 * Accepts the events of the scripts of this use case: their keys are the session ids of its
	 * container scripts, "&lt;user&gt;:/&lt;use case id&gt;/&lt;node id&gt;".
	 */
	private class UseCaseFilter extends LocalEventFilter {
		public boolean accepts(LocalEvent event) {
			return event.getKey() != null && event.getKey().contains(":/" + useCase.getUniqueId() + "/");
		}
	}

	/**
	 * The monitor of one node's script: its work is reported, as NODE_WORK in all, to the job's
	 * monitor and to the listeners, for the node and for the whole run.
	 */
	private class NodeMonitor implements IProgressMonitor {
		private IProgressMonitor parent;
		private String uid;
		private double scale = 1;

		NodeMonitor(IProgressMonitor parent, String uid) {
			this.parent = parent;
			this.uid = uid;
		}

		public void beginTask(String name, int totalWork) {
			if (totalWork > 0)
				scale = NODE_WORK / (double) totalWork;
			parent.subTask(name);
		}

		public void worked(int work) {
			internalWorked(work);
		}

		public void internalWorked(double work) {
			double scaled = work * scale;
			parent.internalWorked(scaled);
			for (ExecutableListener listener : listeners) {
				listener.analysisProgress(uid, scaled);
				listener.totalProgress(scaled);
			}
		}

		public void done() {
		}

		public boolean isCanceled() {
			return parent.isCanceled();
		}

		public void setCanceled(boolean value) {
			parent.setCanceled(value);
		}

		public void setTaskName(String name) {
			parent.subTask(name);
		}

		public void subTask(String name) {
			parent.subTask(name);
		}
	}
}

/*
 * Represents one step of an analysis workflow. Built from an AnalysisDescription, it creates a
 * ParameterNode for each described parameter, plus placeholders for the inputs of its
 * sub-analyses. It passes their changes on to its own observers and to the downstream parameter
 * nodes registered as output connections. Progress and state come from MonitorableProgress.
 * done(List<URI>) turns result locations into datasets, files them in the use case's scenario and
 * marks the node completed, and reset clears that again. A use case must be set before any
 * parameter fires or results arrive, because both the parameter observer and done dereference it.
 */
package ncsa.analysis.types;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ncsa.analysis.State;
import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.UserFacing;

import org.apache.commons.lang.math.RandomUtils;
import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.NullProgressMonitor;

public class AnalysisNode extends MonitorableProgress implements UserFacing {

	private AnalysisDescription analysisDescription;
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Downstream parameter nodes fed by this node's results; updateOutputs pushes a refresh to
	 * each of them.
	 */
	private List <ParameterNode> outputs = new LinkedList<ParameterNode>();
	/**
	 * Inputs: this description's own parameters come first, then the sub-analysis placeholders
	 * appended by addSubAnalyses.
	 */
	private List <ParameterNode> parameterList = new LinkedList<ParameterNode>();
	/**
	 * Null until done runs, and set back to null by reset.
	 */
	private List <Dataset> resultDatasets = null;
	
	private UseCase useCase;
	private boolean completed = false;
	/**
	 * Null until getUniqueId assigns a placeholder or setUniqueId sets a real id.
	 */
	private String uniqueId = null;
	/**
	 * One shared observer, attached to every input, including the nodes taken over from
	 * sub-analyses.
	 */
	private Observer paramNodeObserver;
	private SubAnalysisBlock parentSubBlock = null;
	private SubAnalysis subAnalysis;
	
	public AnalysisNode() {
	}
	
	public AnalysisNode(AnalysisDescription ad) {
		setAnalysisDescription(ad);
	}
	

	/**
	 * setChanged is required first, because Observable delivers nothing to observers unless the
	 * object is marked changed.
	 */
	public void forceUpdate(Object data) {
		setChanged(); 
		notifyObservers(data);
	}
	
	public String getName() {
		return analysisDescription.getId();
	}
	
	public List<String> getOrderedGroupList() {
		return analysisDescription.getOrderedGroupList();
	}
	
	/**
	 * A null group gives an empty list. Matching uses equals on the group given, so inputs whose
	 * description group is null never match.
	 */
	public List<ParameterNode> getParameterNodesInGroup(String group) {
		List <ParameterNode> nodesInGroup = new LinkedList<ParameterNode>();
		if(group == null) 
			return nodesInGroup;
		for(ParameterNode pn : getAllInputs()) {
			if(group.equals(pn.getDescription().getGroup())) {
				nodesInGroup.add(pn);
			}
		}
		return nodesInGroup;
	}
	
	public boolean isValid() {
		// With no inputs this returns true. The &= operator does not short-circuit, so isValid
		// runs on every input even after one has failed.
		boolean valid = true;
		for(ParameterNode pn : getAllInputs())
			valid &= pn.isValid();
		return valid;
	}
	
	public void updateOutputs() {
		for(ParameterNode pn : getOutputConnections()) {
			pn.forceUpdate("REFRESH");
		}
	}

	/**
	 * Returns a new array, so callers cannot change the outputs list through it.
	 */
	public ParameterNode[] getOutputConnections() {
		return outputs.toArray(new ParameterNode[outputs.size()]);
	}
	
	public void addOutputConnection(ParameterNode pn) {
		outputs.add(pn);
		setChanged();
		notifyObservers();
	}
	
	public AnalysisDescription getAnalysisDescription() {
		return analysisDescription;
	}
	
	public List <ParameterNode> getAllInputs() {
		return parameterList;
	}
	
	public void removeFromUseCase() {
		// First remove the analyses feeding the parameter nodes
		for(Iterator <ParameterNode> it = parameterList.iterator(); it.hasNext();) {
			ParameterNode pn = it.next();
			List<AnalysisNode> sourceAnalysisNodes = pn.getSourceAnalysisNodes();
			for(AnalysisNode an : sourceAnalysisNodes) {
				if(an == null)
					continue;
				an.removeFromUseCase();
			}
		}
		
		// Then actually remove the node
		getUseCase().removeAnalysisNode(this);
	}
	
	public String getUniqueId() {
		// Assigns a random placeholder on first use. The same value is returned afterwards until
		// setUniqueId replaces it.
		if(uniqueId == null)
			uniqueId = "analysisNotUniqueYet:" + RandomUtils.nextInt();
		return uniqueId;
	}
	
	public void progress(double howMuch) {
		super.progress(howMuch);
	}
	
	public void stateChange(int newState) {
		// -- If currentState is failed then don't do anything
		if(getCurrentState() == State.FAILED)
			return;
		
		// Otherwise update the state and let the observers know
		setCurrentState(newState);

		if(newState == State.FAILED)
			logger.debug("***** FAILED ******");
	}
	
	public void done(List<URI> output) {
		logger.debug("Calling done: " + output);
		// A URI whose retrieval fails is logged and skipped, so resultDatasets can hold fewer
		// entries than output.
		List <Dataset> datasets = new ArrayList <Dataset>(output.size());
		for(URI o : output) {
			DatasetId did = new DatasetId();
			did.setLocation(o.toString());
			Repository repo = RepositoryManager.getInstance().findDataset(did);
			try {
				Dataset d = repo.retrieveDataset(did, new NullProgressMonitor(), null);
				datasets.add(d);
				
				// Now we also save this dataset into the scenario
				Scenario s = useCase.getScenario();
				if(s != null) {
					logger.debug("Adding dataset to scenario: " + s.getName());
					s.addDataset(d);
				} else {
					logger.debug("Scenario is null not adding dataset");
				}
				
			} catch (DatasetCreationException e) {
				logger.error("Failed to add dataset", e);
			} catch (DatasetAdditionException e) {
				logger.error("Failed to add dataset", e);
			}
		}
		// The node is marked completed only after every URI has been tried, and observers are then
		// notified with no argument.
		resultDatasets = datasets;
		completed = true;
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Increments the numeric suffix of the resultName parameter, assuming
	 * such a parameter exists.
	 * 
	 * foo.shp -> foo.shp (2) -> foo.shp (3) etc
	 */
	public void incrementResultName() {
		ParameterNode pn = getResultNameParameter();
		if(pn == null) {
			logger.error("Could not find resultName node");
			return;
		}
		
		String value = pn.getActualValue().toString();
		
		// ex. rain.shp (1)
		Pattern p = Pattern.compile(".* \\(([0-9]+)\\)$");
		Matcher m = p.matcher(value);
		if(m.matches()) {
			String oldValue_s = m.group(1);
			int oldValue = Integer.parseInt(oldValue_s);
			// "rain.shp (1)" yields 1 + 1 = 2, and the trailing " (1)" becomes " (2)", giving
			// "rain.shp (2)". A value with no suffix, such as "foo.shp", gets " (2)" appended
			// instead.
			String newValue = value.replaceAll(" \\([0-9]*\\)$", " (" + (oldValue+1) + ")");
			
			pn.setActualValue(newValue);
		} else {
			pn.setActualValue(value + " (2)");
		}
	}
	
	protected ParameterNode getResultNameParameter() {
		// Returns the first input whose format is "resultName" and whose phylum is "string", or
		// null if there is none.
		for(ParameterNode pn : parameterList) {
			ParameterDescription pd = pn.getDescription();
			if("resultName".equals(pd.getFormat())&& "string".equals(pd.getPhylum()))
				return pn;
		}
		
		return null;
	}
	
	public List <Dataset> getResultDatasets() {
		return resultDatasets;
	}
	
	public void reset(boolean force) { 
		// A non-forced reset leaves a completed node and its results alone. The forced reset
		// called from the parameter observer always clears them.
		if(!force && isCompleted()) 
			return;
		
		// Reset progress bar
		setCurrent(0);
		setCurrentState(State.NEW);
		
		// Mark that we're not completed
		completed = false;
		resultDatasets = null;
		
		// Also sets the whole use case back to NEW, not just this node.
		useCase.setCurrentState(State.NEW);
		
		setChanged();
		notifyObservers();
	}
	
	public Object getDefaultFor(String key) {
		// A non-null default that the use case holds for this analysis id and key takes precedence
		// over the description's own default.
		if(useCase != null) {
			String aid = getAnalysisDescription().getId();
			Object value = useCase.getDefaultFor(aid, key);
			if(value != null)
				return value;
		}
			
		// The key must name an input here, since getParameter returns null for an unknown key and
		// the result is dereferenced.
		return getParameter(key).getDescription().getDefault();
	}
	
	public void loadDefaults() {
		for(ParameterNode pn : getAllInputs()) {
			pn.loadDefaults();
		}
	}
	
	public String toString() {
		return getAnalysisDescription().getId() + ": " + getUniqueId();
	}
	
	public ParameterNode getParameterByType(String type) {
		// Converts the given type id to its full form, then returns the first input whose accepted
		// types include it, or null.
		String fullType = SchemaProvider.getTypeByFullId(type);
		logger.debug("Converted " + type + " to " + fullType);
		for(ParameterNode pn : getAllInputs()) {
			String[] types = pn.getAcceptedTypes();
			List <String> typeList = new LinkedList <String> (Arrays.asList(types));
			if(typeList.contains(fullType))
				return pn;
		}
		return null;
	}
	
	public ParameterNode getParameter(String key) {
		// Returns the first input whose description key equals the given key, or null.
		for(ParameterNode pn : getAllInputs()) {
			ParameterDescription pd = pn.getDescription();
			if(pd.getKey().equals(key))
				return pn;
		}
		return null;
	}
	
	public void setUseCase(UseCase uc) {
		this.useCase = uc;
	}
	
	public UseCase getUseCase() {
		return this.useCase;
	}
	
	public void setAnalysisDescription(AnalysisDescription ad) {
		// Builds the parameter nodes as a side effect. The list is not cleared first, so a second
		// call appends a second set.
		this.analysisDescription = ad;
		parseAnalysisDescription();
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public List <SubAnalysisBlock> getSubAnalysisBlocks() {
		return getAnalysisDescription().getSubAnalysisBlocks();
	}
	
	public SubAnalysisBlock getParentSubBlock() {
		return parentSubBlock;
	}
	
	public void setParentSubBlock(SubAnalysisBlock sb) {
		this.parentSubBlock = sb;
	}
	
	public void setSubAnalysis(SubAnalysis sa) {
		subAnalysis = sa;
	}
	
	public SubAnalysis getSubAnalysis() {
		return subAnalysis;
	}
	
	// UserFacing interface
	@Override
	public Element asElement() {
		Element ret = new DefaultElement("analysis-node");
		
		ret.addAttribute("description-id", analysisDescription.getId());
		// Writes the field as it stands rather than calling getUniqueId, so serializing never
		// generates a placeholder.
		ret.addAttribute("unique-id", uniqueId);
		
		Element outputElements = ret.addElement("outputs");
		
		for(ParameterNode pn : outputs)
			outputElements.add(pn.asElement());
		
		Element parameterElements = ret.addElement("parameters");
		for(ParameterNode pn : parameterList)
			parameterElements.add(pn.asElement());
		
		return ret;
	}
	
	@Override
	public void initializeFromElement(Element e) {
	}
	
	// -- Private methods
	private void parseAnalysisDescription() {
		
		// Passes the parameter's argument on to this node's observers and refreshes the downstream
		// nodes. It resets this node whenever the use case is not running, that is, in the DONE,
		// FAILED, CANCELLED or NEW state.
		paramNodeObserver = new Observer() {
			public void update(Observable arg0, Object arg1) {
				setChanged();
				notifyObservers(arg1);
				updateOutputs();
				
				/**
				 * If the use case has completed, stopped, failed or is in its
				 * initial state, reset this node.
				 */
				if(useCase.getCurrentState() == State.DONE || 
						useCase.getCurrentState() == State.FAILED ||
						useCase.getCurrentState() == State.CANCELLED ||
						useCase.getCurrentState() == State.NEW) {
					// Forced, so even a completed node drops its results when an input changes.
					reset(true);
				}
			}
		};
		
		// -- Load in all of the parameters from the description
		for(ParameterDescription pd : analysisDescription.getParameters()) {
			ParameterNode pn = new ParameterNode(pd);
			pn.setAnalysisNode(this);
			pn.addObserver(paramNodeObserver);
			parameterList.add(pn);
		}
		
		// -- Now that we've merged the stuff above in, let's placehold the additional parameters from
		//    the sub-analyses 
		addSubAnalyses();
	}
	
	private void addSubAnalyses() {
		List <SubAnalysis> saList = analysisDescription.getSubAnalyses();
		
		// -- Convert this list to keyed to prevent duplications.
		Map <String, ParameterNode> keyedParamNodes = new HashMap <String, ParameterNode> ();
		
		for(SubAnalysis sa : saList) {
			List <String> fixedInputKeys = sa.getFixedInputKeys();
			
			AnalysisDescription ad = sa.getAnalysisDescription();
			// Temporary node, used only to build the sub-analysis parameter nodes
			AnalysisNode anTmp = new AnalysisNode(ad);
			for(ParameterNode pn : anTmp.getAllInputs()) {
				// Each input is re-owned, and its observers are replaced, so its changes reach
				// this node instead of the temporary one.
				pn.setAnalysisNode(this);
				pn.deleteObservers();
				pn.addObserver(paramNodeObserver);
				String pnKey = pn.getDescription().getKey();

				if(fixedInputKeys.contains(pnKey))
					continue;
				
				// Sub-analysis result names are not exposed as parameters
				if(pnKey.endsWith(".resultName"))
					continue;
				// We don't want to add duplicates and yeah, this is O(n^2)
				boolean skip = false;
				// A key that already names one of this node's parameters is not added a second
				// time.
				for(ParameterNode pni : parameterList) {
					if(pnKey.equals(pni.getDescription().getKey()))
						skip = true;
				}
				if(skip)
					continue;
				// The map is keyed, so when two sub-analyses share a key, the later node replaces
				// the earlier one.
				keyedParamNodes.put(pnKey, pn);
			}
		}
		
		// -- Now don't forget to actually add these to formal list
		parameterList.addAll(keyedParamNodes.values());
	}

	public void setUniqueId(String id) {
		this.uniqueId = id;
	}
}

/*
 * Holds a graph of analysis nodes keyed by unique id, the scenario or region they run against, and
 * string settings, and relays changes to observers and property listeners. Nodes added through
 * addAnalysisNode or addAnalysisNodeConnection get an observer that re-sends their notifications
 * from the use case. Edges are each node's output connections to parameters of other nodes.
 * getTopoSortedAnalysisNodes turns those edges into dependencies for TopoSort, and that order
 * drives naming and serialization. asElement and initializeFromElement save and rebuild the graph,
 * restoring saved node ids and turning dataset placeholders back into connections. The inner
 * executable listener routes run events by node id to the nodes, and whole-run events to the use
 * case.
 */
package ncsa.analysis.types;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.ExecutableListener;
import ncsa.analysis.State;
import ncsa.analysis.elf.AnalysisEventListener;
import ncsa.analysis.serializers.StringMapSerializer;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.StubDataset;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.types.AnalysisParameterSerializer;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.UserFacing;
import ncsa.tools.common.types.PayloadNode;
import ncsa.tools.common.util.TopoSort;

import org.apache.commons.lang.math.RandomUtils;
import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class UseCase extends MonitorableProgress implements UserFacing, IAnalysisPlaceholder
{
   private static final String DEFAULT_USE_CASE_NAME = "Saved Analysis Workflow";
   private final Logger logger = Logger.getLogger(getClass());
   private Scenario scenario;
   private RegionOfInterest roi;
   private String name;
   private String status = "Initialized";
   private PropertyChangeSupport support = new PropertyChangeSupport(this);
   private AnalysisEventListener eventListener = new AnalysisEventListener();
   private ExecutableListener executableListener = null;
   private String uniqueId;
   /**
    * Keyed by each node's unique id. Three methods add nodes, but only addAnalysisNode and
    * addAnalysisNodeConnection attach the forwarding observer.
    */
   private Map<String, AnalysisNode> nodes = new HashMap<String, AnalysisNode>();
   /**
    * Free-form string settings, saved under the settings element.
    */
   private Map<String, String> useCaseSettings = new HashMap<String, String>();
   
   public UseCase() {}

   public AnalysisNode addAnalysisNode(AnalysisDescription description)
   {
      AnalysisNode node = new AnalysisNode();
      node.setUseCase(this);
      node.setAnalysisDescription(description);
      // The node is stored under the id it has when it is created; initializeFromElement later
      // re-keys it to a saved id.
      nodes.put(node.getUniqueId(), node);
      node.loadDefaults();
      // This notification is sent before the forwarding observer is attached, so it carries no
      // change argument.
      setChanged();
      notifyObservers();
      
      // Forwards each change of the node, with its argument, to this use case's observers.
      node.addObserver(new Observer()
      {
         public void update(Observable observable, Object change)
         {
            setChanged();
            notifyObservers(change);
         }
      });
      
      return node;
   }

   public void connectNode(String mask, AnalysisNode node, AnalysisNode ancestor)
   {
      // The mask is turned into a type id, and that id is the key of the parameter looked up on
      // the node. If the node has no such parameter, the method returns without any notification.
      String conversion = SchemaProvider.getTypeByFullId(mask);
      logger.debug("Converted " + mask + " to " + conversion);
      
      ParameterNode parameter = node.getParameter(conversion);
      if ( parameter == null) {
         return;
      }

      // Both sides are linked: the parameter's value becomes the ancestor, and the ancestor
      // records the parameter as an output connection. That connection is the edge
      // buildPayloadNodeMap reads.
      parameter.smartSetValue(ancestor);
      ancestor.addOutputConnection(parameter);
      setChanged();
      notifyObservers();
   }

   public AnalysisNode addAnalysisNodeConnection(AnalysisNode node, ParameterNode parameter)
   {
      // A node already present is not re-registered or re-subscribed. The connection, loadDefaults
      // and notification below still run on every call.
      if(!nodes.containsValue(node))
      {
         nodes.put(node.getUniqueId(), node);
         node.addObserver(new Observer()
         {
            public void update(Observable observable, Object change)
            {
               setChanged();
               notifyObservers(change);
            }
         });
         node.setUseCase(this);
      }
      node.addOutputConnection(parameter);
      node.loadDefaults();
      setChanged();
      notifyObservers("GRAPH_CHANGED");
      return node;
   }

   public void addUnconnectedNode(AnalysisNode node)
   {
      // No observer is attached and no notification is sent, so changes to this node are not
      // relayed.
      nodes.put(node.getUniqueId(), node);
      node.setUseCase(this);
   }

   public void removeAnalysisNode(AnalysisNode child)
   {
      // Drops every observer of the node, including the forwarding one, before it leaves the map.
      child.deleteObservers();
      nodes.remove(child.getUniqueId());
      setChanged();
      notifyObservers("GRAPH_CHANGED");
   }

   public Object getDefaultFor(String category, String key)
   {
      String defaultSetKey = null;
      
      if(scenario !=null)
      {
         defaultSetKey = scenario.getDefaultSetKey();
      }
      
      // Starts from the default set and switches only when the scenario gives a key that maps to
      // an existing set. For example, a key that maps to no set still uses the default set.
      DefaultSet set = DefaultSetManager.getInstance().getDefaultDefaultSet();
      if ( defaultSetKey != null) {
         DefaultSet sdef = DefaultSetManager.getInstance().getDefaultSet(defaultSetKey);
         if (sdef != null)  { // If the key doesn't map to a set use defaut set, otherwise use the one found
            set = sdef;
         }
      }
      
      Element value = set.getDefault(category, key);
      return AnalysisParameterSerializer.deserialize(value);
   }

   public void loadDefaults()
   {
      for ( AnalysisNode node : nodes.values() ) {
         node.loadDefaults();
      }
   }

   public Collection<AnalysisNode> getTopoSortedAnalysisNodes(boolean includeComplete)
   {
      // With includeComplete false, completed nodes are not added as sources. They can still enter
      // the map as the target of another node's connection.
      Map<String, PayloadNode> payloadNodes = buildPayloadNodeMap(includeComplete);

      try {
         List<AnalysisNode> builtNodes = new LinkedList<AnalysisNode>();
         
         List<PayloadNode> topoSortedPayloadNodes = TopoSort.topoSort(payloadNodes.values());
         for ( PayloadNode payloadNode : topoSortedPayloadNodes ) {
            builtNodes.add((AnalysisNode) payloadNode.getPayload());
         }

         return builtNodes;
      }
      catch (Throwable ex) {
         logger.error("Failed to sort analysis nodes", ex);
         return null;
      }
   }

   /**
    * Checks the validity of the use case. Does this by checking the validity of all the inner nodes
    *
    * @return true if valid, false otherwise
    */
   public boolean isValid()
   {
      boolean isValid = true;
      for ( AnalysisNode node : nodes.values() ) {
         // The non-short-circuit &= calls isValid on every node even after one fails. An empty use
         // case is valid.
         isValid &= node.isValid();
      }
      return isValid;
   }

   @Override
   public void progress(double d)
   {
      super.progress(d);
   }

   /**
    * Resets all internal nodes and clears information recieved while running
    * @param clearInputs - whether to clear inputs
    */
   public void reset( boolean clearInputs )
   {
      for ( AnalysisNode node : nodes.values() ) {
         node.reset( clearInputs );
      }

      // Clears recorded events so the next run starts with an empty list, then returns the use
      // case to the new state.
      eventListener.getEvents().clear();
      
      setCurrentState(State.NEW);
   }

   public void refresh()
   {
      setChanged();
      notifyObservers("GRAPH_CHANGED");
   }

   public String getStatus()
   {
      return status;
   }

   public void setStatus(String status)
   {
      String old = this.status;
      this.status = status;
      // PropertyChangeSupport sends no event when the old and new values are equal and not null.
      support.firePropertyChange("status", old, status);
   }

   public ExecutableListener getExecutableListener()
   {
      // Created once on first request and reused afterwards.
      if ( executableListener == null ) {
         executableListener = new MyExecutableListener();
      }
      return executableListener;
   }

   private class MyExecutableListener implements ExecutableListener
   {
      @Override
      public void analysisDone( String nodeUid, List<URI> resultUri )
      {
         // Results for a uid that is not in the map are ignored.
         AnalysisNode analysisNode = nodes.get(nodeUid);
         if ( analysisNode != null) {
            analysisNode.done(resultUri);
         }
      }

      @Override
      public void analysisMaximum(String nodeUid, int maximum)
      {
         AnalysisNode analysisNode = nodes.get(nodeUid);
         analysisNode.setMaximum(maximum);
      }

      @Override
      public void analysisProgress(String nodeUid, double d)
      {
         AnalysisNode analysisNode = nodes.get(nodeUid);
         analysisNode.progress(d);
      }

      @Override
      public void analysisStateChange(String nodeUid, int state)
      {
         AnalysisNode analysisNode = nodes.get(nodeUid);
         analysisNode.stateChange(state);
      }

      @Override
      public void totalDone(Throwable throwable)
      {
      }

      @Override
      public void totalMaximum(int maximum)
      {
         UseCase.this.setMaximum(maximum);
      }

      @Override
      public void totalProgress(double d)
      {
         UseCase.this.progress(d);
      }

      @Override
      public void totalStateChange(int state)
      {
         // The state is stored on the use case before the status text changes.
         UseCase.this.setCurrentState(state);
         // state 2 marks the whole run as finished
         if ( state == State.DONE ) {
            UseCase.this.setStatus("Done");
         }
      }
   }

   public Collection<AnalysisNode> getAnalysisNodes()
   {
      // A live view of the map's values, so nodes added or removed later show up in it.
      return nodes.values();
   }

   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      support.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      support.removePropertyChangeListener(listener);
   }

   public AnalysisEventListener getEventListener()
   {
      return eventListener;
   }

   public Scenario getScenario()
   {
      return scenario;
   }

   public void setScenario(Scenario scenario)
   {
      this.scenario = scenario;
      // Setting a scenario also registers this use case with it, and from then on getRoi returns
      // the scenario's region.
      scenario.addUseCase(this);
   }

   /**
    * Get the unique id of this use case, generating a random one on first use
    * @return the unique id
    */
   public String getUniqueId()
   {
      if ( uniqueId == null ) {
         // Generated once and kept for the object's lifetime, e.g. "useCase:" followed by a random
         // int such as 48213.
         uniqueId = "useCase:" + RandomUtils.nextInt();
      }
      return uniqueId;
   }

   public RegionOfInterest getRoi() {
     // The scenario's region takes precedence, so setRoi has no visible effect on getRoi while a
     // scenario is set.
     if(scenario !=null)
     {
       return scenario.getRegionOfInterest();
     }
     return roi;
   }

   public void setRoi(RegionOfInterest roi) {
     this.roi= roi;
   }

   
   public String getName()
   {
      // Recomputed while the name is null or the default. For example, if A's output feeds B, the
      // sort gives [A, B] and the name becomes B's friendly name. An empty or failed sort leaves
      // the default, so the name is recomputed on the next call.
      if (name == null || name.equals(DEFAULT_USE_CASE_NAME) ) {
         Collection<AnalysisNode> topoSortedNodes = getTopoSortedAnalysisNodes(true);
         if (topoSortedNodes == null || topoSortedNodes.size() == 0 ) {
            name = DEFAULT_USE_CASE_NAME;
         }
         else {
            AnalysisNode[] nodes = topoSortedNodes.toArray(new AnalysisNode[topoSortedNodes.size()]);
            name = nodes[topoSortedNodes.size() - 1].getAnalysisDescription().getFriendlyName();
         }
      }
      return name;
   }

   public void setName(String scenarioName)
   {
      // Setting the default name here makes getName derive a name again.
      this.name = scenarioName;
      setChanged();
      notifyObservers("ACTUAL_VALUE");
   }

   public Element asElement()
   {
      Element element = new DefaultElement("use-case");
      element.addAttribute("name", getName());
      // Writes the scenario's region when there is a scenario, otherwise the roi field.
      RegionOfInterest region = getRoi();
      if ( region != null ) {
         element.add(region.asElement());
      }
      Element nodesElement = element.addElement("nodes");

      // Nodes are written in topological order so that, when reloading, each ancestor is already
      // in the map when a dependent's placeholder looks it up by node-id.
      Collection<AnalysisNode> topoNodes = getTopoSortedAnalysisNodes(true);
      if ( topoNodes == null ) {
         // An unordered graph cannot be saved in that order, so serialization stops with an
         // exception.
         throw new IllegalStateException("The analyses of " + getName() + " cannot be ordered");
      }
      for ( AnalysisNode node : topoNodes ) {
         Element nodeElement = node.asElement();
         nodesElement.add(nodeElement);
      }
      Element settings = element.addElement("settings");
      settings.add(new StringMapSerializer().valueAsSerializedElement(true, "settings", useCaseSettings));
      return element;

   }
   
   @SuppressWarnings("unchecked")
   public void initializeFromElement(Element fromElement)
   {
      // A saved region goes only into the roi field; the scenario is not touched.
      Element roiDescriptor = fromElement.element("roi");
      if(roiDescriptor!=null)
      {
         roi = new RegionOfInterest();
         roi.initializeFromElement(roiDescriptor);
      }

      Element nodesElement = fromElement.element("nodes");
      for ( Iterator i = nodesElement.elementIterator(); i.hasNext(); ) {
         Element nodeElement = (Element) i.next();
         
         String descriptionId = nodeElement.attributeValue("description-id");
         String nodeId = nodeElement.attributeValue("unique-id");
         
         AnalysisDescription description;
         try {
            // Any failure to load a description is rethrown as an unchecked exception naming the
            // id, which stops the whole load.
            description = new AnalysisDescription(descriptionId);
         }
         catch (Throwable ex) {
            throw new RuntimeException("Failed to create analysis description: " + descriptionId, ex);
         }
         // addAnalysisNode registers the node, subscribes to it and loads its defaults. The node
         // is then re-keyed to the saved id so node-id references in later parameters resolve.
         AnalysisNode node = addAnalysisNode(description);
         nodes.remove(node.getUniqueId());
         node.setUniqueId(nodeId);
         nodes.put(nodeId, node);
         // Parameters are filled after re-keying, using only the nodes read so far as possible
         // ancestors.
         populateNode(node, nodeElement);
      }
      
      // Replaces the settings map. The saved element must contain a settings element with a map
      // child.
      useCaseSettings = (Map<String, String>) StringMapSerializer.deserialize(fromElement.element("settings").element("map"));

   }
   
   private PayloadNode retrievePayloadNode(Map<String, PayloadNode> payloadMap, AnalysisNode analysisNode) {
      // Get-or-create keeps one PayloadNode per analysis node, shared between its role as a source
      // and as a dependent.
      PayloadNode payloadNode = payloadMap.get(analysisNode.getUniqueId());

      if ( payloadNode == null ) {
         payloadNode = new PayloadNode(analysisNode.getName(), analysisNode);
         payloadMap.put(analysisNode.getUniqueId(), payloadNode);
      }
      return payloadNode;
   }

   private Map<String, PayloadNode> buildPayloadNodeMap(boolean keepDone)
   {
      HashMap<String, PayloadNode> payloadNodes = new HashMap<String, PayloadNode>();
      
      // Build out payload map
      for ( AnalysisNode analysisNode : nodes.values() ) {
         
         if ( !analysisNode.isCompleted() || keepDone ) {
            PayloadNode payloadNode = retrievePayloadNode(payloadNodes, analysisNode);
            
            ParameterNode[] children = analysisNode.getOutputConnections();
            for ( ParameterNode paramNode : children ) {
               PayloadNode childPayloadNode = retrievePayloadNode(payloadNodes, paramNode.getAnalysisNode());
               // The receiving node depends on the node producing its input, so the sort puts the
               // producer first.
               childPayloadNode.addDependency(payloadNode);
            }
         }
      }
      
      return payloadNodes;
   }

   @SuppressWarnings("unchecked")
   private void populateNode(AnalysisNode node, Element nodeElement)
   {
      Iterator i = nodeElement.element("parameters").elementIterator();
      while(i.hasNext())
      {
         Element e = (Element)i.next();
         ParameterNode parameter = node.getParameter(e.attributeValue("description-key"));
         
         // Parameters saved without a value element keep whatever value they already had; only the
         // first child is read as the value.
         if(e.elements().size()!=0)
         {
            Element paramValue = (Element)e.elements().get(0);
            parameter.setValueFromSerializedElement(paramValue);
            Object val = parameter.getActualValue();

            if ( val instanceof Collection ) {
               Collection collection = (Collection) val;

               // Map by label
               Map<String, Element> valueElements = new HashMap<String, Element>();
               for ( Iterator vi = paramValue.elementIterator(); vi.hasNext(); ) {
                  Element valElement = (Element) vi.next();
                  
                  String text = valElement.getText();
                  if (text != null) {
                     valueElements.put(text, valElement);
                  }
               }
               
               // An explicit iterator is used so handleIndividualValue can remove the placeholder
               // from the collection while it is being walked.
               for ( Iterator iter = collection.iterator(); iter.hasNext(); ) {
                  Object value = iter.next();
                  
                  if ( value instanceof StubDataset)  {
                     handleIndividualValue(iter, parameter, null, (StubDataset) value, valueElements);
                  }
               }
            }
            else if ( val instanceof StubDataset) {
               // For a single value the value element itself carries the node-id attribute, so no
               // lookup map is needed.
               handleIndividualValue(null, parameter, paramValue, (StubDataset) val, null);
            }
         }
      }
   }

   /**
    * Replaces a dataset placeholder whose location refers to another node's output with a connection to that node.
    */
   private void handleIndividualValue(Iterator iter, ParameterNode parameter, Element paramValue, StubDataset dataset, Map<String, Element> valueElements)
   {
      // Only a location containing "${" is treated as a reference to another node's output; other
      // datasets are left unchanged.
      if ( dataset.getDataId().getLocation().contains("${") ) {
         if (valueElements != null) {
            paramValue = valueElements.get(dataset.getDataId().getLocation());
         }
         String nodeId = paramValue.attributeValue("node-id");
         AnalysisNode ancestor = nodes.get(nodeId);
         if (iter != null) {
            // The placeholder is removed from the collection before the ancestor is added as a
            // value.
            iter.remove();
         }
         // With single cardinality the ancestor records the connection and becomes the value;
         // otherwise the ancestor is only added as one more value.
         if ( parameter.getDescription().getCardinality().equals("single")) {
            ancestor.addOutputConnection(parameter);
            parameter.setActualValue(ancestor);
         }
         else {
            parameter.addValue(ancestor);
         }
      }
   }

   public void updateResultNames()
   {
      for ( AnalysisNode node : nodes.values() ) {
         node.incrementResultName();
      }

   }

   public void setSetting(String key, String val) {
      // A setting change is sent to observers as a graph change.
      useCaseSettings.put(key, val);
      setChanged();
      notifyObservers("GRAPH_CHANGED");
   }

   public String getSetting(String key) {
      return useCaseSettings.get(key);
   }
}

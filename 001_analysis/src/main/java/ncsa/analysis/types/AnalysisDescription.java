/*
 * Holds the description of one analysis: its id, help context, analysis type with named
 * properties, optional custom script, ordered groups, group visibility conditions, parameters,
 * outputs and sub-analysis iterator blocks. It converts that description to and from a dom4j
 * element. Building from a descriptor deserializes the descriptor's file into this object, then
 * resolves the custom script path inside the contributing plugin's bundle. Parameters contributed
 * by other plugins through an extension point are appended after the description's own.
 * generateEdges links descriptions into a graph: each one records the analyses that can consume
 * its produced types, and those analyses record it as a possible input.
 */
package ncsa.analysis.types;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.gis.SchemaProvider;
import ncsa.tools.common.UserFacing;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.types.Property;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class AnalysisDescription implements UserFacing {
	
	private final Logger logger = Logger.getLogger(getClass());

	public static final String TAG_SELF = "analysis-description";
	public static final String TAG_ID = "id";
	public static final String TAG_HELP_CONTEXT = "help-context";
	public static final String TAG_GROUPS = "groups";
	public static final String TAG_GROUP_NAME = "group-name";
	public static final String TAG_TYPE = "type";
	public static final String TAG_CUSTOM_SCRIPT = "custom-script";
	public static final String TAG_ANALYIS_TYPE = "analysis-type";
	public static final String TAG_GROUP_SHOW_WHEN = "group-show-when";
	public static final String ATTR_GROUP = "group";
	public static final String ATTR_NODE = "node";
	public static final String ATTR_VALUE = "value";
	public static final String TAG_PRODUCED_TYPES = "produced-types";
	
	/**
	 * Filled from the XML and written back by asElement, but getProducedTypes does not read this
	 * list; it derives the types from the outputs instead.
	 */
	private List<String> producedTypes = new LinkedList<String>();
	private String id;
	private String helpContext;
	private List<ParameterDescription> parameters = new LinkedList<ParameterDescription>();
	private List<String> groupList = new LinkedList<String>();
	private List<OutputDescription> outputs = new LinkedList<OutputDescription>();
	private List<SubAnalysisBlock> subAnalysisBlocks = new LinkedList<SubAnalysisBlock>();
	private String friendlyName;
	private URL customScriptUrl;
	private String customScriptString;
	private String analysisType;
	/**
	 * Keyed by property name, so a later property with the same name replaces an earlier one.
	 */
	private Map<String,Property> analysisTypeProperties = new HashMap<String,Property>();
	private String pluginId;
	private URL descriptorURL;
	private NewAnalysisDescriptor descriptor;
	/**
	 * Keyed by group name; each inner map holds the node, value and group entries read from one
	 * group-show-when element.
	 */
	private Map<String,Map<String,String>> groupShowWhens = new HashMap<String,Map<String,String>>();
	/**
	 * Both analysis lists are graph edges filled by generateEdges on this object and by
	 * addInputEdge called from other descriptions.
	 */
	private List<AnalysisDescription> possibleInputAnalyses = new LinkedList<AnalysisDescription>();
	private List<AnalysisDescription> possibleOutputAnalyses = new LinkedList<AnalysisDescription>();

	public AnalysisDescription() {
	}
	
	/**
	 * Looks the descriptor up by id in the "ncsa.analysis.newAnalyses" extension point; an unknown
	 * id throws UnknownExtensionException.
	 */
	public AnalysisDescription(String analysisDescriptorId) throws UnknownExtensionException, DeserializationException {
		NewAnalysisDescriptor descriptor = BaseDescriptorHelper.getDescriptorById(analysisDescriptorId, "ncsa.analysis.newAnalyses", NewAnalysisDescriptor.class);
		initializeFromDescriptor(descriptor);
	}
	
	public AnalysisDescription(NewAnalysisDescriptor descriptor) throws DeserializationException {
		initializeFromDescriptor(descriptor);
	}
	
	private void initializeFromDescriptor(NewAnalysisDescriptor descriptor) throws DeserializationException{
		this.descriptor = descriptor;
		descriptorURL = descriptor.getDescriptorUrl();
		XmlUtils.deserializeUserFacingBeanFromFile(descriptor.getDescriptorUrl(), this);
		// The script path is resolved relative to the bundle of the plugin that contributed the
		// descriptor. A bad path leaves customScriptUrl null and is only logged at debug level.
		if(customScriptString!=null){
			pluginId = descriptor.getElement().getContributor().getName();
			customScriptUrl = Platform.getBundle(pluginId).getEntry(customScriptString); 
			if(customScriptUrl==null){
				logger.debug("Bad custom script path");
			}
		}
	}
	


	@Override
	public Element asElement() {
		Element analysisDescriptionElement = new DefaultElement(TAG_SELF);
		analysisDescriptionElement.addAttribute(TAG_ID, id);
		analysisDescriptionElement.addAttribute(TAG_HELP_CONTEXT, helpContext);
		if(analysisType!=null){
			Element analysisTypeElement = analysisDescriptionElement.addElement(TAG_ANALYIS_TYPE);
			analysisTypeElement.addAttribute(TAG_TYPE, analysisType);
			// Properties come from a HashMap, so their order in the output need not match the
			// order in which they were read.
			Collection<Property> properties = analysisTypeProperties.values();
			for(Property property : properties){
				analysisTypeElement.add(property.asElement());
			}
		}
		// The raw path string is written, not the resolved URL, so reading the element back can
		// resolve it again.
		if(customScriptString!=null){
			Element customScriptElement = analysisDescriptionElement.addElement(TAG_CUSTOM_SCRIPT);
			customScriptElement.setText(customScriptString);
		}
		Element groupsElement = analysisDescriptionElement.addElement(TAG_GROUPS);
		for(String groupName : groupList){
			Element groupNameElement = groupsElement.addElement(TAG_GROUP_NAME);
			groupNameElement.setText(groupName);
		}
		Element producedTypesElement = analysisDescriptionElement.addElement(TAG_PRODUCED_TYPES);
		for(String type : producedTypes){
			Element typeElement = producedTypesElement.addElement(TAG_TYPE);
			typeElement.setText(type);
		}
		
		for(SubAnalysisBlock block : subAnalysisBlocks){
			analysisDescriptionElement.add(block.asElement());
		}
		
		for(ParameterDescription p : parameters){
			analysisDescriptionElement.add(p.asElement());
		}
		for(OutputDescription o : outputs){
			analysisDescriptionElement.add(o.asElement());
		}
		
		// Show-when entries also come from a HashMap, so their element order is not stable. The
		// group attribute comes from the outer key, not from the inner map.
		Set<String> showWhenGroups = groupShowWhens.keySet();
		for(String showWhenGroup : showWhenGroups){
			Element showWhenElement = analysisDescriptionElement.addElement(TAG_GROUP_SHOW_WHEN);
			Map<String,String> showWhenMap = groupShowWhens.get(showWhenGroup);
			String node = showWhenMap.get(ATTR_NODE);
			String value = showWhenMap.get(ATTR_VALUE);
			showWhenElement.addAttribute(ATTR_GROUP, showWhenGroup);
			showWhenElement.addAttribute(ATTR_NODE, node);
			showWhenElement.addAttribute(ATTR_VALUE, value);
		}
		return analysisDescriptionElement;
	}

	/**
	 * Lists are appended to rather than replaced, so calling this twice on one object duplicates
	 * groups, produced types, parameters, outputs and blocks, while the maps simply overwrite
	 * matching keys.
	 */
	@Override
	public void initializeFromElement(Element element) {
		id = element.attributeValue(TAG_ID);
		helpContext = element.attributeValue(TAG_HELP_CONTEXT);
		Element analysisTypeElement = element.element(TAG_ANALYIS_TYPE);
		if(analysisTypeElement!=null){
			analysisType = analysisTypeElement.attributeValue(TAG_TYPE);
			Iterator propertiesIt = analysisTypeElement.elementIterator("property");
			while(propertiesIt.hasNext()){
				Element propertyElement = (Element) propertiesIt.next();
				Property property = new Property();
				property.initializeFromElement(propertyElement);
				analysisTypeProperties.put(property.getName(), property);
			}
		}
		// dom4j returns null when there is no custom-script child, and that null is what tells
		// initializeFromDescriptor to skip script resolution.
		customScriptString = element.elementText(TAG_CUSTOM_SCRIPT);
		Iterator showWhensIt = element.elementIterator(TAG_GROUP_SHOW_WHEN);
		while(showWhensIt.hasNext()){
			Element showWhenElement = (Element) showWhensIt.next();
			String node = showWhenElement.attributeValue(ATTR_NODE);
			String value = showWhenElement.attributeValue(ATTR_VALUE);
			String group = showWhenElement.attributeValue(ATTR_GROUP);
			Map<String,String> showWhenMap = new HashMap<String,String>();
			showWhenMap.put(ATTR_NODE, node);
			showWhenMap.put(ATTR_VALUE, value);
			showWhenMap.put(ATTR_GROUP, group);
			// Two show-when elements for the same group leave only the later one.
			groupShowWhens.put(group,showWhenMap);
		}
		Element groups = element.element(TAG_GROUPS);
		if(groups!=null){
			Iterator groupNamesIt = groups.elementIterator(TAG_GROUP_NAME);
			while(groupNamesIt.hasNext()){
				Element groupNameElement = (Element) groupNamesIt.next();
				groupList.add(groupNameElement.getTextTrim());
			}
		}
		
		Element producedTypesElement = element.element(TAG_PRODUCED_TYPES);
		if(producedTypesElement!=null){
			Iterator typeIt = producedTypesElement.elementIterator(TAG_TYPE);
			while(typeIt.hasNext()){
				Element typeElement = (Element) typeIt.next();
				producedTypes.add(typeElement.getTextTrim());
			}
		}
		

		for(Iterator<Element> parameterIt = element.elementIterator("parameter"); parameterIt.hasNext(); ){
			Element param = parameterIt.next();
			parameters.add(new ParameterDescription(param));
		}
		for(Iterator<Element> outputIt = element.elementIterator("output"); outputIt.hasNext(); ){
			Element output = outputIt.next();
			outputs.add(new OutputDescription(output));
		}
		
		for(Iterator<Element> subAnalysisIt = element.elementIterator("sub-analysis-iterator"); subAnalysisIt.hasNext(); ){
			Element subAnalysisElement = subAnalysisIt.next();
			subAnalysisBlocks.add(new SubAnalysisBlock(subAnalysisElement));
		}
		
		// Extension parameters go after the element's own parameters. This step relies on id
		// having been read above, because the extension lookup compares each contribution against
		// it.
		parameters.addAll(getAnalysisDescriptionExtensionParameters());
	}
	
	/**
	 * Scans every contribution to "ncsa.analysis.analysisDefinitionExtension". Each contribution
	 * whose analysisDescriptionId equals this id supplies a file, and every child of that file's
	 * root element becomes a parameter flagged as a map. Read or parse errors are logged and that
	 * file is skipped, but parameters already collected from it are kept.
	 */
	private List<ParameterDescription> getAnalysisDescriptionExtensionParameters(){
		List<ParameterDescription> extensionParameters = new LinkedList<ParameterDescription>();
		IConfigurationElement[] configElements = Platform.getExtensionRegistry().getExtensionPoint("ncsa.analysis.analysisDefinitionExtension").getConfigurationElements();
		for(IConfigurationElement element : configElements){
			if(id.equals(element.getAttribute("analysisDescriptionId"))){
				URL extensionDescription = BaseDescriptorHelper.getResourceUrl("descriptionExtensionFile", element);
				InputStream in = null;
				try{
					in = extensionDescription.openStream();
					Element descriptionElement = XmlUtils.dom4jElementFromStream(in);
					// Every child is taken, whatever its tag name.
					for(Iterator<Element> parameterIt = descriptionElement.elementIterator(); parameterIt.hasNext(); ){
						Element param = parameterIt.next();
						ParameterDescription parameterDescription = new ParameterDescription(param);
						parameterDescription.setIsMap(true);
						extensionParameters.add(parameterDescription);
					}
				} catch (IOException e) {
					logger.error("cannot read analysis description extension", e);
				} catch (DocumentException e) {
					logger.error("cannot read analysis description extension", e);
				} finally{
					// The stream is closed in finally, so it is released whether parsing succeeds
					// or fails. A close failure is only logged.
					try {
						if(in!=null){
							in.close();
						}
					} catch (IOException e) {
						logger.error("cannot close stream for description extension",e);
					}
				}
			}
		}
		return extensionParameters;
	}
	
	public List<ParameterDescription> getParameters() {
		return parameters;
	}
	public void setParameters(List<ParameterDescription> parameters) {
		this.parameters = parameters;
	}
	public void addParameter(ParameterDescription parameterDescription) {
		this.parameters.add(parameterDescription);
	}
	public List<OutputDescription> getOutputs() {
		return outputs;
	}
	public void setOutputs(List<OutputDescription> outputs) {
		this.outputs = outputs;
	}
	public void addOutput(OutputDescription outputDescription) {
		outputs.add(outputDescription);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Returns the live list, so changes by the caller alter this description's group order.
	 */
	public List<String> getOrderedGroupList(){
		return groupList;
	}
	
	/**
	 * Accepts a string array of group names which are then set in the order they exist in the array.
	 * Groups are cleared when this method is called
	 * @param groupList
	 */
	public void setOrderedGroups(String[] groupList){
		this.groupList.clear();
		for(String group : groupList){
			this.groupList.add(group);
		}
	}
	
	/**
	 * For each output with a property named "schema" of type "schema", the property's value is
	 * mapped through SchemaProvider.getTypeByFullId. Outputs without one are skipped, so two
	 * outputs with schemas give a list of two types.
	 */
	public List<String> getProducedTypes(){
		List<String> producedTypes = new LinkedList<String>();
		for(OutputDescription outputDescription : outputs){
			Property property = outputDescription.getPropertyByNameAndType("schema", "schema");
			if(property != null){
				String uri = SchemaProvider.getTypeByFullId(property.getValue());
				producedTypes.add(uri);
			}
		}
		return producedTypes;
	}
	
	public String getFriendlyName(){
		// Derived from the id on first call and cached, so a later setId does not change the
		// friendly name.
		if(friendlyName==null){
			friendlyName = AnalysisUtils.getNameFromId(getId());
		}
		return friendlyName;
	}

	public URL getCustomScriptUrl() {
		return customScriptUrl;
	}

	public void setCustomScriptUrl(URL customScriptUrl) {
		this.customScriptUrl = customScriptUrl;
	}

	public String getCustomScriptString() {
		return customScriptString;
	}

	public void setCustomScriptString(String customScriptString) {
		this.customScriptString = customScriptString;
	}

	public Property getProperty(String key){
		return analysisTypeProperties.get(key);
	}
	
	public String getPluginId(){
		return pluginId;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}

	public String getHelpContext() {
		return helpContext;
	}

	public String getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(String analysisType) {
		this.analysisType = analysisType;
	}

	public Map<String, Property> getAnalysisTypeProperties() {
		return analysisTypeProperties;
	}

	public void setAnalysisTypeProperties(
			Map<String, Property> analysisTypeProperties) {
		this.analysisTypeProperties = analysisTypeProperties;
	}
	
	public List<SubAnalysis> getSubAnalyses(){
		List<SubAnalysis> subAnalyses = new LinkedList<SubAnalysis>();
		for(SubAnalysisBlock block : subAnalysisBlocks){
			subAnalyses.addAll(block.getAnalyses());
		}
		return subAnalyses;
	}
	
	public List<SubAnalysisBlock> getSubAnalysisBlocks(){
		return subAnalysisBlocks;
	}

	/**
	 * Linear search that returns the first parameter whose key matches, or null if none does.
	 */
	public ParameterDescription getParameterDescription(String key) {
		for(ParameterDescription param : parameters){
			if(param.getKey().equals(key)){
				return param;
			}
		}
		return null;
	}

	public NewAnalysisDescriptor getDescriptor() {
		return descriptor;
	}

	public Map<String, Map<String, String>> getGroupShowWhens() {
		return groupShowWhens;
	}

	public List<AnalysisDescription> getPossibleInputAnalyses() {
		return possibleInputAnalyses;
	}

	

	/**
	 * Asks AnalysisManager for analyses that accept any of the produced types, appends them as
	 * possible outputs, and registers this description as an input on each one. A second call
	 * appends the same outputs again, while addInputEdge keeps the other side free of duplicates.
	 */
	public void generateEdges(Map<String, AnalysisDescription> idMap) {
		List<String> producedTypes = getProducedTypes();
		AnalysisManager manager = AnalysisManager.getInstance();
		List<AnalysisDescription> canBeInputFor = manager.findPossibleAnalysesByType(producedTypes);
		possibleOutputAnalyses.addAll(canBeInputFor);

		for(AnalysisDescription description : possibleOutputAnalyses){
			description.addInputEdge(this);
		}
	}

	public void addInputEdge(AnalysisDescription parent) {
		// This class does not override equals, so the duplicate check compares object identity.
		if(!possibleInputAnalyses.contains(parent)){
			possibleInputAnalyses.add(parent);
		}
	}

	public List<AnalysisDescription> getPossibleOutputAnalyses() {
		return possibleOutputAnalyses;
	}

	@Override
	public String toString(){
		return getFriendlyName();
	}
}

package org.pelsano.cmcs.dsmgmt.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.pelsano.cmcs.util.CMCSProperties;
import org.pelsano.cmcs.util.CaptureErrorHandler;
import org.pelsano.cmcs.util.LoggerUtils;
import org.pelsano.cmcs.util.NSProperty;
import org.pelsano.cmcs.util.SimpleDateFormat;
import org.pelsano.cmcs.util.UrlUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PedigreeUtils
{
	public static final String DCNS 				= "http://purl.org/dc/elements/1.1/";
	public static final String DCTERMSNS			= "http://purl.org/dc/terms/";
	public static final String CMCSNS 				= "http://purl.oclc.org/NET/cmcs/schema/";
	public static final String CMCSEXPNS			= "http://purl.oclc.org/NET/cmcs/exp/schema/";
	public static final String CMCSINTNS			= "http://purl.oclc.org/NET/cmcs/internal/schema/";
	public static final String RDFNS 				= "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	public static final String XLINKNS 				= "http://www.w3.org/1999/xlink";

	/** The singleton logger */
	private static Logger mLogger = Logger.getLogger("org.pelsano.cmcs");

	/**
	 * Disable the default constructor by making it private.
	 */
	private PedigreeUtils()
	{
	}

	/**
	 * Creates a parser factory that does not load external entities or DTDs.
	 */
	private static DocumentBuilderFactory newSafeFactory()
	{
		// The factory keeps its default of not being namespace aware. Tag and attribute lookups in
		// this class therefore match prefixed names literally.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// One try covers all three features, so if an earlier feature is rejected, the later ones
		// are not applied.
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e)
		{
			// the parser does not know these features, keep its defaults
		}
		return dbf;
	}

	/**
	 * Note: If there is only one element in the values Vector and that element already contains an XML Bag, then 
	 * it is returned as an RDF Bag with out modification. This prevents the creation of nested bags.
	 * Gathers one or more elements of input and creates an XML string of those
	 * elements defined using the <Bag> ... </Bag> tag.
	 * 
	 * @param values Vector collection of string values to be put into a RDF Bag
	 * @return String the "XML String" representation of the RDF Bag or the original XML string
	 */
	static public String makeRDFBag(Vector values)
	{
		// The test is a plain substring search, so any single value containing "<Bag" anywhere is
		// returned unchanged.
		if (values.size() == 1)
		{
			Object firstObj = values.elementAt(0);
			String temp = firstObj.toString();
			if (temp.indexOf("<Bag") >= 0)
			{
				return temp;
			}
		}

		String XMLString = new String();
		CMCSProperties props = CMCSProperties.getCMCSProperties();
		String rdfNamespace = props.getProperty("rdfns");
		int numItems = values.size();
		// An empty vector yields an empty string, not an empty bag.
		if (numItems > 0)
		{
			// The default namespace and the rdf prefix are bound to the same URI, so item text may
			// use either "li" or "rdf:li" form.
			XMLString = "<Bag xmlns=\"" + rdfNamespace + "\"" + " xmlns:rdf=\"" + rdfNamespace + "\"" + ">";
			for (int i = 0; i < numItems; i++)
			{
				String nextTag = values.elementAt(i).toString();
				mLogger.info("makeRDFBag item" + nextTag);
				// Empty items are skipped. If every item is empty, the result is a Bag with no li
				// children.
				if ((nextTag != null) && (!nextTag.equals("")))
				{
					XMLString = XMLString + "<li xmlns=\"" + rdfNamespace + "\">";
					XMLString = XMLString + nextTag + "</li>";
				}
			}
			XMLString = XMLString + " </Bag>";
		}
		return XMLString;
	}

	/**
	 * Function returns "XML String" representation of a RDF property that is of type href
	 * @param 	role	An optional element that describes additional information about the href
	 * @param 	type 	MUST be the string "simple" for xlinks used by this project at this time.
	 * 					Description of this is included as an optional element in case the system is extended
	 * @param 	title	An optional element containing the "name" of the attribute
	 * @param 	href 	The new value of the property being modified
	 * @return 			String containing full URL in XML href format
	 */
	static public String makeRelativeXMLforHref(String role, String type, String title, String href)
	{
		// The href is reduced to a path relative to the webapp before the element is built.
		String relativePath = UrlUtils.getPathRelativeToWebapp(href);
		String XML = makeXMLforHref(role, type, title, relativePath);
		return XML;
	}

	static public String makeXMLforHref(String role, String type, String title, String href)
	{
		String XMLString = new String();
		CMCSProperties props = CMCSProperties.getCMCSProperties();
		props.getProperty("rdfns");
		String xlinkNamespace = props.getProperty("xlinkns");
		String cmcsNamespace = props.getProperty("cmcsns");
		// href and the other values are concatenated as given, so they must already be valid
		// attribute text without unescaped quotes, '<' or '&'.
		XMLString = "<href xmlns=\"" + cmcsNamespace + "\" xlink:href=\"";
		XMLString = XMLString + href + "\" ";

		// The title, type and role arguments must not be null. Blank ones, after trimming, produce
		// no attribute.
		title = title.trim();
		type = type.trim();
		role = role.trim();
		if (title.length() != 0)
		{
			XMLString = XMLString + "xlink:title=\"" + title + "\" ";
		}
		if (type.length() != 0)
		{
			XMLString = XMLString + "xlink:type=\"" + type + "\" ";
		}
		if (role.length() != 0)
		{
			XMLString = XMLString + "xlink:role=\"" + role + "\" ";
		}
		XMLString = XMLString + "xmlns:cmcs=\"" + cmcsNamespace;
		XMLString = XMLString + "\" xmlns:xlink=\"" + xlinkNamespace;
		XMLString = XMLString + "\"></href>";

		return XMLString;
	}

	/**
	 * Function returns "XML String" representation of an RDF property that is of type href
	 * @param 	xlink Xlink object that describes the Xlink
	 * @return 			String containing Xlink in XML href format
	 */
	static public String makeXMLforHref(Xlink xlink)
	{
		String XMLString = new String();
		CMCSProperties props = CMCSProperties.getCMCSProperties();
		props.getProperty("rdfns");
		String xlinkNamespace = props.getProperty("xlinkns");
		String cmcsNamespace = props.getProperty("cmcsns");
		String href = xlink.getHref();
		String title = xlink.getTitle();
		String type = xlink.getType();
		String role = xlink.getRole();

		XMLString = "<href xmlns=\"" + cmcsNamespace + "\" xlink:href=\"";
		XMLString = XMLString + href + "\" ";

		// The Xlink getters must return non-null strings. Blank values are left out of the output.
		title = title.trim();
		type = type.trim();
		role = role.trim();
		if (title.length() != 0)
		{
			XMLString = XMLString + "xlink:title=\"" + title + "\" ";
		}
		if (type.length() != 0)
		{
			XMLString = XMLString + "xlink:type=\"" + type + "\" ";
		}
		if (role.length() != 0)
		{
			XMLString = XMLString + "xlink:role=\"" + role + "\" ";
		}
		XMLString = XMLString + "xmlns:cmcs=\"" + cmcsNamespace;
		XMLString = XMLString + "\" xmlns:xlink=\"" + xlinkNamespace;
		XMLString = XMLString + "\"></href>";
		return XMLString;
	}

	/**
	 * Function returns "XML String" representation of species property
	 * @param 	spList	A vector of species to write
	 * @return 		String containing a full species list in XML format
	 * 	<species>
	 *    <cas></cas>
	 *    <formulaList>
	 *      <formula type=""></formula>
	 *      <formula type=""></formula>
	 *    </formulaList>
	 *    <nameList>
	 *    	<name type=""></name>
	 *      <name type=""></name>
	 *    </nameList>
	 *  </species>
	 */
	static public String makeXMLforSpeciesList(Vector spList)
	{
		String XMLString = new String();
		CMCSProperties props = CMCSProperties.getCMCSProperties();
		String cmcsNamespace = props.getProperty("cmcsns");

		// An empty list produces an empty string rather than an empty speciesList element.
		if (spList.isEmpty())
		{
			return "";
		}
		XMLString = "<speciesList xmlns=\"" + cmcsNamespace + "\"> ";
		int size = spList.size();
		for (int idx = 0; idx < size; idx++)
		{
			XMLString = XMLString + "<species xmlns=\"" + cmcsNamespace + "\"> ";
			Species species = (Species) spList.get(idx);
			String cas = species.getCas().trim();
			if (cas != null && !cas.equals(""))
			{
				XMLString = XMLString + "<cas xmlns=\"" + cmcsNamespace + "\">";
				XMLString = XMLString + cas + "</cas> ";
			}

			boolean hasFormulas = false;
			// This is called until it returns null, and the loop relies on that to end. The
			// formulaList wrapper is only opened when at least one entry exists, and hasFormulas
			// closes it.
			Species.Tuple tup = species.removeFirstFormulaInList();
			if (tup != null)
			{
				XMLString = XMLString + "<formulaList xmlns=\"" + cmcsNamespace + "\"> ";
			}
			while (tup != null)
			{
				hasFormulas = true;
				String formula = tup.getValue();
				String type = tup.getType();
				XMLString = XMLString + "<formula xmlns=\"" + cmcsNamespace + "\"";
				// The type must be non-null. An empty type omits the attribute.
				if (type.length() != 0)
				{
					XMLString = XMLString + " type=\"" + type + "\"";
				}
				XMLString = XMLString + ">";
				XMLString = XMLString + formula + "</formula> ";
				tup = species.removeFirstFormulaInList();
			}
			if (hasFormulas)
			{
				XMLString = XMLString + "</formulaList>";
			}

			// stuff for name type
			boolean hasNames = false;
			// The names follow the same pattern as the formulas: the list is opened on the first
			// entry and closed only if one was written.
			tup = species.removeFirstNameInList();
			if (tup != null)
			{
				XMLString = XMLString + "<nameList xmlns=\"" + cmcsNamespace + "\"> ";
			}
			while (tup != null)
			{
				hasNames = true;
				String name = tup.getValue();
				String type = tup.getType();
				XMLString = XMLString + "<name xmlns=\"" + cmcsNamespace + "\"";
				if (type.length() != 0)
				{
					XMLString = XMLString + " type=\"" + type + "\"";
				}
				XMLString = XMLString + ">";
				XMLString = XMLString + name + "</name> ";
				tup = species.removeFirstNameInList();
			}
			if (hasNames)
			{
				XMLString = XMLString + "</nameList> ";
			}

			XMLString = XMLString + "</species> ";
		}
		XMLString = XMLString + "</speciesList> ";
		return XMLString;
	}

/**
 * 
 *   <dcterms:hasFormat>
 *    <cmcs:translation xlink:href="http://google.com" xlink:title="java.google.com" xlink:role="listing" />
 *    <cmcs:translation xlink:href="http://google.com" xlink:title="ruby.google.com(listing)" xlink:role="code" />
 *    <cmcs:translation xlink:href="http://google.com" xlink:title="c.google.com"  xlink:role="code" />
 * 	</dcterms:hasFormat>
 * 
 *
 * @param propValue
 * @param result    A vector of translation properties that will be initalized in this array
 * @throws Exception 
 */
	public static void parseTranslations(String propValue, Vector result) throws Exception {

		// Without "<translation" in the value, nothing is parsed and result is unchanged.
		if (propValue.indexOf("<translation") != -1)
		{			
		
			// create the DOM parser and parse 
			DocumentBuilderFactory dbf = newSafeFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// need to add an outter root tag so the string will be correctly parsed
			propValue = "<myroot>" + propValue + "</myroot>";
			
			Document doc = db.parse(new InputSource(new StringReader(propValue)));

			// find all translation tags since there may be more than one
			NodeList translationNodes = doc.getElementsByTagName("translation");
			for (int idx = 0; idx < translationNodes.getLength(); idx++) {
				//create a TranslationProperty object and fill it in with this nodes stuff
				Element translation = (Element)translationNodes.item(idx);
				// Without namespace awareness, attributes are looked up by their literal qualified
				// name, so only the "xlink" prefix is recognised. A missing attribute yields an
				// empty string.
				String translatedUrl = translation.getAttribute("xlink:href");
				String translationName = translation.getAttribute("xlink:title");
				// The title is cut at the first '(', for example "ruby.google.com(listing)"
				// becomes "ruby.google.com". It is not trimmed, so any space before '(' is kept.
				int pos = translationName.indexOf('(');
				if(pos >= 0) {
					translationName = translationName.substring(0,pos);
				}
				result.add(new TranslationProperty(translationName, translatedUrl));
			}
		}

	}

/**
 * 
 *	<notebookroot>
 *	  <child xlink:href="http://google.com" />
 *	  <child xlink:href="http://google.com" />
 *	  <child xlink:href="http://google.com" />
 *	</notebookroot>
 * 
 *
 * @param propValue
 * @param result    A vector of children url paths that will be initalized in this array
 * @throws Exception 
 */
	public static void parseChildren(String propValue, Vector result) throws Exception {

		// The value is not wrapped here, so it must be a document with a single root.
		if (propValue.indexOf("<notebookroot") != -1)
		{			
		
			// create the DOM parser and parse 
			DocumentBuilderFactory dbf = newSafeFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(new InputSource(new StringReader(propValue)));

			// find all child tags since there may be more than one
			NodeList childNodes = doc.getElementsByTagName("child");
			for (int idx = 0; idx < childNodes.getLength(); idx++) {

				// need to support xlink and href tags
				Element child = (Element)childNodes.item(idx);
				String href = child.getAttribute("xlink:href");
				// This falls back to a plain href attribute. If neither attribute is present, an
				// empty string is still added, so result gets one entry per child element.
				if (href == null || href.equals("")) {
					href = child.getAttribute("href");
				}
				result.add(href);
			}
		}

	}

	/**
	 * Parses out a bag of a set of title values into a Vector. If the <li> elements have no
	 * nested tags then it will just place the text in the Vector. If an <li> element holds a
	 * nested element then that element is serialized back into an XML string.
	 * The text is parsed and converted into a vector with one element for
	 * each instance of text between <li> tag pairs.
	 * <Bag xmlns="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
	 *     <li xmlns="http://www.w3.org/1999/02/22-rdf-syntax-ns#">value1</li>
	 *     <li xmlns="http://www.w3.org/1999/02/22-rdf-syntax-ns#">value2</li>
	 * </Bag>
	 * 
	 * @param propValue A String containing the RDF Bag.
	 * @param result    A vector that receives each value within the bag as separate elements.
	 * @throws Exception 
	 */
	public static void parseBag(String propValue, Vector result) throws Exception
	{
		if (propValue.indexOf("<Bag") != -1)
		{
			DocumentBuilderFactory dbf = newSafeFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The text is read as characters, so no charset conversion takes place.
			Document doc = db.parse(new InputSource(new StringReader(propValue)));
			// The factory is not namespace aware, so this matches elements named exactly "li", not
			// "rdf:li", and it also matches li elements nested at any depth inside another li.
			// Those nested ones add their own entries after their parent.
			NodeList liNodes = doc.getElementsByTagName("li");
			String item = null;
			Node content = null;
			for (int idx = 0; idx < liNodes.getLength(); idx++)
			{
				Element el = (Element) liNodes.item(idx);

				// check for a line feed before the first nested element
				NodeList children = el.getChildNodes();
				// When the li holds whitespace followed by a nested element, item(1) is that
				// element, and it is taken over the leading text. With a single child, or when the
				// second child is not an element, the first child is used. Mixed content beyond
				// these two positions is ignored.
				if (children.getLength() > 1 && children.item(1).getNodeType() == Node.ELEMENT_NODE)
				{
					content = children.item(1);
				}
				else
				{
					content = el.getFirstChild();
				}

				// An empty li adds an empty string, which keeps one result entry per li.
				if (content == null)
				{
					item = new String();
					result.add(item);

				}
				else
				{

					// elements are serialized, text is taken as is
					int type = content.getNodeType();
					switch (type)
					{
					case Node.ELEMENT_NODE:
						XMLSerializer serializer = new XMLSerializer();
						StringWriter strWriter = new StringWriter();
						OutputFormat outFormat = new OutputFormat();
						serializer.setOutputCharStream(strWriter);
						serializer.setOutputFormat(outFormat);
						serializer.serialize((Element) content);
						item = strWriter.toString();
						strWriter.close();
						break;
					case Node.TEXT_NODE:
					case Node.CDATA_SECTION_NODE:
						item = content.getNodeValue();
						break;
					default:
						item = new String();
					}

					result.add(item);
				}
			}
		}
	}

	/**
	 * Parses out a species list for a possible XML string containing a list of species.
	 * 
	 * @param propValue A String containing the data within the RDF SpeciesList.
	 * @param result    A vector of species that will be initalized in this array
	 */
	public static void parseSpeciesList(String propValue, Vector result) throws Exception
	{
		// Each species is expected to hold text in every formula and name element. getFirstChild
		// returns null for an empty element. A missing or empty cas element gives an empty CAS.
		if (propValue.indexOf("<speciesList") != -1)
		{
			DocumentBuilderFactory dbf = newSafeFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(propValue)));

			// find all species tags since there may be more than one
			NodeList speciesNodes = doc.getElementsByTagName("species");
			for (int idx = 0; idx < speciesNodes.getLength(); idx++)
			{
				Element el = (Element) speciesNodes.item(idx);
				// create a new species;
				Species sp = new Species("");

				NodeList casNodeList = el.getElementsByTagName("cas");
				if (casNodeList.getLength() > 0)
				{
					// There should only be one CAS entry in the species
					Element casElement = (Element) casNodeList.item(0);
					Node casNode = casElement.getFirstChild();
					String casValue = (casNode == null) ? null : casNode.getNodeValue();
					sp.setCas(casValue);
				}

				NodeList formNodesList = el.getElementsByTagName("formula");
				if (formNodesList != null)
				{
					// there may be more than one formula in a species
					for (int formidx = 0; formidx < formNodesList.getLength(); formidx++)
					{
						Element formula = (Element) formNodesList.item(formidx);
						Node formNode = formula.getFirstChild();
						String formValue = formNode.getNodeValue();
						// Parsed formulas and names are stored with an empty type. The type
						// attribute written by makeXMLforSpeciesList is not read back.
						String type = new String();
						sp.addFormulaToList(formValue, type);
					}
				}

				NodeList nameNodesList = el.getElementsByTagName("name");
				if (nameNodesList != null)
				{
					// there may be more than one name in a species
					for (int nameidx = 0; nameidx < nameNodesList.getLength(); nameidx++)
					{
						Element name = (Element) nameNodesList.item(nameidx);
						Node nameNode = name.getFirstChild();
						String nameValue = nameNode.getNodeValue();
						String type = new String();
						sp.addNameToList(nameValue, type);
					}
				}

				// add the new species
				result.add(sp);
			}
		}
	}

	/**
	 * Parses out a href which is an XML string containing an "xlink:href" and optionally various
	 * "xlink:" attributes. The href, role, type and title attributes of the first href tag are
	 * copied into the passed Xlink.
	 * 
	 * @param propValue A String containing the data the xml href tag.
	 * @param link      The Xlink that receives the parsed attributes.
	 * @return boolean true if the href tag had at least one of the xlink attributes.
	 * @throws Exception 
	*/
	public static boolean parseXlink(String propValue, Xlink link) throws Exception
	{
		boolean ret = false;
		if (propValue.indexOf("<href") != -1)
		{
			DocumentBuilderFactory dbf = newSafeFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// need to add an outter root tag so the string will be correctly parsed
			if (!propValue.startsWith("<?xml version=", 0))
			{
				propValue = "<myroot>" + propValue + "</myroot>";
			}
			Document doc = db.parse(new InputSource(new StringReader(propValue)));

			// find all href tags just in case there is more than one
			NodeList hrefNode = doc.getElementsByTagName("href");

			// need to fill in the Xlink.
			Element hrefElement = (Element) hrefNode.item(0);
			// If any one of the four attributes is present, all four are copied, and absent ones
			// become empty strings. When none is present, link is left untouched and false is
			// returned.
			if (hrefElement.hasAttribute("xlink:href") || hrefElement.hasAttribute("xlink:role")
				|| hrefElement.hasAttribute("xlink:type") || hrefElement.hasAttribute("xlink:title"))
			{
				String hrefStr = hrefElement.getAttribute("xlink:href");
				String roleStr = hrefElement.getAttribute("xlink:role");
				String typeStr = hrefElement.getAttribute("xlink:type");
				String titleStr = hrefElement.getAttribute("xlink:title");
				link.setHref(hrefStr);
				link.setTitle(titleStr);
				link.setType(typeStr);
				link.setRole(roleStr);
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * Parses out a value string which can contain a href xml formatted string, a bag xml formatted string whose
	 * elements may contain additional href formatted strings or a literal.
	 * 
	 * @param propValue A String containing the data the xml href tag.
	 * @param result    A vector of properties whose elements consists of String objects that may be converted to
	 * 					an Xlink or be kept as a literal.
	 * @return hasBag A boolean indicating that the passed in string contained a Bag and it's children have
     *              been unpacked and put in the vector 
	 * @throws Exception
	*/
	public static boolean parseValue(String propValue, Vector result) throws Exception
	{
		boolean hasBag = false;
		
		// Validate that the string is xml clean before trying to parse this stuff
		try
		{
			// Text that is not well formed inside the wrapper, such as a lone '&' or '<', is
			// stored unchanged as a single literal, and false is returned.
			validateXml(propValue);
		}
		catch (SAXException e)
		{
			// this string is not xml, keep it as a literal
			result.add(propValue);
			return hasBag;
		}

		// We need to determine if the property has a bag of members, hasn't supports many but only has one member or is a href
		if (propValue.indexOf("<Bag") != -1)
		{
			// This is true as soon as "<Bag" appears, even when the bag has no li items.
			hasBag = true;
			Vector bagVector = new Vector();
			parseBag(propValue, bagVector);
			for (int idx = 0; idx < bagVector.size(); idx++)
			{
				String vectorContents = (String) bagVector.get(idx);
				// An item that mentions "<href" but carries none of the xlink attributes is kept
				// as its string.
				if (vectorContents.indexOf("<href") != -1)
				{
					Xlink newXlink = new Xlink();
					if (parseXlink(vectorContents, newXlink))
					{
						result.add(newXlink);
					}
					else
					{
						result.add(vectorContents);
					}
				}
				else
				{
					// else not a xlink just add the string as a literal
					result.add(vectorContents);
				}
			}
		}
		else
		{
			if (propValue.indexOf("<href") != -1)
			{
				Xlink newXlink = new Xlink();
				if (parseXlink(propValue, newXlink))
				{
					result.add(newXlink);
				}
				else
				{
					result.add(new String(propValue));
				}
			}
			else
			{
				// else doesn't have xlink property and has not Bag tag just add the string
				result.add(new String(propValue));
			}
		}

		return hasBag;

	}

	/**
	 * Returns true if the property passed in is listed in the properties file
	 * as being a xlink type property
	 * @param 	propValue The property to look up
	 * @return 			true if the property is a xlink property
	 */
	static public boolean isXlink(NSProperty propValue)
	{
		CMCSProperties props = CMCSProperties.getCMCSProperties();
		// The list is read from the properties on every call.
		Vector xlinkProps = props.getPropertyAsNSPropertyVector("xlinkproperties");

		// look the property up in the list of xlink properties
		return xlinkProps.contains(propValue);
	}

	/**
	 * Returns true if the property passed in is listed in the properties file
	 * as being a property that may be a xlink type property
	 * @param 	propValue The property to look up
	 * @return 			true if the property may be or is a xlink property
	 */
	static public boolean supportsXlink(NSProperty propValue)
	{
		CMCSProperties props = CMCSProperties.getCMCSProperties();
		Vector maybeXlink = props.getPropertyAsNSPropertyVector("mayhavexlinkproperties");
		// Every property accepted by isXlink is also accepted here.
		return maybeXlink.contains(propValue) || isXlink(propValue);
	}

	/**
	 * Returns true if the property passed in is listed in the properties file
	 * as being a species property type property
	 * @param 	propValue The property to look up
	 * @return 			true if the property is a species property
	 */
	static public boolean supportsSpecies(NSProperty propValue)
	{
		CMCSProperties props = CMCSProperties.getCMCSProperties();
		Vector speciesProps = props.getPropertyAsNSPropertyVector("speciesproperties");

		// look the property up in the list of species properties
		return speciesProps.contains(propValue);
	}
	
	/**
	 * Returns true if the property passed in is listed in the properties file
	 * as being a property that may have a bag, even if there isn't more than one member.
	 * @param 	propValue The property to look up
	 * @return 			true if the property is a bag property
	 */
	static public boolean supportsMany(NSProperty propValue) throws Exception
	{
		CMCSProperties props = CMCSProperties.getCMCSProperties();
		Vector bagProps = props.getPropertyAsNSPropertyVector("bagproperties");

		// look the property up in the list of bag properties
		return bagProps.contains(propValue);
	}

	/**
	 * Function returns "XML String" representation of an RDF property whose values
	 * may be XML strings. The property name attribute is not included.
	 * @param values the values of the property.
	 * @param property the property for which this value will be created.
	 * @return String the "XML String" representation of the values that make up this property.
	 * @throws Exception 
	 */
	static public String makeXML(Vector values, NSProperty property) throws Exception {
		return makeXML(values, property, false);
	}

	/**
	 * Function returns "XML String" representation of an RDF property whose values
	 * may be XML strings. The property name attribute is not included.
	 * @param values the values of the property.
	 * @param property the property for which this value will be created.
	 * @param forceBag forces the writing of a bag for the the xml structure (used when the
	 * values vector will contain one or more entries).
	 * @return String the "XML String" representation of the values that make up this property.
	 * @throws Exception 
	 */
	static public String makeXML(Vector values, NSProperty property, boolean forceBag) throws Exception {
		String result = new String();
		// Only the first element decides. If it is a Species, the whole vector is written as a
		// species list.
		if ((values.size() > 0) && (values.elementAt(0) instanceof org.pelsano.cmcs.dsmgmt.util.Species))
		{
			result = makeXMLforSpeciesList(values);			
		} else
		{
			Vector newValues = new Vector();
			int size = values.size();
			for (int idx = 0; idx < size; idx++)
			{
				if (values.get(idx) instanceof Xlink)
				{
					// we need to convert it to a properly formatted string for the value
					Xlink link = (Xlink) values.get(idx);
					String XMLHrefString = PedigreeUtils.makeXMLforHref(link);
					newValues.add(XMLHrefString);
				} else
				{
					// Every element that is neither a Species list nor an Xlink must be a String,
					// or the cast throws ClassCastException.
					newValues.add((String) values.get(idx));
				}
			}
			
			// if the property doesn't support a bag and there is only one value, the bag tags aren't needed
			if (PedigreeUtils.supportsMany(property) || forceBag || values.size() > 1) {
				result = PedigreeUtils.makeRDFBag(newValues);
			} else {
				// With no values the result stays the empty string.
				for (int idx = 0; idx < newValues.size(); idx++) {
					result += (String)newValues.get(idx);
				}
			}
			
		}
		
		return result;
	}

	/**
	 * Validate that a string contains "validated" xml
	 * 
	 * @param propValue
	 *            A string to pass as xml validate the string. If it is valid the contents of the string is discarded.
	 * @throws SAXException
	 *             Generates and exception if they string is not "" or not xml.
	 */
	static public void validateXml(String propValue) throws SAXException
	{
		// create the parser and parse
		DocumentBuilderFactory dbf = newSafeFactory();
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			CaptureErrorHandler er = new CaptureErrorHandler();
			db.setErrorHandler(er);

			mLogger.info("PedigreeUtils.validateXML" + propValue);
			// The wrapper lets plain text, an empty string or several sibling elements count as
			// well formed. For example, "abc" becomes "<myroot>abc</myroot>" and passes.
			String tmp = "<myroot>" + propValue + "</myroot>";
			db.parse(new InputSource(new StringReader(tmp)));
			// Malformed input makes parse throw. This check also rejects errors the handler
			// recorded while the parse went on.
			if (er.isError())
			{
				throw new SAXException("SAX ValidateError:" + tmp + "=>" + er.getMessages());
			}
		}
		catch (ParserConfigurationException e)
		{
			mLogger.severe("Error creating DocumentBuilder:" + "\n" + e.toString() + "\n" + LoggerUtils.getStackTrace(e));
			throw new SAXException("Unable to create DocumentBuilder:" + e.getMessage());
		}
		catch (IOException e)
		{
			mLogger.severe("Unexpected I/O error:" + "\n" + e.toString() + "\n" + LoggerUtils.getStackTrace(e));
			throw new SAXException("SAX IO Error" + e.getMessage());

		}
	}

	/**
	 * Returns the text contained within this nodes begin and end tag.
	 * 
	 * @param propValue
	 *            The string to search for a text node
	 * @return ret A String containing the text contents of the tag. In not text content is foind the
	 *            method returns null.
	 * @throws Exception
	 */
	static public String getTextContent(String propValue) throws Exception
	{
		String ret = null;
		// create the parser and parse
		DocumentBuilderFactory dbf = newSafeFactory();
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The input must be a single-rooted document. Only direct children of the root are
		// searched, so the first text node may be whitespace before a child element. null is
		// returned when there is none.
		Document doc = db.parse(new InputSource(new StringReader(propValue)));
		NodeList children = doc.getDocumentElement().getChildNodes();
		int size = children.getLength();
		for (int i = 0; i < size; i++)
		{
			Node curNode = children.item(i);
			if (curNode.getNodeType() == Node.TEXT_NODE)
			{
				ret = curNode.getNodeValue();
				break;
			}
		}
		return ret;
	}

	/**
	 * This method should be called to add conmon meta data values to the list. For Java the values
	 * are determined from the system properties and for MATLAB from the calling MATLAB code.
	 * 
	 * @param creator
	 *            The creator of the object being saved.
	 * @param app
	 *            The program name being run.
	 * @param version
	 *            The version number of the program being run.
	 * @param props
	 *            The properties table where the values found in this method will be added.
	 */
	static public void addCommonMetaData(String creator, String app, String version, Hashtable props)
	{
		// add common values to all NSProperty Objects
		NSProperty ns = null;
		// A Hashtable rejects null values, so creator, app and version must be non-null.
		props.put(new NSProperty(PedigreeUtils.CREATOR), creator);
		// The same property keys are overwritten on each call, so calling again replaces the
		// earlier values.
		props.put(new NSProperty(PedigreeUtils.CREATED), (new SimpleDateFormat()).getCurrentDateTimeAsString());

		// build the properties for Program name and version and computer type and OS name and versions
		props.put(new NSProperty(PedigreeUtils.PROGRAMNAME), app);
		props.put(new NSProperty(PedigreeUtils.PROGRAMVERSION), version);
		props.put(new NSProperty(PedigreeUtils.COMPUTER), System.getProperty("os.arch"));
		props.put(new NSProperty(PedigreeUtils.OPERATINGSYSTEM), System.getProperty("os.name") + " " + System.getProperty("os.version"));
	}
	
    public static final String TITLE        	= DCNS + ":title";
    public static final String CREATOR      	= DCNS + ":creator";
    public static final String CONTRIBUTOR  	= DCNS + ":contributor";
    public static final String PUBLISHER    	= DCNS + ":publisher";

    public static final String ALTERNATIVE  	= DCTERMSNS + ":alternative";
    public static final String SUBJECT      	= DCNS + ":subject";
    public static final String DESCRIPTION  	= DCNS + ":description";
    public static final String ABSTRACT     	= DCTERMSNS + ":abstract";

    public static final String TYPE         	= DCNS + ":type";
    public static final String FORMAT       	= DCNS + ":format";
    public static final String LANGUAGE     	= DCNS + ":language";

    public static final String DATE         	= DCNS  + ":date";
    public static final String CREATED      	= DCTERMSNS + ":created";
    public static final String ISSUED       	= DCTERMSNS + ":issued";
    public static final String MODIFIED     	= DCTERMSNS + ":modified";
    public static final String VALID        	= DCTERMSNS + ":valid";
    public static final String AVAILABLE    	= DCTERMSNS + ":available";

    public static final String ISREFERENCEDBY  	= DCTERMSNS + ":isreferencedby";
    public static final String REFERENCES 		= DCTERMSNS + ":references";
    public static final String ISVERSIONOF 		= DCTERMSNS + ":isversionof";
    public static final String HASVERSION 		= DCTERMSNS + ":hasversion";
    public static final String ISREPLACEEDBY	= DCTERMSNS + ":isreplacedby";
    public static final String REPLACES 		= DCTERMSNS + ":replaces";
    public static final String REQUIRES 		= DCTERMSNS + ":requires";
    public static final String ISPARTOF 		= DCTERMSNS + ":ispartof";
    public static final String HASPART 			= DCTERMSNS + ":haspart";

    public static final String ISFORMATOF 		= DCTERMSNS + ":isformatof";
    public static final String HASFORMAT 		= DCTERMSNS + ":hasformat";

    public static final String CHEMICALPROPERTY = CMCSNS 	+ ":chemicalproperty";
    public static final String HASINPUTS     	= CMCSNS 	+ ":hasinputs";
    public static final String HASOUTPUTS     	= CMCSNS 	+ ":hasoutputs";
    public static final String HASSPECIES      	= CMCSNS 	+ ":hasspecies";
    public static final String HASPARAMSBOUNDEDBY = CMCSNS 	+ ":hasparamsboundedby";
    public static final String PROGRAMNAME 	 	= CMCSNS 	+ ":ProgramName";
    public static final String PROGRAMVERSION 	= CMCSNS 	+ ":ProgramVersion";
    public static final String ISSANCTIONEDBY 	= CMCSNS 	+ ":issanctionedby";
    public static final String ISPARTOFPROJECT 	= CMCSNS 	+ ":ispartofproject";
    public static final String COMPUTER  		= CMCSEXPNS 	+ ":Computer";
    public static final String OPERATINGSYSTEM 	= CMCSEXPNS 	+ ":OperatingSystem";
}

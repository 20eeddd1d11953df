package org.pelsano.cmcs.dsmgmt.dsi;

import java.io.StringWriter;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.webdav.lib.BaseProperty;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.pelsano.cmcs.util.LoggerUtils;
import org.pelsano.cmcs.util.NSProperty;

/**
 * One WebDAV property as the data service returned it, keyed by its namespace and local name.
 */
public class DSIProperty
{
	private static Logger mLogger = LoggerUtils.getLogger();

	private BaseProperty mProperty;
	private NSProperty mKey;

	public DSIProperty(BaseProperty property)
	{
		mProperty = property;
		mKey = new NSProperty(property.getNamespaceURI(), property.getLocalName());
	}

	/**
	 * @return the property's name: its namespace URI (for example "DAV:") and local name
	 */
	public NSProperty getPropertyKey()
	{
		return mKey;
	}

	/**
	 * Gives the property's value as XML text.
	 *
	 * @param innerOnly true for the content of the property element only: its text as it is and
	 *        its child elements as XML (a collection's resource type gives
	 *        &lt;D:collection xmlns:D="DAV:"/&gt;); false for the whole property element
	 */
	public String getPropertyAsXMLString(boolean innerOnly)
	{
		Element element = mProperty.getElement();
		if(! innerOnly)
		{
			return toXml(element);
		}
		StringBuffer buf = new StringBuffer();
		NodeList children = element.getChildNodes();
		for(int idx = 0; idx < children.getLength(); idx++)
		{
			Node child = children.item(idx);
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				buf.append(toXml(child));
			}
			else if(child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				// Text is given as it is, not escaped: a plain value reads back unchanged.
				buf.append(child.getNodeValue());
			}
		}
		return new String(buf);
	}

	private String toXml(Node node)
	{
		String ret = null;
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			ret = writer.toString();
		}
		catch(Exception e)
		{
			mLogger.severe(LoggerUtils.getStackTrace(e));
		}
		return ret;
	}
}

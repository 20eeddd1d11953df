/*
 * Applies an XSLT stylesheet to an XML document and returns the result as a String. The path
 * overloads load the stylesheet from the classpath and close it afterwards. The String overload
 * turns the data into a byte stream. All paths end in the stream pair overload, which parses the
 * input with JDOM, builds a transformer and passes in every stored parameter.
 */
package org.pelsano.cmcs.util.xsl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.transform.JDOMSource;

/**
 * Transforms XML documents using XSLT.
 */

public class SimpleTransformer {
    /**
     * Parameter values by name. They stay in place across transform calls until clearParameters,
     * and Hashtable throws NullPointerException for a null name or value.
     */
    Hashtable mParams = new Hashtable();

    public void setParameter(String name, Object expression) {
        mParams.put(name, expression);
    }
    
    public void clearParameters() {
        mParams.clear();
    }

    public String transform(String xsltpath, String data) throws JDOMException,
            TransformerConfigurationException,
            TransformerException,
            IOException {
        // getResourceAsStream returns null when the path is not on the classpath, and that null is
        // passed on; the finally closes only a stream that was found.
        InputStream xslt = getClass().getClassLoader().getResourceAsStream(xsltpath);
        try {
            return transform(xslt, data);
        } finally {
            if (xslt != null) xslt.close();
        }
    }

    public String transform(String xsltpath, InputStream data) throws JDOMException,
            TransformerConfigurationException,
            TransformerException,
            IOException {
        InputStream xslt = getClass().getClassLoader().getResourceAsStream(xsltpath);
        try {
            // Only the stylesheet stream opened here is closed; the data stream stays with the
            // caller.
            return transform(xslt, data);
        } finally {
            if (xslt != null) xslt.close();
        }
    }

    public String transform(InputStream xslt, String data) throws JDOMException,
            TransformerConfigurationException,
            TransformerException,
            IOException {
        // getBytes uses the platform default charset, and the parser reads those bytes.
        InputStream xmlStream = new ByteArrayInputStream(data.getBytes());
        return transform(xslt, xmlStream);
    }

    public String transform(InputStream xslt, InputStream xmlStream) throws JDOMException,
            TransformerConfigurationException,
            TransformerException,
            IOException {
        ByteArrayOutputStream xformResult = new ByteArrayOutputStream();
        StreamResult out = new StreamResult(xformResult);

        SAXBuilder sb = new SAXBuilder();
        // do not resolve external entities in the input document
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document xmlDoc = sb.build(xmlStream);

        // A new factory and transformer are made on each call, so the stylesheet is compiled again
        // every time.
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xslt));

        Enumeration keys = mParams.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            transformer.setParameter(key, mParams.get(key));
        }

        transformer.transform(new JDOMSource(xmlDoc), out);
        // The output bytes are decoded with the platform default charset.
        return xformResult.toString();
    }

    public static void main(String args[]) {
        // The arguments are the XML file, the stylesheet file and a value passed to the stylesheet
        // as modelid; fewer than three throws before the try is reached.
        String xmlFile = args[0];
        String xsltFile = args[1];
        String model = args[2];

        try {
            SimpleTransformer st = new SimpleTransformer();
            st.setParameter("modelid", model);
            String html = st.transform(new FileInputStream(xsltFile), new FileInputStream(xmlFile));
            System.out.println(html);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

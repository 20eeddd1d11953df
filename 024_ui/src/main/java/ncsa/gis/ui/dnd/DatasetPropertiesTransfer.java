/*
 * Converts arrays of dataset properties to and from bytes so SWT drag and drop can carry them
 * under one registered type name. Outgoing objects pass through javaToNative, which writes an
 * element count followed by each item's XML text. Incoming bytes pass through nativeToJava, which
 * reads the count, parses each XML string and asks a format-specific factory for the concrete
 * properties object. A single shared instance is obtained from getInstance, as the drag source
 * does.
 */
package ncsa.gis.ui.dnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.util.FactoryUtils;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class DatasetPropertiesTransfer extends ByteArrayTransfer
{

    /** The logger. */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * The constructor is private, so every caller of getInstance gets this one object.
     */
    private static DatasetPropertiesTransfer instance = new DatasetPropertiesTransfer();

    /** The Constant TYPE_NAME. */
    private static final String TYPE_NAME = "dataset-properties-transfer-format";

    /** The Constant TYPEID. */
    private static final int TYPEID = registerType(TYPE_NAME);

    public static DatasetPropertiesTransfer getInstance() {
        return instance;
    }

    private DatasetPropertiesTransfer() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#javaToNative(java.lang.Object,
     * org.eclipse.swt.dnd.TransferData)
     */
    @SuppressWarnings("unchecked")
    protected void javaToNative(Object object, TransferData transferData) {
        byte[] bytes = null;
        // Accepts either an array or a single item, wrapping the single item in a one-element
        // array. Any other object, or a failed encoding, leaves bytes null, and nothing is
        // written.
        if (object instanceof DatasetProperties[]) {
            bytes = toByteArray((DatasetProperties[]) object);
        }
        if (object instanceof DatasetProperties) {
            bytes = toByteArray(new DatasetProperties[] { (DatasetProperties) object });
        }
        if (bytes != null)
            super.javaToNative(bytes, transferData);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    protected Object nativeToJava(TransferData transferData) {
        // Null or malformed bytes make fromByteArray log the error and return null rather than
        // throw.
        return fromByteArray((byte[]) super.nativeToJava(transferData));
    }

    protected int[] getTypeIds()
    {
        return new int[] { TYPEID };
    }

    protected String[] getTypeNames()
    {
        return new String[] { TYPE_NAME };
    }

    /**
     * To byte array.
     * 
     * @param datasetProperties
     *            the dataset properties
     * @return the byte[]
     */
    protected byte[] toByteArray(DatasetProperties[] datasetProperties)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        byte[] bytes = null;
        try {
            // The layout is a 4-byte count, then each item as writeUTF output (a 2-byte length
            // plus modified UTF-8). Two items therefore give 4 bytes followed by two
            // length-prefixed XML strings.
            dataOut.writeInt(datasetProperties.length);
            for (int i = 0; i < datasetProperties.length; i++) {
                writeDatasetProperties(datasetProperties[i], dataOut);
            }
            // Closing flushes the data stream, so out holds every written byte before it is
            // copied.
            dataOut.close();
            bytes = out.toByteArray();
        } catch (IOException e) {
            // writeUTF throws when an item's encoded XML exceeds 65535 bytes. Such a failure ends
            // here, and the method returns null.
            logger.error("Failed to convert to byteArray", e);
        }
        return bytes;
    }

    private void writeDatasetProperties(DatasetProperties properties,
            DataOutputStream dataOut) throws IOException {
        dataOut.writeUTF(properties.asElement().asXML());
    }

    protected DatasetProperties[] fromByteArray(byte[] bytes)
    {
        DataInputStream dataIn =
                new DataInputStream(new ByteArrayInputStream(bytes));
        DatasetProperties[] datasets = null;
        try {
            int length = dataIn.readInt();
            // The array is sized from the stored count, so reading must consume exactly as many
            // strings as toByteArray wrote.
            datasets = new DatasetProperties[length];
            for (int i = 0; i < length; i++) {
                DatasetProperties ds = readDatasetProperties(null, dataIn);
                // A null item discards the whole array instead of returning a partly filled one.
                if (ds != null)
                    datasets[i] = ds;
                else {
                    datasets = null;
                    break;
                }
            }
        } catch (Throwable t) {

            // Any throwable, such as a truncated stream or an XML parse error, yields null instead
            // of escaping into SWT.
            logger.error("Failed to convert from byteArray", t);
            datasets = null;

        }
        return datasets;
    }

    private DatasetProperties readDatasetProperties(
            DatasetProperties datasetProperties, DataInputStream dataIn)
            throws Throwable {
        String dataStr = dataIn.readUTF();
        Element element =
                XmlUtils.dom4jElementFromStream(new ByteArrayInputStream(dataStr
                        .getBytes()));
        // This bare object serves only to read getDataFormat. The value returned is the one the
        // factory builds from the same XML text, not this one.
        datasetProperties = new DatasetProperties();
        datasetProperties.initializeFromElement(element);
        // The generic properties tell the data format; the matching factory builds the concrete type
        datasetProperties =
                FactoryUtils.getFactoryForDataFormat(datasetProperties
                        .getDataFormat())
                        .createDatasetProperties(new ByteArrayInputStream(dataStr
                                .getBytes()));

        return datasetProperties;
    }

}

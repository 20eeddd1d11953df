/*
 * Converts default sets to and from bytes for SWT drag and drop under one registered type name.
 * javaToNative writes an element count followed by each set's XML text. nativeToJava reverses
 * this, rebuilding each set by parsing its XML into a new DefaultSet. A single shared instance
 * comes from getInstance, and no factory is involved, so every item comes back as a plain
 * DefaultSet.
 */
package ncsa.gis.ui.dnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import ncsa.gis.defaults.DefaultSet;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class DefaultSetTransfer extends ByteArrayTransfer
{
    /** The logger. */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * The private constructor and this field make the transfer a singleton.
     */
    private static DefaultSetTransfer instance = new DefaultSetTransfer();

    /** The Constant TYPE_NAME. */
    private static final String TYPE_NAME = "defaultset-transfer-format";

    /** The Constant TYPEID. */
    private static final int TYPEID = registerType(TYPE_NAME);

    public static DefaultSetTransfer getInstance() {
        return instance;
    }

    private DefaultSetTransfer() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#javaToNative(java.lang.Object,
     * org.eclipse.swt.dnd.TransferData)
     */
    @SuppressWarnings("unchecked")
    protected void javaToNative(Object object, TransferData transferData) {
        byte[] bytes = null;
        // Accepts an array or a single set, wrapping the single set in a one-element array. Other
        // objects produce no data.
        if (object instanceof DefaultSet[]) {
            bytes = toByteArray((DefaultSet[]) object);
        }
        if (object instanceof DefaultSet) {
            bytes = toByteArray(new DefaultSet[] { (DefaultSet) object });
        }
        if (bytes != null)
            super.javaToNative(bytes, transferData);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    protected Object nativeToJava(TransferData transferData) {
        // Returns null rather than throwing when the bytes are absent or cannot be decoded.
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
     * @param defaultSets
     *            the default sets
     * @return the byte[]
     */
    protected byte[] toByteArray(DefaultSet[] defaultSets)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        byte[] bytes = null;
        try {
            // The count is written first, then one writeUTF string per set. An empty array encodes
            // as just the 4-byte count 0, which decodes back to an empty array.
            dataOut.writeInt(defaultSets.length);
            for (int i = 0; i < defaultSets.length; i++) {
                writeDefaultSet(defaultSets[i], dataOut);
            }
            dataOut.close();
            bytes = out.toByteArray();
        } catch (IOException e) {
            // Any write failure, such as XML longer than writeUTF's 65535-byte limit, is logged
            // and null is returned, so javaToNative sends nothing.
            logger.error("Failed to convert to byteArray", e);
        }
        return bytes;
    }

    private void writeDefaultSet(DefaultSet defaultSet, DataOutputStream dataOut) throws IOException {
        dataOut.writeUTF(defaultSet.asElement().asXML());
    }

    protected DefaultSet[] fromByteArray(byte[] bytes)
    {
        DataInputStream dataIn =
                new DataInputStream(new ByteArrayInputStream(bytes));
        DefaultSet[] defaultSets = null;
        try {
            int length = dataIn.readInt();
            // The array is sized from the stored count. A stream shorter than the count promises
            // raises EOFException, which is caught below.
            defaultSets = new DefaultSet[length];
            for (int i = 0; i < length; i++) {
                DefaultSet defaultSet = readDefaultSet(dataIn);
                if (defaultSet != null)
                    defaultSets[i] = defaultSet;
                else {
                    defaultSets = null;
                    break;
                }
            }
        } catch (Throwable t) {

            // Read and parse errors are logged here instead of escaping, and the caller gets null.
            logger.error("Failed to convert from byteArray", t);
            defaultSets = null;

        }
        return defaultSets;
    }

    private DefaultSet readDefaultSet(DataInputStream dataIn) throws IOException, DocumentException {
        String dataStr = dataIn.readUTF();
        Element element =
                XmlUtils.dom4jElementFromStream(new ByteArrayInputStream(dataStr
                        .getBytes()));
        // Each set is a fresh DefaultSet filled from the parsed element, so dropped sets are new
        // objects rather than the dragged instances.
        DefaultSet set = new DefaultSet();
        set.initializeFromElement(element);

        return set;
    }
}

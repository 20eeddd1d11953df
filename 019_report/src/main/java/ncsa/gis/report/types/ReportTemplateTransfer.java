/*
 * Carries report templates through SWT drag-and-drop and the clipboard as bytes under a registered
 * type name. Encoding writes an int count and then each template's XML as a writeUTF string.
 * Decoding reads the count, parses each string into a new ReportTemplate and returns the array. A
 * single template is wrapped into a one-element array, and a failed decode gives null.
 */
package ncsa.gis.report.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class ReportTemplateTransfer extends ByteArrayTransfer  {
	private final Logger logger = Logger.getLogger(getClass());
	private static ReportTemplateTransfer instance = new ReportTemplateTransfer();
	
	private static final String TYPE_NAME = "reporttemplate-transfer-format";
	private static final int TYPEID = registerType(TYPE_NAME);
	
	public static ReportTemplateTransfer getInstance () {
		return instance;
	}
	
	private ReportTemplateTransfer () {
		super ();
	}

	protected ReportTemplate[] fromByteArray(byte [] bytes) {
		//need to get the member strings and convert back to members
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));

		try {
			// The leading count sizes the array, so a payload for two templates starts with the
			// int 2.
			int length = in.readInt();
			ReportTemplate[] templates = new ReportTemplate[length];

			for (int i = 0; i < length; i++) {
				ReportTemplate template = readReportTemplate(in);

				if(template == null) return null;
				
				templates[i] = template;
			}
			
			return templates;
		} catch (Throwable err) {
			logger.error("Failed to convert from byteArray", err);
		}

		return null; 
	}
	
	private ReportTemplate readReportTemplate(DataInputStream in) throws IOException, DocumentException {
		String fileText = in.readUTF();

		// getBytes re-encodes the XML as UTF-8.
		Element root = XmlUtils.dom4jElementFromStream(new ByteArrayInputStream(fileText.getBytes("UTF-8")));

		ReportTemplate template = new ReportTemplate();
		template.initializeFromElement(root);
		
		return template;
	}
	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		byte[] bytes = null;
		if (object instanceof ReportTemplate[]) {
			ReportTemplate [] members = (ReportTemplate[]) object;
			bytes = toByteArray(members);
		}
		// An object that is neither a template nor a template array leaves bytes null, so nothing
		// is handed to super.
		if(object instanceof ReportTemplate) {
			ReportTemplate [] members = new ReportTemplate[1];
			members[0] = (ReportTemplate) object;
			bytes = toByteArray(members);
		}
		if (bytes != null)
			super.javaToNative(bytes, transferData);
	}
	
	protected byte[] toByteArray(ReportTemplate[] members) {
		//if an error occurs, will terminate early returning null otherwise return a byte array representation of the templates

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		byte[] bytes = null;
		
		try {
			// The count comes first, matching the order fromByteArray reads.
			out.writeInt(members.length);
				
			for (int i = 0; i < members.length; i++) {
				writeReportTemplate(members[i], out);
			}

			// Closing flushes the DataOutputStream so that byteOut holds every written byte before
			// it is copied.
			out.close();
			bytes = byteOut.toByteArray();
		}
		catch (IOException err) {
			logger.error("Failed to convert to byteArray", err);
		}
		return bytes;
	}
	@Override
	protected Object nativeToJava(TransferData transferData) {
		return fromByteArray((byte[]) super.nativeToJava(transferData));
	}
	
	/** write a member to a data output stream */
	private void writeReportTemplate(ReportTemplate member, DataOutputStream out) throws IOException {
		// writeUTF throws UTFDataFormatException when the encoded XML exceeds 65535 bytes, and
		// toByteArray then returns null.
		out.writeUTF(member.asElement().asXML());
	}
	
	@Override
	protected int[] getTypeIds() { return new int[] { TYPEID };	}
	
	@Override
	protected String[] getTypeNames() {	return new String [] { TYPE_NAME }; }

}

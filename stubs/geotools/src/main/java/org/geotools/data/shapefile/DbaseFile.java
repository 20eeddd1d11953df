/* Part of the stand-in for GeoTools 2.4's shapefile data store: the .dbf attribute table, written from this program's callers. */
package org.geotools.data.shapefile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.geotools.feature.AttributeType;
import org.geotools.feature.FeatureTypes;

/**
 * Reads and writes dBase III tables: a 32-byte header, 32 bytes per field, 0x0D, then fixed
 * width text records each led by a deletion flag, and 0x1A at the end. Text is ISO-8859-1.
 * Field types: C text, N and F numbers, L logical, D date (yyyyMMdd).
 */
final class DbaseFile {

	static final Charset CHARSET = Charset.forName("ISO-8859-1");

	/** Width of an Integer field; narrower whole-number fields read back as Integer. */
	static final int INTEGER_LENGTH = 10;

	static final int LONG_LENGTH = 19;

	static final int DOUBLE_LENGTH = 33;

	static final int DOUBLE_DECIMALS = 15;

	static final int TEXT_LENGTH = 254;

	/**
	 * One column of the table.
	 */
	static final class Field {
		final String name;

		final char type;

		final int length;

		final int decimals;

		Field(String name, char type, int length, int decimals) {
			this.name = name;
			this.type = type;
			this.length = length;
			this.decimals = decimals;
		}

		/**
		 * The class of the values read from the column.
		 */
		Class binding() {
			switch (type) {
				case 'N':
				case 'F':
					if (decimals > 0) {
						return Double.class;
					}
					if (length <= INTEGER_LENGTH) {
						return Integer.class;
					}
					if (length <= LONG_LENGTH) {
						return Long.class;
					}
					return Double.class;
				case 'L':
					return Boolean.class;
				case 'D':
					return Date.class;
				default:
					return String.class;
			}
		}
	}

	/**
	 * A table read whole: its fields and the values of each record not marked deleted, with the
	 * record's number (counted from 1 over all records).
	 */
	static final class Table {
		final List fields = new ArrayList();

		final List records = new ArrayList();

		final List numbers = new ArrayList();
	}

	private DbaseFile() {
	}

	/**
	 * The column for an attribute: its name cut to 10 characters and made unique among used.
	 */
	static Field fieldFor(AttributeType type, Set used) {
		String name = type.getName();
		if (name.length() > 10) {
			name = name.substring(0, 10);
		}
		String unique = name;
		for (int i = 1; used.contains(unique.toUpperCase(Locale.ENGLISH)); i++) {
			String suffix = String.valueOf(i);
			unique = name.substring(0, Math.min(name.length(), 10 - suffix.length())) + suffix;
		}
		used.add(unique.toUpperCase(Locale.ENGLISH));
		Class c = type.getBinding();
		if (c == Integer.class || c == Short.class || c == Byte.class) {
			return new Field(unique, 'N', INTEGER_LENGTH, 0);
		}
		if (c == Long.class || c == java.math.BigInteger.class) {
			return new Field(unique, 'N', LONG_LENGTH, 0);
		}
		if (Number.class.isAssignableFrom(c)) {
			return new Field(unique, 'N', DOUBLE_LENGTH, DOUBLE_DECIMALS);
		}
		if (c == Boolean.class) {
			return new Field(unique, 'L', 1, 0);
		}
		if (Date.class.isAssignableFrom(c)) {
			return new Field(unique, 'D', 8, 0);
		}
		int length = FeatureTypes.getFieldLength(type);
		if (length <= 0 || length > TEXT_LENGTH) {
			length = TEXT_LENGTH;
		}
		return new Field(unique, 'C', length, 0);
	}

	static Set newNameSet() {
		return new HashSet();
	}

	static Table read(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			FileChannel channel = raf.getChannel();
			ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
			while (buffer.hasRemaining() && channel.read(buffer) >= 0) {
			}
			buffer.flip();
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			return read(buffer);
		} finally {
			raf.close();
		}
	}

	private static Table read(ByteBuffer buffer) throws IOException {
		if (buffer.limit() < 32) {
			throw new IOException("Not a dBase file: too short");
		}
		Table table = new Table();
		int count = buffer.getInt(4);
		int headerLength = buffer.getShort(8) & 0xFFFF;
		int recordLength = buffer.getShort(10) & 0xFFFF;
		for (int pos = 32; pos + 32 <= headerLength && buffer.get(pos) != 0x0D; pos += 32) {
			byte[] nameBytes = new byte[11];
			for (int i = 0; i < 11; i++) {
				nameBytes[i] = buffer.get(pos + i);
			}
			int end = 0;
			while (end < 11 && nameBytes[end] != 0) {
				end++;
			}
			String name = new String(nameBytes, 0, end, CHARSET).trim();
			char type = (char) buffer.get(pos + 11);
			int length = buffer.get(pos + 16) & 0xFF;
			int decimals = buffer.get(pos + 17) & 0xFF;
			if (type == 'C') {
				// Text fields may take the decimal byte as the high byte of their length.
				length += decimals << 8;
				decimals = 0;
			}
			table.fields.add(new Field(name, Character.toUpperCase(type), length, decimals));
		}
		byte[] record = new byte[recordLength];
		for (int r = 0; r < count; r++) {
			int start = headerLength + r * recordLength;
			if (start + recordLength > buffer.limit()) {
				break;
			}
			buffer.position(start);
			buffer.get(record);
			if (record[0] == '*') {
				continue;
			}
			Object[] values = new Object[table.fields.size()];
			int offset = 1;
			for (int f = 0; f < values.length; f++) {
				Field field = (Field) table.fields.get(f);
				values[f] = parse(field, new String(record, offset, Math.min(field.length, recordLength - offset), CHARSET));
				offset += field.length;
			}
			table.records.add(values);
			table.numbers.add(Integer.valueOf(r + 1));
		}
		return table;
	}

	private static Object parse(Field field, String text) {
		switch (field.type) {
			case 'N':
			case 'F': {
				String t = text.trim();
				if (t.length() == 0 || t.indexOf('*') >= 0) {
					return null;
				}
				try {
					Class c = field.binding();
					if (c == Integer.class) {
						return Integer.valueOf(new BigDecimal(t).intValue());
					}
					if (c == Long.class) {
						return Long.valueOf(new BigDecimal(t).longValue());
					}
					return Double.valueOf(t);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			case 'L': {
				String t = text.trim();
				if (t.length() == 0) {
					return null;
				}
				char c = Character.toUpperCase(t.charAt(0));
				if (c == 'T' || c == 'Y') {
					return Boolean.TRUE;
				}
				if (c == 'F' || c == 'N') {
					return Boolean.FALSE;
				}
				return null;
			}
			case 'D': {
				String t = text.trim();
				if (t.length() < 8) {
					return null;
				}
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
					format.setLenient(false);
					return format.parse(t);
				} catch (ParseException e) {
					return null;
				}
			}
			default: {
				int end = text.length();
				while (end > 0 && (text.charAt(end - 1) == ' ' || text.charAt(end - 1) == 0)) {
					end--;
				}
				return text.substring(0, end);
			}
		}
	}

	/**
	 * Writes the fields and records (one value array per record, in field order).
	 */
	static void write(File file, List fields, List records) throws IOException {
		int recordLength = 1;
		for (int i = 0; i < fields.size(); i++) {
			recordLength += ((Field) fields.get(i)).length;
		}
		int headerLength = 32 + 32 * fields.size() + 1;
		ByteBuffer header = ByteBuffer.allocate(headerLength);
		header.order(ByteOrder.LITTLE_ENDIAN);
		Calendar now = Calendar.getInstance();
		header.put((byte) 0x03);
		header.put((byte) (now.get(Calendar.YEAR) - 1900));
		header.put((byte) (now.get(Calendar.MONTH) + 1));
		header.put((byte) now.get(Calendar.DAY_OF_MONTH));
		header.putInt(records.size());
		header.putShort((short) headerLength);
		header.putShort((short) recordLength);
		header.position(32);
		for (int i = 0; i < fields.size(); i++) {
			Field field = (Field) fields.get(i);
			byte[] name = field.name.getBytes(CHARSET);
			byte[] nameField = new byte[11];
			System.arraycopy(name, 0, nameField, 0, Math.min(10, name.length));
			header.put(nameField);
			header.put((byte) field.type);
			header.putInt(0);
			if (field.type == 'C') {
				header.put((byte) (field.length & 0xFF));
				header.put((byte) (field.length >> 8));
			} else {
				header.put((byte) field.length);
				header.put((byte) field.decimals);
			}
			header.put(new byte[14]);
		}
		header.put((byte) 0x0D);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			out.write(header.array());
			byte[] record = new byte[recordLength];
			for (int r = 0; r < records.size(); r++) {
				Object[] values = (Object[]) records.get(r);
				record[0] = ' ';
				int offset = 1;
				for (int f = 0; f < fields.size(); f++) {
					Field field = (Field) fields.get(f);
					byte[] text = format(field, values[f]).getBytes(CHARSET);
					System.arraycopy(text, 0, record, offset, field.length);
					offset += field.length;
				}
				out.write(record);
			}
			out.write(0x1A);
		} finally {
			out.close();
		}
	}

	/**
	 * The value as the field's text, exactly field.length characters. Text is cut to fit; a
	 * number too wide for the field is written as asterisks, which read back as null.
	 */
	static String format(Field field, Object value) {
		String text;
		boolean right = false;
		if (value == null) {
			text = "";
		} else {
			switch (field.type) {
				case 'N':
				case 'F': {
					right = true;
					BigDecimal number = toNumber(value);
					if (number == null) {
						text = "";
						break;
					}
					int decimals = field.decimals;
					text = number.setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
					while (text.length() > field.length && decimals > 0) {
						decimals--;
						text = number.setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
					}
					if (text.length() > field.length) {
						text = stars(field.length);
					}
					break;
				}
				case 'L':
					text = Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(value.toString()) ? "T" : "F";
					break;
				case 'D':
					text = value instanceof Date ? new SimpleDateFormat("yyyyMMdd").format((Date) value) : "";
					break;
				default:
					text = value.toString();
			}
		}
		if (text.length() > field.length) {
			text = text.substring(0, field.length);
		}
		StringBuffer sb = new StringBuffer(field.length);
		if (right) {
			for (int i = text.length(); i < field.length; i++) {
				sb.append(' ');
			}
			sb.append(text);
		} else {
			sb.append(text);
			for (int i = text.length(); i < field.length; i++) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	private static BigDecimal toNumber(Object value) {
		try {
			if (value instanceof Number) {
				double d = ((Number) value).doubleValue();
				if (Double.isNaN(d) || Double.isInfinite(d)) {
					return null;
				}
				return new BigDecimal(value.toString());
			}
			String t = value.toString().trim();
			return t.length() == 0 ? null : new BigDecimal(t);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String stars(int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			sb.append('*');
		}
		return sb.toString();
	}
}

/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ncsa.tools.common.exceptions.FileWriteException;

public class FileUtils {

	/**
	 * Writes the bytes to the file, after its present content when append is true.
	 */
	public static void writeBytes(File file, byte[] bytes, boolean append) throws FileWriteException {
		try {
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new FileWriteException("Could not write " + file, e);
		}
	}
}

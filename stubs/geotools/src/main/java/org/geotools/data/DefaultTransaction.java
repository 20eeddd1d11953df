/* Stand-in for GeoTools 2.4's org.geotools.data.DefaultTransaction, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the writes made under it until commit. Close drops what was not committed.
 */
public class DefaultTransaction implements Transaction {

	/**
	 * A write waiting for the commit.
	 */
	public interface PendingWrite {
		void write() throws IOException;
	}

	private List pending = new ArrayList();

	private boolean closed;

	public synchronized void add(PendingWrite write) throws IOException {
		if (closed) {
			throw new IOException("Transaction is closed");
		}
		pending.add(write);
	}

	/**
	 * Runs the pending writes in the order they were made. A failing write stops the commit and
	 * keeps the writes after it pending.
	 */
	public synchronized void commit() throws IOException {
		if (closed) {
			throw new IOException("Transaction is closed");
		}
		while (!pending.isEmpty()) {
			PendingWrite write = (PendingWrite) pending.get(0);
			write.write();
			pending.remove(0);
		}
	}

	public synchronized void close() {
		pending.clear();
		closed = true;
	}
}

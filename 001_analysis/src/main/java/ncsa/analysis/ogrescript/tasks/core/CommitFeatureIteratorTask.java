package ncsa.analysis.ogrescript.tasks.core;

import java.io.IOException;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.feature.FeatureCollection;

public class CommitFeatureIteratorTask extends OgreScriptTask {

	private FeatureStore featureStore;

	private FeatureCollection featureCollection; // Changes will come from here

	private Transaction transaction; // Transaction that is to be committed.

	public CommitFeatureIteratorTask() {
	}

	@Override
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		// Each run creates a fresh transaction, replacing any transaction given through
		// setTransaction.
		transaction = new DefaultTransaction();
		try {
			System.err.println("Committing: " + featureCollection.size() + " features.");
			featureStore.setTransaction(transaction);
			featureStore.addFeatures(featureCollection);

			// The commit comes before the store is returned to AUTO_COMMIT. If the add or the commit
			// fails, the store is returned to AUTO_COMMIT below, and closing the transaction drops
			// its writes.
			transaction.commit();
			featureStore.setTransaction(Transaction.AUTO_COMMIT);
		} catch (Throwable e) {
			featureStore.setTransaction(Transaction.AUTO_COMMIT);
			throw new ScriptExecutionException("Failed to write collection", e);
		} finally {
			// The collection is cleared whether or not the write succeeded, so the pending
			// features are dropped either way.
			featureCollection.clear();
			// free-up the transaction
			try {
				// Close errors are ignored so they cannot hide an exception already being thrown.
				transaction.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @return the transaction
	 */
	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * @param transaction the transaction to set
	 */
	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * @return the featureCollection
	 */
	public FeatureCollection getFeatureCollection() {
		return featureCollection;
	}

	/**
	 * @param featureCollection the featureCollection to set
	 */
	public void setFeatureCollection(FeatureCollection featureCollection) {
		this.featureCollection = featureCollection;
	}

	/**
	 * @return the featureStore
	 */
	public FeatureStore getFeatureStore() {
		return featureStore;
	}

	/**
	 * @param featureStore the featureStore to set
	 */
	public void setFeatureStore(FeatureStore featureStore) {
		this.featureStore = featureStore;
	}
}

package ncsa.gis.datasets;

import ncsa.gis.Dataset;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.types.DatasetId;

/**
 * All the code that datasets *should* be sharing, except the user facing
 * code, writing the code to disk, etc goes here
 * 
 *
 */
public abstract class AbstractDataset implements Dataset {

	/**
	 * Holds the id that equals() compares; a null id limits equality to the same instance.
	 */
	protected DatasetId dataId;
	protected String friendlyName;
	protected String originalFriendlyName;
	protected String typeId;
	protected Metadata metadata;

	/**
	 * @return the DatasetId of this dataset
	 */
	public DatasetId getDataId() {
		return this.dataId;
	}

	/**
	 * @param dataId
	 *            the DatasetId for this dataset
	 */
	public void setDataId(DatasetId dataId) {
		this.dataId = dataId;
	}

	public String getFriendlyName() {
		return this.friendlyName;
	}

	/**
	 * Sets the original name too, so getOriginalFriendlyName() follows every call here.
	 */
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
		this.originalFriendlyName = friendlyName;
	}

	@Override
	public String getOriginalFriendlyName() {
		return originalFriendlyName;
	}

	/**
	 * Changes only the current name; the original name stays as last set through setFriendlyName.
	 */
	@Override
	public void renameLocally(String newFriendlyName) {
		this.friendlyName = newFriendlyName;
	}

	@Override
	public Metadata getMetadata() {
		return this.metadata;
	}

	@Override
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public String getTypeId() {
		return typeId;
	}

	/**
	 * Standard metadata for the schema is applied only when no metadata is set yet, so metadata
	 * set before this call is kept.
	 */
	public void setTypeId(String schema) {
		this.typeId = schema;
		// now, check to see if we have a metadata, if we don't, then apply the
		// standard metadata
		if (getMetadata() == null) {
			Metadata md = MetadataFactory
					.getStandardMetadataForSchema(schema);
			if (md != null) {
				setMetadata(md);
			}

		}
	}

	/**
	 * For example a dataset named Roads with type t gives "(Roads, t)".
	 */
	@Override
	public String toString() {
		final StringBuffer Scratch = new StringBuffer();
		Scratch.append("(").append(this.getFriendlyName()).append(", ");
		Scratch.append(this.getTypeId()).append(")");
		return Scratch.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o)) {
			return true;
		} else {
			// When super.equals fails, datasets without ids are never equal, since a second
			// identity check fails again.
			if (this.getDataId() == null) {
				if (o instanceof Dataset && ((Dataset)o).getDataId() == null) {
					return super.equals(o);
				} else {
					return false;
				}
			} else if (o instanceof Dataset) {
				// Both the friendly name and the id must match; the rule is only used when this
				// dataset has an id.
				return ((((Dataset)o).getFriendlyName() == null ? this.getFriendlyName() == null : ((Dataset)o).getFriendlyName().equals(this.getFriendlyName())) && this.getDataId().equals(((Dataset)o).getDataId()));
			} else {
				return false;
			}
		}
	}
	
	
}

package ncsa.gis.metadata;

import ncsa.tools.common.UserFacing;

/**
 * Descriptive data about a dataset: named values, and child metadata found by their id. It is
 * saved as one element, whose name is the metadata type.
 */
public interface Metadata extends UserFacing
{
	/**
	 * The element name this metadata is written under; MetadataFactory reads it back by it.
	 */
	public String getMetadataType();

	public String getId();

	/**
	 * @return the value stored under the key, or null when there is none.
	 */
	public String getValue(String key);

	/**
	 * @return the child metadata with the given id, or null when there is none.
	 */
	public Metadata getChild(String id);

	/**
	 * Merges the incoming metadata into this one: its values replace the ones held under the same
	 * keys, and its children are merged into the children with the same id or added.
	 */
	public void applyMetadata(Metadata incoming);
}

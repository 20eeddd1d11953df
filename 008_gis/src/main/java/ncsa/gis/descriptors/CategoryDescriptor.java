/*
 * Extends the base descriptor with a category attribute. init runs the base parsing first and then
 * initCategory, which a subclass may also call on its own.
 */
package ncsa.gis.descriptors;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

public class CategoryDescriptor extends BaseDescriptor {

	public static final String TAG_CATEGORY = "category";

	protected String category;

	// ==========================================================================
	// Parse the data from the extension tag
	// ==========================================================================
	@Override
	public void init() {
		super.init();
		initCategory();
	}

	/**
	 * Kept apart from init so a subclass such as SchemaDescriptor can read only the category; the
	 * element field must already be set.
	 */
	public void initCategory() {
		category = getAttribute(element, TAG_CATEGORY, "Other");
	}

	// *** Getters and Setters ***

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}

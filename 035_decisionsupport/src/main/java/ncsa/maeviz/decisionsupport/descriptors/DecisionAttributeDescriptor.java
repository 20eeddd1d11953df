package ncsa.maeviz.decisionsupport.descriptors;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

/**
 * Extends the Base Descriptor to add information about the category associated with this decision attribute
 */
public class DecisionAttributeDescriptor extends BaseDescriptor
{
	public static final String TAG_CATEGORY = "variableCategory";

	private String category;

	private static final String BLANK_SPACE = "";


	/**
	 * Runs the base initialisation first, then reads the category from the same element.
	 */
	public void init()
	{
		super.init();
		initDecisionAttributeParameters();
	}


	public void initDecisionAttributeParameters()
	{
		// A missing variableCategory attribute falls back to BLANK_SPACE, so the category is never
		// null unless set so through setCategory.
		category = getAttribute(element,TAG_CATEGORY,BLANK_SPACE);
	}


	public String getCategory()
	{
		return category;
	}


	public void setCategory(String c)
	{
		category = c;
	}
}

/*
 * Reads a variable category's conversion value and DBF field name from its descriptor element when
 * init runs, and keeps them in fields with getters and setters so later code can read or replace
 * them.
 */
package ncsa.maeviz.decisionsupport.descriptors;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

public class VariableCategoryDescriptor extends BaseDescriptor
{	
	public static final String EXT_PT = "ncsa.maeviz.decisionsupport.variableCategory";
	
	public static final String CONVERSION_VAL_TAG = "conversionValue";
	public static final String DBF_FIELDNAME_TAG = "dbfFieldName";

	
	private static final String BLANK_SPACE = "";
	


	/** Conversion value for this variable category */
	protected String conversionValue;
	
	/** Name of corresponding field in the DBF for this variable category */
	protected String dbfFieldName;
	
	 
	public VariableCategoryDescriptor()
	{
		super();
	}
	
	
	/**
	 * Calls super.init() before reading either attribute, so the base descriptor's setup comes
	 * first; the setters can override both values afterwards.
	 */
	public void init()
	{
		super.init();
		initVariableCategory();
	    initDBFFieldName();
	}
	

	protected void initVariableCategory()
	{	
		conversionValue = getAttribute(this.element,CONVERSION_VAL_TAG,BLANK_SPACE);		
	}
	
	
	protected void initDBFFieldName()
	{	
		dbfFieldName = getAttribute(this.element,DBF_FIELDNAME_TAG,BLANK_SPACE);		
	}
	
	
	/**
	 * Returns null until init or setDBFFieldName has run.
	 */
	public String getDBFFieldName()
	{
		return dbfFieldName;
	}


	public void setDBFFieldName(String dbfFieldName)
	{
		this.dbfFieldName = dbfFieldName;
	}	
	

	public String getConversionValue()
	{
		return conversionValue;
	}


	public void setConversionValue(String conversionValue)
	{
		this.conversionValue = conversionValue;
	}
}

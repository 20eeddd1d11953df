/*
 * Checked exception thrown by RIS operations, with an optional message.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * Exception for system errors.
 */
public class RISException extends Exception
{
	public RISException()
	{
		super();
	}
  
	public RISException(String msg)
	{
		super(msg);
	}
}

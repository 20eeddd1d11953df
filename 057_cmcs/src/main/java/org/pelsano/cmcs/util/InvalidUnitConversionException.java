package org.pelsano.cmcs.util;

/**
 * Thrown by UnitConverter for a pair of units it has no conversion for.
 */
public class InvalidUnitConversionException extends Exception
{
	public InvalidUnitConversionException(String from, String to)
	{
		super("No conversion from " + from + " to " + to);
	}
}

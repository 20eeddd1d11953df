package org.pelsano.cmcs.dsmgmt.dsi;

import org.apache.commons.httpclient.HttpStatus;

/**
 * A StatusException for an HTTP 500 (internal server error) answer of the data service.
 */
public class InternalServerErrorException extends StatusException
{
	/**
	 * @param errorPage what the server said about the error
	 */
	public InternalServerErrorException(String errorPage)
	{
		super(HttpStatus.SC_INTERNAL_SERVER_ERROR, errorPage);
	}
}

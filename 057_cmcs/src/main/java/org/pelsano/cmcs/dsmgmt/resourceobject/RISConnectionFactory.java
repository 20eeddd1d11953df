package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * Factory for creating Resource Information Service connections
 */
public final class RISConnectionFactory
{
  
/**
 * Gets a connection to the specified Resource Information 
 * Service.  This should be called by clients when creating 
 * a connection from scratch.
 * By default it is created in a not connected state.
 * @param aRISServerURL URL for the RIS
 * @return A resource information service connection
 * @exception RISException if a problem occurs creating 
 * 		  the initial connection
 */
    public static RISConnection getRISConnection( String aRISServerURL ) 
	throws RISException
  {
    // Any URL beginning with "http", including "https", gets a DAV connection, and other schemes
    // are rejected. A null URL throws NullPointerException rather than RISException.
    if(aRISServerURL.startsWith("http"))
		{
        return new RISConnection(new DAVConnection( aRISServerURL ) );    
		}
		else
		{
      throw new RISException( "Unknown Resource Information Service requrested: " + aRISServerURL );
	  }
  }
  
}

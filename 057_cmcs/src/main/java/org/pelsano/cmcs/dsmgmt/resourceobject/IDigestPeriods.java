package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * Interface that describes possible periods of digests
 * 
 */
public interface IDigestPeriods
{
    /** One time only notification */
    public final static String ONE_TIME = "ONE_TIME";

    /** Immediate notification */
    public final static String IMMEDIATE = "IMMEDIATE";
    
    /** Daily digests */
    public final static String DAILY = "DAILY";
    
    /** Weekly digests */
    public final static String WEEKLY = "WEEKLY";
    
}

package ncsa.gis;

import ncsa.gis.listeners.MemberChangedListener;
import ncsa.tools.common.UserFacing;

/**
 * <p> A member is a part of a scenario. It takes any number of datasets as input and 
 * produces one or more datasets as output.
 *
 */
public interface Member extends UserFacing
{
	/**
	 * <p> Set the member to the fully realized state.
	 * 
	 * <p> The purpose of this method is to inform the member that it's state has changed and it should do whatever
	 * initialization is necessary for it to be in a fully realized state.
	 * 
	 */
	public void realize();
	
	/**
	 * <p> An MemberChangedListener can add itself as a listener to the member and will be notified when the member's
	 * state changes or when data is written to the member's output files.
	 * 
	 * @param changedListener the listener to add
	 */
	public void addChangedListener(MemberChangedListener changedListener);
	
	/**
	 * <p> Allows a listener to be removed when it no longer needs to be notified.
	 * 
	 * @param changedListener the listener to remove
	 */
	public void removeChangedListener(MemberChangedListener changedListener);
	
	/**
	 * <p> Gets the name of the member.
	 * 
	 * @return member's name
	 */
	public String getName();
	
	/**
	 * <p> Sets the name of the member.
	 * 
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * <p> Checks to see if the member needs to be realized.
	 *  
	 * @return if the member is realized or not
	 */
	public boolean isRealized();
}

/*
 * Holds observable progress and state. Each setter that changes a value notifies observers with
 * the property's name: "maximum", "current" or "currentState". done maps an outcome onto the DONE,
 * CANCELLED or FAILED state.
 */
package ncsa.analysis.types;

import java.util.Observable;

import ncsa.analysis.State;

import org.apache.log4j.Logger;

public class MonitorableProgress extends Observable {

	private final Logger logger = Logger.getLogger(getClass());
	private int maximum = 100;
	private double current = 0;
	private int currentState = State.NEW;
	
	private Throwable throwable;
	
	public void progress(double howMuch) {
		setCurrent(current + howMuch);
	}
	
	public int getMaximum() {
		return maximum;
	}
	
	public void setMaximum(int maximum) {
		this.maximum = maximum;
		setChanged();
		notifyObservers("maximum");
	}
	
	public double getCurrent() {
		return current;
	}
	
	public void setCurrent(double current) {
		// Make sure we don't get into those annoying round off problems
		if(Math.abs(this.current - current) < 0.001)
			return;
		
		this.current = current;
		setChanged();
		notifyObservers("current");
	}
	
	public int getCurrentState() {
		return currentState;
	}
	
	public void setCurrentState(int state) {
		// Setting the same state again does not notify observers.
		if(currentState == state)
			return;
		
		this.currentState = state;
		setChanged();
		notifyObservers("currentState");
	}
	
	public Throwable getThrowable() {
		return throwable;
	}
	
	public void setThrowable(Throwable t) {
		this.throwable = t;
	}
	
	public void done(Throwable t, boolean stopped) {
		// A null throwable means DONE, even when stopped. A throwable is stored only on failure,
		// not on cancellation.
		if(t == null) {
			setCurrentState(State.DONE);
		} else if(stopped) {
			setCurrentState(State.CANCELLED);
		} else {
			logger.error("Script failed", t);
			this.throwable = t;
			setCurrentState(State.FAILED);
		}
	}
	
}

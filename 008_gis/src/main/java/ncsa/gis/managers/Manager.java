/*
 * Keeps an in-memory list of members, mirrors each one as an XML file named after the member in a
 * state directory, and relays member change events to registered listeners. Subclasses set type,
 * which setStateLocation appends to the given path, and supply createMember to build a member from
 * a file. The list is filled lazily: getAllMembers restores it from the directory's XML files
 * while it is still null. Each non-null member passed to internalAddMember gets the pass-through
 * listener, so its own changes fire this manager's listeners and schedule a save. Saves run as
 * background jobs whose family is the member name, throttled by the shared lastSave time under
 * lock.
 */
package ncsa.gis.managers;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Member;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.listeners.MemberChangedListenerSupport;
import ncsa.gis.types.AbstractMember;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class Manager {
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Set by setStateLocation; while it is null, restoreAllFromFile throws FileNotFoundException.
	 */
	protected File stateDirectory;
	protected String type;
	/**
	 * Null means not yet restored, which getAllMembers and subclasses use to trigger a restore
	 * from disk.
	 */
	protected List<AbstractMember> members;
	
	protected MemberChangedListenerSupport listenerList = 
		new MemberChangedListenerSupport();
	
	/**
	 * Attached to each member in internalAddMember so member changes reach listenerList and
	 * schedule a save.
	 */
	protected MemberChangedListener passThroughListener =
		new MyChangedListener();
	
	/**
	 * Time of the last scheduled save in milliseconds; it starts at construction, so a save within
	 * 2000 ms of creating the manager is delayed.
	 */
	protected long lastSave = System.currentTimeMillis();
	/**
	 * Guards lastSave and the scheduling decision in saveToFile.
	 */
	protected Object lock = new Object();

	protected Manager() {
		
	}
	
	public void addChangedListener(MemberChangedListener l) {
		listenerList.addChangedListener(l);
	}
	
	public void removeChangedListener(MemberChangedListener l) {
		listenerList.removeChangedListener(l);
	}
	
	/**
	 * Unlike addMemberFromFile, this also persists the new member through the throttled background
	 * save.
	 */
	protected void addMember(AbstractMember member) {
		internalAddMember(member);
	
		listenerList.fireChanged(member);
		saveToFile(member);
	}
	
	public void refreshListeners(AbstractMember member) {
		listenerList.fireChanged(member);
	}
	
	/**
	 * The list is created even when member is null, so after a null add the manager no longer
	 * counts as unrestored.
	 */
	protected void internalAddMember(AbstractMember member) {
		if (members == null) {
			members = new LinkedList<AbstractMember>();
		}
		
		if (member == null)
			return;
		
		member.addChangedListener(passThroughListener );
		
		members.add(member);
	}
	
	/**
	 * Also deletes the member's XML file by name; the list must already exist here.
	 */
	protected void removeMember(Member member) {
		members.remove(member);
		if (member instanceof AbstractMember) {
			((AbstractMember) member).removeChangedListener(passThroughListener);
		}
		listenerList.fireChanged(member);
		removeMemberByName(member.getName());
	}
	
	public boolean hasMemberWithName(String name){
		if (members == null) {
			return false;
		}
		for(AbstractMember m : members) {
			if(m.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	
	protected void removeMemberByName(String name) {
		// Uses the same name as internalImmediateSave, e.g. name "roads" maps to roads.xml in the
		// state directory; File.delete returns false rather than throwing when the file is absent,
		// and that result is ignored.
		File file = new File(stateDirectory, name + ".xml");
		file.delete();
	}
	
	protected abstract AbstractMember createMember(File f);

	/**
	 * Loads a member without saving it back, since it already comes from a file.
	 */
	public AbstractMember addMemberFromFile(File file) {
		AbstractMember member = createMember(file);
		
		internalAddMember(member);
		
		listenerList.fireChanged(member);
		
		return member;
	}
	
	/**
	 * When the directory is missing, an empty array is returned and members stays null, so the
	 * next call tries to restore again.
	 */
	public AbstractMember[] getAllMembers() {
		if (members == null) {
			try {
				restoreAllFromFile();
			} catch (FileNotFoundException e) {
				return new AbstractMember[0];
			}
		}
 		
		return members.toArray(new AbstractMember[members.size()]);
	}
	
	public void saveToFile(Member member, boolean ifMember) {
		saveToFile(member, ifMember, false);
	}
	
	/**
	 * With ifMember true, only members already in the list are saved, and the list must exist;
	 * immediate writes on the calling thread instead of scheduling a job.
	 */
	public void saveToFile(Member member, boolean ifMember, 
			boolean immediate) {
		if (!ifMember || (members.contains(member))) {
			if (immediate) {
				internalImmediateSave(member);
			} else {
				saveToFile(member);
			}
		}
	}
	
	/**
	 * If the last scheduled save was under 2000 ms ago, this save is delayed 2000 ms, or skipped
	 * when more than two jobs for the member's name already exist; otherwise it starts at once.
	 * E.g. a save 500 ms after the previous one is scheduled 2000 ms out, and lastSave moves to
	 * now.
	 */
	public void saveToFile(Member member) {
		synchronized (lock) {
			boolean scheduleSave =  true;
			long start = 0L; 
			long sinceLastSave = System.currentTimeMillis() - lastSave;
			// SaveJob.belongsTo matches the family against the member name, so this finds save
			// jobs for this member.
			Job[] jobs = Job.getJobManager().find(member.getName());
			
			// is it time for a save yet? If it is, save immediately
			if (sinceLastSave < 2000) {
			    // if one is running or about to run, do not schedule
				if (jobs.length > 2) {
					scheduleSave = false;
				} else {
					start = 2000L;
				}
			} else {
				start = 0L;
			}

			if (scheduleSave) {
				// lastSave moves only when a job is actually scheduled.
				lastSave = System.currentTimeMillis();
				new SaveJob(member).schedule(start);
			}
		}
	}
	
	/**
	 * Synchronized on the manager, not on lock; each member still goes through the throttled
	 * saveToFile.
	 */
	public synchronized void saveAllToFile() {
		for (AbstractMember member : members) {
			saveToFile(member);
		}	
	}
	
	/**
	 * Replaces any existing list with only the members read from the directory; files for which
	 * createMember returns null are skipped.
	 */
	public void restoreAllFromFile() throws FileNotFoundException {
		if (stateDirectory == null || !stateDirectory.exists()) {
			throw new FileNotFoundException("Members directory " + stateDirectory + 
					" does not exist");
		}
		
		members = new LinkedList<AbstractMember>();
		File[] files = stateDirectory.listFiles(new FileFilter() {
			
			public boolean accept(File f) {
				if (f.isFile() && f.getName().endsWith(".xml")) {
					return true;
				}
				return false;
			}
		});
		
		for (File file : files) {
			AbstractMember member = createMember(file);
			
			if (member != null) {
				internalAddMember(member);
			}
		}
	}
	
	/**
	 * type must be set before this call because it becomes the subdirectory name, e.g. path /data
	 * with type scenario gives /data/scenario.
	 */
	public void setStateLocation(String path) {
		stateDirectory = new File(path, type);
		
		if (!stateDirectory.exists()) {
			stateDirectory.mkdirs();
		}
	}
	
	public File getStateLocation() {
		return stateDirectory;
	}
	
	/**
	 * Only realized members are written; serialization errors are logged, not thrown.
	 */
	private void internalImmediateSave(Member member) {
		if (member.isRealized() ) {
			File file = new File(stateDirectory, member.getName() +".xml");
			logger.info("Saving " + member.getName() + " to " + file.getAbsolutePath());
			try {
				XmlUtils.serializeUserFacingBeanToFile(member, file.getAbsolutePath());
			} catch (SerializationException e) {
				logger.error("Cannot save project manager",e);
			}	
		} else {
			logger.debug("Not saving " + member.getName() + " because it isn't realized");
		}
	}
	
	/**
	 * Background job that calls internalImmediateSave; its family is the member name, which
	 * saveToFile uses to count pending saves.
	 */
	private class SaveJob extends Job {
		private final Member member;
		
		public SaveJob(Member member) {
			super("Saving " + member.getName());
			this.member = member;
		}
		
		
		protected IStatus run(IProgressMonitor monitor) {
			internalImmediateSave(member);
			return Status.OK_STATUS;
		}
		
		public boolean belongsTo(Object family) {
			return family.equals(member.getName());
		}
	}
	
	/**
	 * Relays a member's change to this manager's listeners and saves it only while it is still in
	 * the list.
	 */
	private class MyChangedListener implements MemberChangedListener {
		public void changed(Member member) {
			listenerList.fireChanged(member);
			saveToFile(member, true);
		}
	}
}

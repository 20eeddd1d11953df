/*
 * Keeps the single registry of default sets, where sets are created, loaded from XML files, found
 * by name, replaced and renamed. A shared empty set named by the localized EMPTY_DEFAULTS string
 * is dropped when files load and re-added after each restore.
 */
package ncsa.gis.defaults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.managers.Manager;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.AbstractMember;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;

public class DefaultSetManager extends Manager {
	private final Logger logger = Logger.getLogger(getClass());
	protected static DefaultSetManager instance = null;
    
    protected DefaultSet defaultDefaultSet;
    protected DefaultSet emptyDefaults;
    
	public static final String EMPTY_DEFAULTS = Messages.getString("DefaultSetManager.emptyDefaults");

    protected DefaultSetManager(){
        type = "defaultSets";
    }

    public static DefaultSetManager getInstance(){
        if(instance == null){
            instance = new DefaultSetManager();
        }
        return instance;
    }

    /**
     * Creates a new default set with the given name and adds it to this manager.
     * 
     * @param name
     * @return the new default set
     */
    public DefaultSet createNewDefaultSet(String name){
        DefaultSet ds = new DefaultSet();
        ds.setName(name);
        addMember(ds);
        return ds;
    }

    /**
     * Creates a default set.
     */
    protected AbstractMember createMember(){
        return new DefaultSet();
    }
    
    @Override
    protected AbstractMember createMember(File f){
        DefaultSet ds = new DefaultSet();
        try {
        	// A file whose set carries the empty-set name yields null; a file that fails to parse
        	// or read is logged and still yields a set named by its hash code.
        	ds.initializeFromElement(XmlUtils.dom4jElementFromFile(f.getAbsolutePath()));
        	//strip empty defaults if they've been accidentally saved somewhere
        	if ( EMPTY_DEFAULTS.equals(ds.getName() ) )
        		return null;
		} catch (DocumentException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
        return ds;
    }

    /**
     * Return an empty set of defaults.
     * @return the shared empty default set
     */
    public DefaultSet getEmptyDefaultSet(){
    	if ( emptyDefaults == null ) {
            emptyDefaults = new DefaultSet();
            emptyDefaults.setName(EMPTY_DEFAULTS);
    	}
        return emptyDefaults;
    }

    public void setDefaultDefaultSet(String name){
    	// An unknown name leaves the current choice unchanged; if several members share the name,
    	// the last one wins.
    	if ( name == null) return;
        for (AbstractMember m : this.getAllMembers()) {
            if(name.equals(m.getName())){
                defaultDefaultSet = (DefaultSet) m;
            }
        }
    }

    public DefaultSet getDefaultSet(String name) {
    	if ( name == null) return null;
        for (AbstractMember m : this.getAllMembers()) {
            if(name.equals(m.getName()))
                return (DefaultSet) m;
        }
        return null;
    }

    public DefaultSet getDefaultDefaultSet(){
        // Fallback order is the chosen set, then the first member, then the shared empty set,
        // created on demand.
        if(this.defaultDefaultSet != null )
            return this.defaultDefaultSet;
        
        AbstractMember[] members = this.getAllMembers();
        if ( members.length > 0 ) {
        	return (DefaultSet) members[0];
        }
        
        return this.getEmptyDefaultSet();
    }
    
    @Override
    public void restoreAllFromFile() throws FileNotFoundException{
    	super.restoreAllFromFile();
    	// The empty set is rebuilt after loading because createMember(File) drops any saved copy
    	// of it.
    	emptyDefaults = new DefaultSet();
        emptyDefaults.setName(EMPTY_DEFAULTS);        
        this.internalAddMember(emptyDefaults);
    }

	public DefaultSet selectBestDefaultSet(RegionOfInterest roi) {
		//Simple algorithm for now. Choose the most recently updated one.
		DefaultSet newest = null;
		long newestTimeStamp = 0l;
		for ( AbstractMember member : this.getAllMembers()) {
			DefaultSet def = (DefaultSet) member;
			long timeStamp = def.getTimeStamp();
			// With >= a later member wins ties, e.g. timestamps 5, 9, 9 choose the third; with no
			// members the result is null.
			if ( timeStamp >= newestTimeStamp) {
				newest = def;
				newestTimeStamp = timeStamp;
			}
		}
		return newest;
	}

	public void synchronizeDefaultSets(IDefaultSetOverwritePrompter prompter) {
		SynchronizeDefaultsTask task = new SynchronizeDefaultsTask();
		task.setOverwritePrompter(prompter);
		logger.debug("Synchronizing default sets");
		TaskManager.getInstance().launchJobHidden(task,Messages.getString("DefaultSetManager.updatingDefaultSets")); //$NON-NLS-1$
	}

	public void addDefaultSet(DefaultSet d){
		// Removing by name first makes this a replace: an incoming set takes the place of any
		// local set with the same name.
		removeMemberByName(d.getName());
		addMember(d);
	}
	
	public void renameDefaultSet(DefaultSet d, String name){
		removeMember(d);
		// The copy goes through asElement and back, so the renamed set keeps the values, timestamp
		// and mod_local flag of the original.
		DefaultSet n = new DefaultSet(d.asElement());
		n.setName(name);
		addMember(n);
	}
	
	public void removeDefaultSet(DefaultSet m){
		this.removeMember(m);
	}
}

package ncsa.gis.defaults;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Repository;
import ncsa.gis.datasets.DefaultSetDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Takes care of the mechanics for finding the comparing time stamps on default
 * sets in all repositories. This class is designed to not prompt for
 * resolution, and will defer to the optionally set prompter to resolve any
 * overwrites. Running without prompting will cause name degradation for any
 * incoming sets that are named similarly to existing sets or may be newer than 
 * you want.
 * 
 * Sets are never removed.
 * 
 *
 */
public class SynchronizeDefaultsTask implements Task {
	private final Logger logger = Logger.getLogger(getClass());
	IDefaultSetOverwritePrompter prompter = null;

	/**
	 * Optional; if no prompter is set, every conflicting incoming set
	 * overwrites the local one, which is kept under a new name.
	 * 
	 * @param prompter
	 */
	public void setOverwritePrompter(IDefaultSetOverwritePrompter prompter) {
		this.prompter = prompter;
	}

	public void execute(IProgressMonitor monitor) {
		Map<String, DefaultSet> incoming = getPotentialIncomingSets();
		filterIncomingSets(incoming);
	}

	/**
	 * An incoming set is added when its name is unknown. If the local copy is older and
	 * unmodified, the incoming set overwrites it. If the local copy is older and modified, the
	 * incoming set becomes a conflict. Incoming sets with equal or older timestamps are ignored.
	 */
	private void filterIncomingSets(Map<String, DefaultSet> sets) {
		Collection<DefaultSet> newSets = new LinkedList<DefaultSet>();
		Collection< DefaultSet> conflicts = new LinkedList<DefaultSet>();
		DefaultSetManager sman = DefaultSetManager.getInstance();
		
		for ( DefaultSet ds : sets.values()) {
			DefaultSet local = sman.getDefaultSet(ds.getName());
			if ( local == null ) {
				newSets.add(ds);
			}else if ( local.getTimeStamp() < ds.getTimeStamp() ) {
				if ( !local.wasLocallyModified() ) {
					newSets.add(ds);
				}else{
					conflicts.add(ds);
				}
			}
		}
		
		DefaultSet[] prompterResults = conflicts.toArray(new DefaultSet[conflicts.size()]);
		// Without a prompter, every conflict is accepted as an overwrite.
		if ( prompter != null && prompterResults.length > 0 )
			prompterResults = prompter.promptOverwrites(prompterResults);
		
		//merge newSets and prompterResults
		for ( DefaultSet add : prompterResults ) {
			// Whatever stays in conflicts afterwards counts as declined.
			conflicts.remove(add);
			newSets.add(add);
			//rename local defaults to prevent a total loss
			String newName = generateNewName(add);
			DefaultSet local = sman.getDefaultSet(add.getName());
			// The local set is renamed before the incoming one is added, because addDefaultSet
			// removes any member with the same name.
			sman.renameDefaultSet(local, newName);
		}
		//keep the local version of declined sets by bumping its timestamp
		for ( DefaultSet declined : conflicts ) {
			DefaultSet local = sman.getDefaultSet(declined.getName());
			// The local set becomes newer than the declined incoming set, so the same incoming set
			// is ignored on the next sync.
			local.updateTimeStamp();
		}
		
		for ( DefaultSet newDef : newSets ) {
			sman.addDefaultSet(newDef);
		}
	}

	private String generateNewName(DefaultSet add) {
		DefaultSetManager sman = DefaultSetManager.getInstance();
		// For "soil", the result is "soil local", then "soil local (2)", "soil local (3)" and so
		// on until the name is free.
		String name = add.getName() + " local";
		if ( sman.getDefaultSet(name) == null )
			return name;
		//now we have to look around
		int counter = 2;
		String newName = name + " (" + counter + ")";  
		while ( sman.getDefaultSet(newName) != null ) {
			counter ++;
			newName = name + " (" + counter + ")";  			
		}
		return newName;
	}

	/**
	 * Builds a map of the newest default set per name stored in all
	 * repositories. There is no thread safety attention here; a concurrent
	 * modification of the repositories ends the scan early.
	 * 
	 * @return the default sets found, keyed by name
	 */
	private Map<String, DefaultSet> getPotentialIncomingSets() {
		Map<String, DefaultSet> sets = new HashMap<String, DefaultSet>();
		Collection<Repository> repositories = RepositoryManager.getInstance()
				.getRepositories();
		try {
			for (Repository repository : repositories) {
				if (repository != null) {
					List<DatasetProperties> allProps = repository
							.listDatasetPropertiesForType("defaultset");

					if (allProps != null) {
						for (DatasetProperties properties : allProps) {
							if (properties != null) {

								// A failed retrieval skips only this dataset.
								try {
									DefaultSetDataset result = (DefaultSetDataset) repository
											.retrieveDataset(properties
													.getDatasetUniqueId(),
													new FakeProgressMonitor(),
													null);
									if (result != null) {
										
											DefaultSet found = sets.get(result.getDefaultSetName());
											// Keeps the newest set per name across all
											// repositories. On equal timestamps the first one
											// found stays.
											if ( found == null || found.getTimeStamp() < result.getDefaultSetTimestamp() ) {
												sets.put(result
														.getDefaultSetName(),
														result.getDefaultSet());
										}
									} else {
										logger
												.error("got a null defaultSetDataset back from repository: "
														+ properties
																.getDatasetUniqueId());
									}
								} catch (DatasetCreationException e) {
									logger
											.error("could not retrieve default set for "
													+ properties.getName());
								}
							} else {
								logger
										.error("Repository "
												+ repository.getFriendlyName()
												+ " illegally returned a null datasetproperties for "
												+ "defaultset");
							}
						}
					}
				}
			}
		} catch (ConcurrentModificationException e) {
			// return what was found so far
		}
		return sets;
	}
}

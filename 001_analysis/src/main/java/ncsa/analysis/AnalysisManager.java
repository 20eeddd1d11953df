/*
 * Central singleton that compiles and runs use cases and analyses, tracks what is running, and
 * answers queries over a lazily built cache of analysis descriptions. Use cases go through
 * ScriptCompiler to an Executable, are started by ExecutionManager, stored in currentUseCases and
 * announced through a property change named "added". NewAnalysis objects are listed and run on
 * their own thread. Every lookup method builds the description cache on first use via
 * cacheDescriptions, and the same map then serves all later queries.
 */
package ncsa.analysis;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.exceptions.CompilationException;
import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.Executable;
import ncsa.analysis.types.NewAnalysisDescriptor;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.UseCase;
import ncsa.gis.SchemaProvider;
import ncsa.gis.types.Recipe;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.exceptions.DeserializationException;

import org.apache.log4j.Logger;

public class AnalysisManager
{
    private final Logger logger = Logger.getLogger(this.getClass());

    protected static AnalysisManager instance;

    /**
     * Running executable per use case, kept in first-insertion order; executing a use case again
     * replaces its executable but keeps its position, and cancel looks it up here.
     */
    protected Map<UseCase, Executable> currentUseCases = new LinkedHashMap<UseCase, Executable>();
    protected PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Descriptions keyed by descriptor tag; null until the first lookup triggers
     * cacheDescriptions, and not rebuilt afterwards.
     */
    protected Map<String, AnalysisDescription> cachedDescriptions;

    /**
     * Analyses handed to executeAnalysis; getCurrentAnalyses returns this live list itself.
     */
    protected List<NewAnalysis> currentAnalyses = new LinkedList<NewAnalysis>();

    private AnalysisManager() {}

    /**
     * Creates the single manager lazily on first call; the constructor is private, so all callers
     * share this instance.
     */
    public static AnalysisManager getInstance() {
        if(instance == null)
            instance = new AnalysisManager();
        return instance;
    }

    /**
     * Does nothing for a use case that was never executed here.
     */
    public void cancel(UseCase uc) {
        Executable l_executable = currentUseCases.get(uc);
        if(l_executable != null)
            l_executable.cancel();
    }

    /**
     * Same flow as executeUseCase, but compiles only the given analysis node of the use case.
     */
    public void executeUseCaseSingleAnalysis(UseCase uc, AnalysisNode analysis) throws CompilationException {
        Executable l_executable = ScriptCompiler.getInstance().compileScript(uc, analysis);
        // The listener is attached before execution starts, so the use case receives the
        // executable's events from the beginning.
        l_executable.addExecutableListener(uc.getExecutableListener());

        l_executable = ExecutionManager.getInstance().execute(l_executable);

        // The executable returned by ExecutionManager is the one stored, so cancel acts on the
        // running instance.
        currentUseCases.put(uc, l_executable);

        uc.updateResultNames();
        // A null old value makes PropertyChangeSupport fire even though the same map object is
        // passed each time.
        support.firePropertyChange("added", null, currentUseCases);

    }

    public void executeUseCase(final UseCase uc) throws CompilationException {
        logger.debug("Executing...");
        // Listeners are notified once before compilation and again after the use case is
        // registered; if compilation throws, only this first event is sent.
        support.firePropertyChange("added", null, currentUseCases);

        Executable l_executable = ScriptCompiler.getInstance().compileScript(uc);
        l_executable.addExecutableListener(uc.getExecutableListener());

        l_executable = ExecutionManager.getInstance().execute(l_executable);

        currentUseCases.put(uc, l_executable);

        uc.updateResultNames();
        support.firePropertyChange("added", null, currentUseCases);
    }


    /**
     * Compiles without executing and returns the executable's string form; nothing is stored or
     * announced.
     */
    public String generateScript(final UseCase uc) throws CompilationException {
        logger.debug("Generating script...");

        Executable l_executable = ScriptCompiler.getInstance().compileScript(uc);

        return l_executable.toString();
    }


    public void executeAnalysis(Recipe recipe) {
        executeAnalysis(createAnalysis(recipe));
    }


    /**
     * The analysis is listed and announced before its thread starts, so listeners see it while
     * execute is still running; this method returns without waiting.
     */
    public void executeAnalysis(final NewAnalysis analysis) {
        currentAnalyses.add(analysis);
        support.firePropertyChange("added", null, currentAnalyses);

        new Thread(new Runnable(){
            public void run() {
                analysis.execute();
            }
        }).start();


    }

    /**
     * Each description with produced types maps to the last type in its list, because every put on
     * the same key replaces the earlier value; descriptions with a null list are left out.
     */
    public Map<AnalysisDescription, String> findAnalysesByProducedType() {
        Map<AnalysisDescription, String> analyses = new HashMap<AnalysisDescription, String>();

        if(cachedDescriptions == null)
            cacheDescriptions();

        for(AnalysisDescription aDesc : cachedDescriptions.values()) {
            List<String> types = aDesc.getProducedTypes();
            if(types != null) {
                for(String typeId : types) {
                    analyses.put(aDesc, typeId);
                }
            }
        }

        return analyses;
    }


    public List<AnalysisDescription> findAnalysesByProducedType(String[] typeIds) {
        return findAnalysesByProducedType(Arrays.asList(typeIds));
    }

    /**
     * Returns descriptions producing any of the given type ids, comparing raw ids only.
     */
    public List<AnalysisDescription> findAnalysesByProducedType(Iterable<String> typeIds) {
        List<AnalysisDescription> analyses = new LinkedList<AnalysisDescription>();

        if(cachedDescriptions == null)
            cacheDescriptions();

        for(AnalysisDescription aDesc : cachedDescriptions.values()) {
            List<String> types = aDesc.getProducedTypes();

            if(types != null) {
                Type_Loop:
                for(String typeId : types) {

                    for(String test_id : typeIds) {
                        if(typeId.equals(test_id)) {
                            analyses.add(aDesc);
                            // Skips to the next produced type, so a description producing two of
                            // the requested types, say A and B, is added twice.
                            continue  Type_Loop;
                        }
                    }
                }
            }
        }




        return analyses;
    }

    public List<AnalysisDescription> findPossibleAnalysesByType(String[] typeIds) {
        return findPossibleAnalysesByType(Arrays.asList(typeIds));
    }

    /**
     * Returns descriptions with a parameter accepting any given id, matched either as the
     * parameter's own type id or as the full id SchemaProvider gives for it.
     */
    public List<AnalysisDescription> findPossibleAnalysesByType(Iterable<String> typeIds) {
        List<AnalysisDescription> analyses = new LinkedList<AnalysisDescription>();

        if(cachedDescriptions == null)
            cacheDescriptions();

        for(AnalysisDescription aDesc : cachedDescriptions.values()) {
            List<ParameterDescription> params = aDesc.getParameters();
            if(params != null) {
                for(ParameterDescription pDesc : params) {

                    for(String test_id : typeIds) {

                        for(String typeId : pDesc.getTypes()) {

                            if(SchemaProvider.getFullIdByType(typeId).equals(test_id) || typeId.equals(test_id)) {
                                analyses.add(aDesc);
                                // Leaves only the loop over this parameter's types, so a
                                // description is added once for each matching parameter and
                                // requested id pair, and may repeat.
                                break;
                            }
                        }
                    }
                }
            }
        }

        return analyses;
    }


    /**
     * Find the analyses that have a parameter accepting the given full type id.
     *
     * @param typeId the full type id to look for
     * @return a map of the matching analysis descriptions to the type id
     */
    public Map<AnalysisDescription, String> findPossibleAnalysesByType(String typeId) {
        Map<AnalysisDescription, String> analyses = new HashMap<AnalysisDescription, String>();

        if(cachedDescriptions == null)
            cacheDescriptions();

        for(AnalysisDescription aDesc : cachedDescriptions.values()) {
            List<ParameterDescription> params = aDesc.getParameters();
            if(params != null) {
                Param_Loop:
                for(ParameterDescription pDesc : params) {
                    for(String test_id : pDesc.getTypes()) {
                        // Only full ids are compared here, unlike the list variant, which also
                        // accepts raw type ids.
                        if(SchemaProvider.getFullIdByType(test_id).equals(typeId)) {
                            analyses.put(aDesc, typeId);
                            // Later parameters are still checked, but a put on the same key leaves
                            // the map unchanged.
                            continue Param_Loop;
                        }
                    }
                }
            }
        }

        return analyses;
    }


    /**
     * Get the analysis descriptions for registered analysis. This method uses cached values
     * so the first time the method is used the analyses are instantiated.
     *
     * @return a map of all the analysis descriptions that have been loaded
     */
    public Map<String, AnalysisDescription> getCachedAnalysisDescriptions() {
        if(cachedDescriptions == null)
            cacheDescriptions();

        return cachedDescriptions;
    }


    /**
     * Get the cached analysis description whose descriptor has the same id as the given descriptor.
     *
     * @param desc the descriptor to look for
     * @return the class (analysis) description or null
     */
    public AnalysisDescription getCachedAnalysisDescription(NewAnalysisDescriptor desc) {
        if(cachedDescriptions == null)
            cacheDescriptions();

        for(AnalysisDescription aDesc : cachedDescriptions.values()) {
            // Linear scan by descriptor id; returns the first match, or null when none matches.
            if(aDesc.getDescriptor().getId().equals(desc.getId()))
                return aDesc;
        }

        return null;
    }


    public List<NewAnalysis> getCurrentAnalyses() {
        return currentAnalyses;
    }


    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Removing first keeps a listener from being registered twice, since PropertyChangeSupport
        // otherwise allows duplicates and would notify it once per registration.
        support.removePropertyChangeListener(listener);
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }


    //
    // Implementation
    //

    /**
     * Create the analysis for a recipe. No analysis is created yet.
     *
     * @param recipe the recipe to create the analysis with.
     * @return always null.
     */
    private NewAnalysis createAnalysis(Recipe recipe) {
        return null;
    }

    private void cacheDescriptions() {
        // The new map is assigned before loading, so lookups never see a null cache after this
        // call, even if every descriptor fails.
        cachedDescriptions = new HashMap<String, AnalysisDescription>();

        //
        // Search the extension point for all loaded Analyses, and instantiate an AnalysisDescription for each.
        //
        BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId(NewAnalysis.EXT_PT, NewAnalysisDescriptor.class);
        for(BaseDescriptor bdesc : descriptors) {
            NewAnalysisDescriptor aDescriptor = (NewAnalysisDescriptor) bdesc;

            AnalysisDescription cDesc = null;
            try{
                cDesc = new AnalysisDescription(aDescriptor);
                // Keyed by tag; a later descriptor with the same tag replaces the earlier one.
                cachedDescriptions.put(bdesc.getTag(), cDesc);
            } catch (DeserializationException ex) {
                // A descriptor that fails to deserialize is logged and left out; loading continues
                // with the rest.
                logger.error("Failed to cache descriptions", ex);
            }
        }

        //
        // Now we fill in the edges for each analysis.
        //
        for(AnalysisDescription cDesc : cachedDescriptions.values()) {
            // Runs only after the first loop, so each description links against the full set of
            // successfully loaded descriptions.
            cDesc.generateEdges(cachedDescriptions);
        }


    }


}

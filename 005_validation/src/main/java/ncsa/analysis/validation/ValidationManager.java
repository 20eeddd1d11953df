/*
 * Builds the list of validation entries, one per registered new-analysis descriptor. validate
 * realizes the default default set. For each descriptor whose id has defaults, it builds a use
 * case whose inputs are filled from those defaults and records whether the resulting analysis node
 * is valid. Descriptors without defaults get an entry with only a name, no use case and valid left
 * false. The single shared instance keeps the list between calls, so refresh clears it before
 * validating again.
 */
package ncsa.analysis.validation;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.NewAnalysisDescriptor;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.exceptions.DeserializationException;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ValidationManager {

    private final Logger logger = Logger.getLogger(getClass());

    private static ValidationManager instance;

    /**
     * Null until the first validate, so getEntries returns null before then.
     */
    private List<ValidationEntry> list;

    public List<ValidationEntry> validate() throws DeserializationException {
        // The list is reused and appended to, so calling validate twice without clear lists each
        // descriptor twice; refresh clears first.
        if (list == null) {
            list = new LinkedList<ValidationEntry>();
        }
        logger.debug("Creating validation list");

        BaseDescriptor[] all = BaseDescriptorHelper.getDescriptorsForId("ncsa.analysis.newAnalyses",
                NewAnalysisDescriptor.class);

        DefaultSet defaultSet = DefaultSetManager.getInstance().getDefaultDefaultSet();
        // realize runs before getAllDefaults, whose outer map is keyed by descriptor id.
        defaultSet.realize();
        Map<String, Map<String, Element>> defaults = defaultSet.getAllDefaults();

        for (BaseDescriptor des : all) {
            ValidationEntry entry = new ValidationEntry();
            // The entry is added before its fields are set, so it stays in the list even if
            // createUseCase throws for this descriptor.
            list.add(entry);
            entry.setName(des.getName());

            if (defaults.containsKey(des.getId())) {
                entry.setHasDefaultSet(true);

                createUseCase(entry, des, defaults.get(des.getId()));
            }
        }

        return list;
    }

    private void createUseCase(ValidationEntry entry, BaseDescriptor des, Map<String, Element> defaults)
            throws DeserializationException {
        // The cast assumes every descriptor returned for this extension id is a
        // NewAnalysisDescriptor.
        NewAnalysisDescriptor nad = (NewAnalysisDescriptor) des;

        // Create the analysis description from the descriptor
        AnalysisDescription description = new AnalysisDescription(nad);

        // Create a new usecase
        UseCase uc = new UseCase();
        // Set the scenario
        uc.setScenario(new Scenario());
        // Add the analysis description
        AnalysisNode node = uc.addAnalysisNode(description);

        for (ParameterNode an : (List<ParameterNode>) (List) node.getAllInputs()) {
            // Each input gets the node's default for its key before validity is checked, so
            // isValid reflects the defaults alone.
            Object xml = node.getDefaultFor(an.getDescription().getKey());
            an.setActualValue(xml);
        }

        entry.setValid(node.isValid());
        // setValid runs before setUseCase, so validity comes from the freshly built node before
        // the entry starts observing the use case.
        entry.setUseCase(uc);
    }

    public static ValidationManager getInstance() {
        // Created lazily on the first call and shared afterwards.
        if (instance == null) {
            instance = new ValidationManager();
        }
        return instance;
    }

    public List<ValidationEntry> getEntries() {
        return list;
    }

    public void refresh() throws DeserializationException {
        clear();
        validate();
    }

    public void clear() {
        if (list != null) {
            list.clear();
        }
    }
}

/*
 * Init-file action that loads a user scenario, named by the location attribute of a loadScenario
 * element, into the active workbench window.
 */
package ncsa.gis.ui.initfile;

import ncsa.gis.types.DatasetId;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.actions.LoadScenario;

import org.dom4j.Element;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Load a user scenario.
 */
public class LoadScenarioInit implements IInitFileAction
{

    protected static final String TAG_SELF = "loadScenario";
    protected static final String TAG_LOCATION = "location";
   
    @Override
    public boolean run(Element initFileReference)
    {
        if (initFileReference == null
                || !initFileReference.getName().equals(TAG_SELF))
            return false;
        
        String location = initFileReference.attributeValue(TAG_LOCATION);
        
        // An absent or empty location stops the action with false before any loading starts.
        if (location == null || location.length() == 0)
            return false;
        
        LoadScenario scenarioLoader = new LoadScenario();
        
        IWorkbenchWindow activeWindow = UIPlugin.getDefault().getWorkbench ().getActiveWorkbenchWindow();
        
        // The scenario is identified only by its location; a fresh DatasetId carries it to
        // LoadScenario.
        DatasetId id = new DatasetId();
        id.setLocation (location);
                
        scenarioLoader.loadScenario(id, activeWindow);
        
        // Messy: we'll assume it all works
        return true;
    }

}

/*
 * Builds the scenario earthquake wizard from seven pages and, on finish, assembles an analysis
 * recipe for a deterministic hazard raster. addPages registers each page under a string id that
 * other pages look up with getWizard().getPage to route navigation and pass values, so these ids
 * must match those lookups. performFinish starts from the epicenter parameters page's list and
 * adds the output options, the mechanism map when the fault type is not user defined, the standard
 * deviation flag, and then the attenuation and advanced parameters, in that order.
 */
package ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard;

import java.util.List;

import ncsa.gis.types.Recipe;
import ncsa.gis.types.StringMapParameter;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.hazard.analyses.ScenarioEarthquakeAnalysis;
import ncsa.maeviz.hazard.ui.osgi.Activator;
import ncsa.maeviz.hazard.ui.wizards.AdvancedEventParameters;
import ncsa.maeviz.hazard.ui.wizards.AttenuationFunctionSelection;
import ncsa.maeviz.hazard.ui.wizards.EpicenterEventParameters;
import ncsa.maeviz.hazard.ui.wizards.HazardSelectionPage;

import org.apache.log4j.Logger;

public class ScenarioEarthquakeWizard extends AnalysisWizard {
    private final Logger logger = Logger.getLogger( this.getClass() );

    private USGSRecordedEarthquakeEvents usgsRecordedEventsPage;
    private EpicenterEventDatabasePage epicenterSelectionPage;
    private AttenuationFunctionSelection attenuationSelection;
    private EpicenterEventParameters esp;
    private AdvancedEventParameters advancedParameters;
    private HazardSelectionPage hsp;

    private static final String HELP_CONTEXT_ID = "ncsa.maeviz.hazard.ui.scenario_eq_overview";

    public void addPages() {
        // The ids "epicenterselection", "usgsepicenterselection", "attenuationselection" and
        // "epicenterparameters" are looked up by name from other pages, so renaming one here
        // breaks that routing.
        addPage( new ScenarioHazardTypeSelectionPage( Activator.getDefault(), "hazardeventtype", scenario ) );
        usgsRecordedEventsPage = new USGSRecordedEarthquakeEvents( Activator.getDefault(), "usgsepicenterselection", scenario );
        addPage( usgsRecordedEventsPage );
        epicenterSelectionPage = new EpicenterEventDatabasePage( Activator.getDefault(), "epicenterselection", scenario );
        addPage( epicenterSelectionPage );
        attenuationSelection = new AttenuationFunctionSelection( Activator.getDefault(),
                "attenuationselection",scenario );
        addPage( attenuationSelection );
        esp = new EpicenterEventParameters( Activator.getDefault(), "epicenterparameters", scenario );
        addPage( esp );
        advancedParameters = new AdvancedEventParameters( Activator.getDefault(), "advancedparameters", scenario );
        addPage( advancedParameters );
        hsp = new HazardSelectionPage( Activator.getDefault(), "hazardselect", scenario );
        addPage( hsp );
    }

    public ScenarioEarthquakeWizard() {
    }

    public String getHelpContextId() {
        return HELP_CONTEXT_ID;
    }

    public boolean performFinish() {
        StringMapParameter options = new StringMapParameter( hsp.getOptions() );
        options.setName( "outputmap" );
        // The list from the epicenter parameters page is extended in place, so it must be a
        // mutable list.
        List parms = esp.getParameters();
        parms.add( options );
        if ( !attenuationSelection.isFaultTypeUserDefined() )
            parms.add( attenuationSelection.getMechanismMapAnalysisParameter() );

        // Need to set this out of the HazardSelection Page
        parms.add( hsp.getComputeStandardDeviation() );

        parms.addAll( attenuationSelection.getParameters() );
        parms.addAll( advancedParameters.getParameters() );
        Recipe recipe = new Recipe();
        recipe.setParameters( parms );
        recipe.setAnalysisId( ScenarioEarthquakeAnalysis.ID );
        recipe.setDesiredOutput( "deterministicHazardRaster" );
        recipe.setResultType( "deterministicHazardRaster" );
        setRecipe( recipe );
        return true;
    }
}

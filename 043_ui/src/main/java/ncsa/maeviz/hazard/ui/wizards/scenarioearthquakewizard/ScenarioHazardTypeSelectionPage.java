/*
 * Offers four radio choices for where the scenario event comes from, and steers the wizard to
 * match. Each enabled choice's listener adjusts other pages by id before navigation happens.
 * Choosing the source database marks "epicenterselection" incomplete, so a row must be picked
 * there. The arbitrary and USGS choices pass null to the epicenter parameters page and mark
 * "epicenterselection" complete even though that page is skipped. getNextPage reads the current
 * radio state to pick the following page. The historical choice is created disabled, and the USGS
 * choice is disabled when no internet connection is detected while the page is built.
 */
package ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.hazard.ui.wizards.EpicenterEventParameters;
import ncsa.maeviz.hazard.util.HazardEventUtil;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard page for choosing how the scenario earthquake event is specified.
 */

public class ScenarioHazardTypeSelectionPage extends HelpPage {
    private Button historicEventButton;
    private Button arbitraryEventButton;
    private Button sourceEventButton;
    private Button usgsEventButton;
    private static final String HELP_CONTEXT_ID = "ncsa.maeviz.hazard.ui.hazard_type_selection_page"; //$NON-NLS-1$

    /**
     * Constructor.
     */
    public ScenarioHazardTypeSelectionPage( AbstractUIPlugin plugin, String pageId,
            Scenario scenario ) {
        super( plugin, pageId );
        init();
    }

    /**
     * Constructor.
     */
    public ScenarioHazardTypeSelectionPage( AbstractUIPlugin plugin ) {
        super( plugin );
    }

    public String getHelpContextId() {
        return HELP_CONTEXT_ID;
    }

    public void init() {

        // Set the title and description
        setTitle( Messages.getString("ScenarioHazardTypeSelectionPage.PageTitle") ); //$NON-NLS-1$
        setDescription( Messages.getString("ScenarioHazardTypeSelectionPage.PageDescription") ); //$NON-NLS-1$
    }

    protected void dialogModified() {

    }

    public void createControl( Composite parent ) {

        Composite container = EclipseUtils.createFormishContainer( parent );

        Group group = new Group( container, SWT.SHADOW_ETCHED_IN );
        group.setText( Messages.getString("ScenarioHazardTypeSelectionPage.PanelTitle") ); //$NON-NLS-1$
        GridData gridData = new GridData( GridData.FILL_BOTH );
        group.setLayoutData( gridData );
        group.setLayout( new GridLayout( 1, true ) );

        historicEventButton = EclipseUtils.createButton( group,
                Messages.getString("ScenarioHazardTypeSelectionPage.HistoricalEventLbl"), SWT.RADIO, 1, null ); //$NON-NLS-1$
        // Disabled from the start, so this choice cannot be selected, and getNextPage has no
        // branch for it.
        historicEventButton.setEnabled( false );

        sourceEventButton = EclipseUtils.createButton( group,
                Messages.getString("ScenarioHazardTypeSelectionPage.SourceEventLbl"), SWT.RADIO, 1, null ); //$NON-NLS-1$
        // Source database is the default; setSelection sends no Selection event, so the listener
        // below does not run for this default.
        sourceEventButton.setSelection( true );
        sourceEventButton.addListener( SWT.Selection, new Listener() {
            public void handleEvent( Event event ) {
                // SWT radio buttons send Selection both when turned on and when turned off, so
                // this check acts only for the newly selected button.
                if ( sourceEventButton.getSelection() ) {
                    EpicenterEventDatabasePage esdp = ( EpicenterEventDatabasePage ) getWizard().getPage( "epicenterselection" );
                    // Undoes the complete state set by the arbitrary or USGS choices, so a row
                    // must be picked again.
                    esdp.setPageComplete( false );
                }
            }
        } );

        arbitraryEventButton = EclipseUtils.createButton( group,
                Messages.getString("ScenarioHazardTypeSelectionPage.ArbitraryEventLbl"), SWT.RADIO, 1, null ); //$NON-NLS-1$
        arbitraryEventButton.addListener( SWT.Selection, new Listener() {
            public void handleEvent( Event event ) {
                if ( arbitraryEventButton.getSelection() ) {
                    EpicenterEventParameters epp = ( EpicenterEventParameters ) getWizard().getPage( "epicenterparameters" );
                    // Passes null to the epicenter parameters page in place of a database row's
                    // map.
                    epp.setEpicenterParameters( null );
                    EpicenterEventDatabasePage esdp = ( EpicenterEventDatabasePage ) getWizard().getPage( "epicenterselection" );
                    // The database page is skipped on this path, so it is marked complete even
                    // though no row is selected there.
                    esdp.setPageComplete( true );
                }
            }
        } );

        usgsEventButton = EclipseUtils.createButton( group,
                "USGS Latest Earthquakes", SWT.RADIO, 1, null ); //$NON-NLS-1$
        usgsEventButton.addListener( SWT.Selection, new Listener() {
            public void handleEvent( Event event ) {
                if ( usgsEventButton.getSelection() ) {
                    EpicenterEventParameters epp = ( EpicenterEventParameters ) getWizard().getPage( "epicenterparameters" );
                    epp.setEpicenterParameters( null );
                    EpicenterEventDatabasePage esdp = ( EpicenterEventDatabasePage ) getWizard().getPage( "epicenterselection" );
                    esdp.setPageComplete( true );
                }
            }
        } );

        // Checked once, when the control is built; a connection made later does not re-enable the
        // button.
        if ( !HazardEventUtil.isConnectedToInternet() )
            usgsEventButton.setEnabled( false );

        setControl( container );
    }

    @Override
    public IWizardPage getNextPage() {
        IWizardPage nextPage = null;
        // Returns null, meaning no next page, if none of the three checked buttons is selected.
        if ( sourceEventButton.getSelection() ) {
            nextPage = getWizard().getPage( "epicenterselection" );
        } else if ( arbitraryEventButton.getSelection() ) {
            // An arbitrary event skips both epicenter pickers and goes straight to attenuation
            // selection.
            nextPage = getWizard().getPage( "attenuationselection" );
        } else if ( usgsEventButton.getSelection() ) {
            nextPage = getWizard().getPage( "usgsepicenterselection" );
        }

        return nextPage;
    }
}

package ncsa.gis.ui.wizards.newscenario;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.AbstractMember;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The text input wizard page allows user to enter Scenario name,
 * description.
 */
public class ScenarioNamePage extends HelpPage {
   // Constant used for log4j
   private static final Logger logger = Logger.getLogger(ScenarioNamePage.class);
   
	//Keys
	public static final String KEY_NAME_PAGE = "KEY_MAIN_PAGE";
	public static final String KEY_NAME = "KEY_SCENARIO_NAME";
	public static final String KEY_DESCRIPTION = "KEY_DESCRIPTION";
	public static final String KEY_OPEN_RENDERER = "KEY_OPEN_RENDERER";
	public static final String KEY_USE_ROI = "KEY_USE_ROI";
	public static final String KEY_EXECUTE_ANALYSIS = "KEY_EXECUTE_ANALYSIS";
	public static final String KEY_DEFAULTS = "KEY_DEFAULTS";
	
	// Help context
	public static final String HELP_CONTEXT_ID = "ncsa.gis.ui.scenario_name_page";
	
	private Scenario scenario;
	/**
	 * Must be set before createControl. When true, a read-only combo of default set names is
	 * added.
	 */
	private boolean showDefaultSet = false;
	/**
	 * Created only when the page has no scenario; it stays null in edit mode.
	 */
	private Button checkboxUseROI;
	// use region of interest by default
	private boolean useROI = true;
	
	/**
	 * Cached by createControl so dialogModified does not open a new connection each time it runs.
	 */
	private boolean canConnectDB = false;

	/**
	 * Set once the region server information has been shown, so it is shown only once.
	 */
	private boolean roiWarningShown = false;

	/**
	 * Without a scenario the page is in create mode: it shows the options group and checks names
	 * for duplicates.
	 */
	public ScenarioNamePage(AbstractUIPlugin plugin) { 
		super(plugin);
		KEY = KEY_NAME_PAGE;
		setTitle(Messages.getString("ScenarioNamePage.title")); 
		setDescription(Messages.getString("ScenarioNamePage.description")); 

	}

	public ScenarioNamePage(AbstractUIPlugin plugin, String name) { 
		super(plugin, name);
		KEY = KEY_NAME_PAGE;
		setTitle(Messages.getString("ScenarioNamePage.title")); 
		setDescription(Messages.getString("ScenarioNamePage.description")); 

	}

	/**
	 * With a scenario the page edits it. There are no options, no duplicate check, and the fields
	 * are filled from it.
	 */
	public ScenarioNamePage(AbstractUIPlugin plugin, Scenario _scenario) { 
		super(plugin);
		scenario = _scenario;
		KEY = KEY_NAME_PAGE;
		setTitle(Messages.getString("ScenarioNamePage.title")); 
		setDescription(Messages.getString("ScenarioNamePage.description")); 

	}
	
	public ScenarioNamePage(AbstractUIPlugin plugin, String name, Scenario _scenario) {
		super(plugin, name);
		scenario = _scenario;
		KEY = KEY_NAME_PAGE;
		setTitle(Messages.getString("ScenarioNamePage.title")); 
		setDescription(Messages.getString("ScenarioNamePage.description")); 

	}

	/**
	 * Creating the dialog area.
	 */
	public void createControl(Composite parent) {
       Composite container = EclipseUtils.createFormishContainer(parent);
	
		registerHistoryCombo(container, KEY_NAME, Messages.getString("ScenarioNamePage.nameLabel"));

		if(showDefaultSet) {
		   AbstractMember[] members = DefaultSetManager.getInstance().getAllMembers();
		   String[] names = new String[members.length];
		   for(int i = 0; i < members.length; i++) {
		      names[i] = members[i].getName();
		   }
		   
		   // Read-only, so only names of existing default sets can be picked.
		   Combo c = registerReadOnlyItemCombo(container, KEY_DEFAULTS, "Default Set:", names);

		   //See if we have an existing selection in the scenario object and if we do set it in the text box.
		   String setKey = scenario.getDefaultSetKey();
		   if(setKey != null) {
			   c.setText(setKey);		   
		   }
		}
	
		registerTextArea(container, KEY_DESCRIPTION, Messages.getString("ScenarioNamePage.descriptionlabel"), true);
	
		// The options group, with the region checkbox and the open-renderer option, appears only
		// in create mode.
		if(scenario == null) {
			Group optionsGroup = EclipseUtils.createFillingGroup(container, Messages.getString("ScenarioNamePage.optionsLabel"), 2, 2);
		
		// Checkbox, make this optional
		createUseROIButton(optionsGroup);

		registerHistoryButton(optionsGroup, KEY_OPEN_RENDERER, Messages.getString("ScenarioNamePage.viewOnCompleteLabel"), true);
		}
		
      // Must run before dialogModified, which reads canConnectDB.
      canConnectDB = canConnectToLocationDb();
      
      //Make sure that we are complete by default.
      dialogModified();
		setControl(container);
	
		// Fields are filled from the scenario only after the controls exist.
		if (scenario != null) {
			setValue(KEY_NAME, scenario.getName());
			setValue(KEY_DESCRIPTION, scenario.getDescription());
		}
	}
    
    /**
     * Creates the checkbox that toggles use of a region of interest.
     */
    private void createUseROIButton(Group optionsGroup) {
    	
    	checkboxUseROI = new Button(optionsGroup, SWT.CHECK);
    	checkboxUseROI.setText(Messages.getString("ScenarioNamePage.useRegionOfInterest"));
    	// Checked by default to match the initial useROI of true.
    	checkboxUseROI.setSelection(true);
    	checkboxUseROI.setLayoutData(EclipseUtils.createFillingGridData(2));
    	checkboxUseROI.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				// Kept in step with the checkbox for ScenarioDefaultsPage, which reads it through
				// isUseROI.
				useROI = checkboxUseROI.getSelection();
			}
    		
    	});
    }
	
	protected void dialogModified() {
		// Incomplete until every check below passes; each failure leaves its own error message.
		setPageComplete(false);
		
		String name = getValue(KEY_NAME);

		// Names of only whitespace count as empty, e.g. "   ".
		if(name.trim().equals("")) {
			this.setErrorMessage(Messages.getString("ScenarioNamePage.mustSelectNamePrompt"));
		} else {
			// Duplicates are rejected only when creating, so an edited scenario may keep its own
			// name.
			if(scenario == null && ScenarioManager.getScenarioManager().hasMemberWithName(name)) {
				this.setErrorMessage(Messages.getString("ScenarioNamePage.nameExists"));
			} else {
				
				// The checkbox only exists when creating a new scenario
				if(checkboxUseROI != null && checkboxUseROI.getSelection() && !canConnectDB && !roiWarningShown) {
					roiWarningShown = true;
					// Only informs: the page still completes, so the user may go on with the
					// region option checked and no database.
					MessageDialog.openInformation(this.getShell(), 
							"ROI Server Information", 
							Messages.getString("ScenarioNamePage.ROI_SERVER_WARNING"));
				}

				this.setErrorMessage(null);
				setPageComplete(true);
			} 
		}
	}
    
	/** 
	 * Goes to the region of interest page when the checkbox is selected,
	 * otherwise skips it and goes to the default set page.
	 */
	public IWizardPage getNextPage() {
		// Relies on the checkbox, which exists only when the page was built in create mode.
		if(checkboxUseROI.getSelection()) {
			return getWizard().getPage(NewScenarioWizard.NAME_SELECT_ROI_PAGE);
		} else {
			// The skipped region page is marked complete so it does not hold back Finish.
			WizardPage roiPage = (WizardPage)getWizard().getPage(NewScenarioWizard.NAME_SELECT_ROI_PAGE);
			roiPage.setPageComplete(true);
         return getWizard().getPage(NewScenarioWizard.NAME_SELECT_DEFAULT_SET_PAGE);
		}
	}
	
	/**
    * Test connection to the ROI database.
    * 
    * Checks for access the Location database for the ROI stuff in the scenario dialogs
    * First checks to see if the driver is available
    * Connects to server and runs a simple query; fails if an exception is thrown
    * 
    * @return true - connected, false - not connected
    */
   public static boolean canConnectToLocationDb(){
       logger.debug("Checking if can connect to location db...");
       
        // make sure the driver is available
        String url = "jdbc:postgresql://" + System.getProperty("ncsa.gis.postgis.host", "localhost") //$NON-NLS-1$ //$NON-NLS-2$
                + ":5432/postgis?user=USER&password=PASSWORD"; //$NON-NLS-1$
        // Any failure returns false, whether the driver is missing, the connection fails or the
        // query fails.
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            Class.forName("org.postgresql.Driver");
            conn = DriverManager.getConnection(url);

            //test a simple query for a long running db, but this should return immediately if connected
            String query = "SELECT count(*) FROM stategencon";
            ps = conn.prepareStatement(query);
            ResultSet rs = ps.executeQuery();
            rs.getFetchSize(); //just as an example to proof able to grab more from db
            
            rs.close();
            return true;
        } catch(SQLException e) {
        }catch (ClassNotFoundException e) {
        } catch (Exception e){
        } finally {
            if (ps != null) {
                try { ps.close(); } catch (SQLException e) { }
            }
            if (conn != null) {
                try { conn.close(); } catch (SQLException e) { }
            }
        }

        return false; // false - no access to Location db
   }

	
	/**
	 * Takes effect only if called before createControl.
	 */
	public void setShowDefaultSet(boolean showDefaultSet) {
		this.showDefaultSet = showDefaultSet;
	}
	
	/**
	 * @return the useROI
	 */
	public boolean isUseROI() {
		// Follows the checkbox, and stays true if the checkbox was never built.
		return useROI;
	}

	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}
}

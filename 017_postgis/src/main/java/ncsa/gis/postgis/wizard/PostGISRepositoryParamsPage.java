package ncsa.gis.postgis.wizard;

import ncsa.gis.ui.wizards.newRepository.BaseRepositoryParamsPage;

import org.eclipse.swt.widgets.Composite;

/**
 * The code simply displays the fields we need for saving and
 * accessing our database. 
 */
public class PostGISRepositoryParamsPage extends BaseRepositoryParamsPage {

	private String locationKey;
	private String passwordKey; 
	private String usernameKey;
	private String databaseKey;
	
	/**
	 * Called by the super-class during UI setup to build any 'extra'
	 * fields beyond and in additional to the repository name fields already
	 * added. 
	 */
	@Override
	protected void buildConnectionFields(Composite g) {
		// The keys are assigned here, so checkForComplete relies on this method having run first.
		locationKey = getFieldKeyFor("host");
		passwordKey = getFieldKeyFor("passwd"); 
		usernameKey = getFieldKeyFor("user"); 
		databaseKey = getFieldKeyFor("database");
				
		registerHistoryCombo(g, locationKey, "Enter PostGIS hostname");
		registerHistoryCombo(g, usernameKey, "Enter PostGIS username");
		registerPasswordText(g, passwordKey, "Enter PostGIS password", true);
		registerHistoryCombo(g, databaseKey, "Enter PostGIS database");
	}
	
	/**
	 * A null username returns a one-space message without reaching checkRequiredFields. A password
	 * is demanded only when the username is non-empty.
	 */
	protected String checkForComplete()
	{
		if (getValue(usernameKey) == null){
			return " ";
		}
		else if(!getValue(usernameKey).equals("") && getValue(passwordKey).equals("")){
			return "You must enter a password if you supply a username";
		}
		
		return checkRequiredFields();
	}

}

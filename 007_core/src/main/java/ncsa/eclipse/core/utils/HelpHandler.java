/*
 * Connects controls to Eclipse workbench context help, and builds hyperlink listeners that open a
 * help context when the link is clicked.
 */
package ncsa.eclipse.core.utils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class HelpHandler {
	
	public static void assignHelp( Control c, String id )
	{
		// A null id is skipped, leaving the control without help.
		if( id != null )
			PlatformUI.getWorkbench().getHelpSystem().setHelp( c, id );
	}

	/**
	 * Delegates with the viewer's underlying control.
	 */
	public static void assignHelp( Viewer c, String id )
	{
		assignHelp( c.getControl(), id );
	}
	
	
	public static HyperlinkAdapter createHelpHyperlinkAdapter(final String helpContextId)
	{
		return new HyperlinkAdapter(){		
			public void linkActivated(HyperlinkEvent e)
			{
				PlatformUI.getWorkbench().getHelpSystem().displayHelp( helpContextId );
			}
		};
	}
}

/*
 * Asks the user which existing default sets may be overwritten, using a one-page checklist wizard.
 * promptOverwrites hands a runnable to the workbench display through syncExec, so the dialog opens
 * on the UI thread. The calling thread waits until the dialog closes and then reads the runnable's
 * result.
 */
package ncsa.gis.ui.wizards.overwrite;

import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.IDefaultSetOverwritePrompter;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Confirm the deletion of default sets.
 */
public class DefaultSetOverwriteConfirmation implements IDefaultSetOverwritePrompter {

    public DefaultSetOverwriteConfirmation() {
    }

    /* (non-Javadoc)
     * @see ncsa.gis.defaults.IDefaultSetOverwritePrompter#promptOverwrites(ncsa.gis.defaults.DefaultSet[])
     */
    public DefaultSet[] promptOverwrites(DefaultSet[] existingDefaultSets) {
        MyRunnable r = new MyRunnable(existingDefaultSets);
        UIPlugin.getDefault().getWorkbench().getDisplay().syncExec(r);
        // run sets result in both cases: an empty array on cancel, otherwise the checked sets.
        return r.result;
    }

    private class MyRunnable implements Runnable {

        private DefaultSet[] defaultSets;
        protected DefaultSet[] result;
        
        public MyRunnable(DefaultSet[] defaultSets) {
            this.defaultSets = defaultSets;
        }
        
        public void run() {
            OverwriteConfirmationWizard wizard = 
                new OverwriteConfirmationWizard();
            wizard.setChoices(defaultSets);
            wizard.setPrompts(
                    Messages.getString("DefaultSetOverwriteConfirmation.selectDefaultSets"),  //$NON-NLS-1$
                    Messages.getString("DefaultSetOverwriteConfirmation.defaultInstructions")); //$NON-NLS-1$
            Shell shell = UIPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
            WizardDialog d = new WizardDialog(shell, wizard);
            // Cancel means nothing is overwritten, so an empty array is returned rather than null.
            if (d.open()==Dialog.CANCEL) {
                result = new DefaultSet[0];
                return;
            }
            // User wants to DELETE defaults given
            Object[] chosen = wizard.getChosen();
            // getChosen returns Object[], so each checked item is cast back; the items come from
            // the sets passed in, so the casts hold. The page starts with every item checked, so
            // if the user changes nothing, all the given sets come back.
            DefaultSet[] overwriteSets = new DefaultSet[chosen.length];
            for (int i=0; i<chosen.length; i++) {
                overwriteSets[i] = (DefaultSet)chosen[i];
            }
            result = overwriteSets;
        }
    }
}

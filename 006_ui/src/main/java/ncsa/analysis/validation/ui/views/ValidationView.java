/*
 * Shows every entry held by the ValidationManager singleton in a six-column table whose true/false
 * cells are colored green or red. The content provider reads the manager and caches the array in
 * entries, which the validate actions read back. While labelling a row, the label provider
 * registers one shared observer on that entry, so any notification from an entry calls refresh,
 * which queues viewer.refresh on the UI thread. Double-clicking a row opens a dialog with the
 * entry's details, and a registered context menu hosts contributed actions.
 */
package ncsa.analysis.validation.ui.views;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.validation.ValidationEntry;
import ncsa.analysis.validation.ValidationManager;
import ncsa.analysis.validation.ui.builders.ValidationEntryDetailsBuilder;
import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class ValidationView extends ViewPart {
    
    /** Logger for this class */
    private final Logger logger = Logger.getLogger(getClass());
    
    private TableViewer viewer;
    /**
     * Last array returned by the content provider; null until the table first fetches its
     * elements, and replaced on every fetch.
     */
    private ValidationEntry[] entries;
    /**
     * One instance shared by all entries, so dispose can remove it from each entry by identity.
     */
    private Observer refreshingObserver;
    
    //---------------------------------------------------------------------------
    public ValidationView(){
        refreshingObserver = new RefreshingObserver();
    }
    
    //---------------------------------------------------------------------------
    @Override
    public void createPartControl(Composite parent) {
        viewer = new TableViewer(parent);
        
        viewer.getTable().setHeaderVisible(true);
            viewer.getTable().setLinesVisible(true);
            
        // Column creation order defines the indexes 0 to 5 used by MyLabelProvider; the widths
        // total 980 pixels.
        TableColumn column = new TableColumn (viewer.getTable(), SWT.LEFT);
        column.setText("Name");
        column.setWidth(500);
        
        column = new TableColumn (viewer.getTable(), SWT.CENTER);
        column.setText("Default Set");
        column.setWidth(90);
        
        column = new TableColumn (viewer.getTable(), SWT.CENTER);
        column.setText("Valid Params");
        column.setWidth(100);
        
        column = new TableColumn (viewer.getTable(), SWT.CENTER);
        column.setText("Executes");
        column.setWidth(75);
        
        column = new TableColumn (viewer.getTable(), SWT.CENTER);
        column.setText("Validated Values");
        column.setWidth(115);
        
        column = new TableColumn (viewer.getTable(), SWT.CENTER);
        column.setText("Message");
        column.setWidth(100);   
            
        viewer.setLabelProvider(new MyLabelProvider());
        viewer.setContentProvider(new MyContentProvider());
        // The input only triggers loading; MyContentProvider ignores it and reads the manager on
        // each fetch.
        viewer.setInput(getViewSite());
    
        viewer.addDoubleClickListener(new IDoubleClickListener() {
    
            public void doubleClick(DoubleClickEvent event) {
                new TitleAreaDialog(viewer.getTable().getShell()) {
                    protected Control createDialogArea(Composite parent) {
                        ValidationEntryDetailsBuilder b = new ValidationEntryDetailsBuilder();
                        // With several rows selected, only the first is shown.
                        b.setEntry((ValidationEntry)((IStructuredSelection) event.getSelection()).getFirstElement());
                        return b.build(parent);
                    }
                }.open();
            }
        });
        
        hookContextMenu();
    }
    
   
    //---------------------------------------------------------------------------
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        
        menuMgr.addMenuListener(new IMenuListener() {
            
            public void menuAboutToShow(IMenuManager manager) {
            }
        });
        
        menuMgr.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
            
        viewer.getControl().setMenu(menu);
        // Registering with the site lets the workbench add object contributions that target the
        // selected entries.
        getSite().registerContextMenu(menuMgr, viewer);
    }
            
    //---------------------------------------------------------------------------
    public void setFocus() {
    }
    
    //---------------------------------------------------------------------------
    @Override
    public void dispose() {
        // Detaches the shared observer so that entries outliving the view stop calling back into
        // it; only entries from the most recent fetch are covered.
        if (entries != null){
            for (ValidationEntry entry : entries){
                entry.deleteObserver(refreshingObserver);
            }
        }
        super.dispose();
    }
    
    //---------------------------------------------------------------------------
    public ValidationEntry[] getValidationEntries(){
        return entries;
    }
    
    //---------------------------------------------------------------------------
    public void refresh(){
        // asyncExec runs the update later on the UI thread and returns without waiting, so refresh
        // can be called from a non-UI thread.
        Display.getDefault().asyncExec(new Runnable() {
        
            public void run() {
                // The view can close between posting and running, so a disposed table is left
                // alone.
                if (viewer.getControl().isDisposed()){
                    return;
                }
                viewer.refresh();
            }
        });
    }
    
    //---------------------------------------------------------------------------
    private class MyLabelProvider extends TableLabelAdapter implements ITableColorProvider {
        /**
         * System colors belong to the display and are not disposed by this provider.
         */
        private Color RED =  Display.getDefault().getSystemColor(SWT.COLOR_RED);
        private Color BLACK = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
        private Color GREEN = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
        
        public String getColumnText(Object element, int columnIndex) {
            ValidationEntry entry = (ValidationEntry) element;
            // Called for every cell, but Observable.addObserver ignores an observer that is
            // already registered, so each entry holds it only once.
            entry.addObserver(refreshingObserver);
            
            switch (columnIndex) {
                case 0: return entry.getName();
                case 1: return Boolean.toString(entry.isHasDefaultSet());
                case 2: return Boolean.toString(entry.isValid());
                case 3: return Boolean.toString(entry.isExecuted());
                case 4: return Boolean.toString(entry.isValidated());
                case 5: return entry.getMessage();
            }
            
            // Reached only for an index outside the six created columns.
            return "<bad column>";
        }
        
        //-----------------------------------------------------------------------
        public Color getBackground(Object element, int columnIndex) {
            // Null keeps the table's default background.
            return null;
        }
        
        //-----------------------------------------------------------------------
        public Color getForeground(Object element, int columnIndex) {
            ValidationEntry entry = (ValidationEntry) element;
            
            // The name and message columns fall through to null, which keeps the default text
            // color.
            switch (columnIndex) {
                case 1: return getColor(entry.isHasDefaultSet());
                case 2: return getColor(entry.isValid());
                case 3: return getColor(entry.isExecuted());
                case 4: return getColor(entry.isValidated());
            }
            
            return null;
        }
        
        //-----------------------------------------------------------------------
        private Color getColor(boolean ok){
            if (ok){
                return GREEN;
            }
            
            return RED;
        }
    }
    
    //---------------------------------------------------------------------------
    private class MyContentProvider extends StructuredContentAdapter {
        
        public Object[] getElements(Object parent) {
            List<ValidationEntry> tmp = ValidationManager.getInstance().getEntries();
            
            // A null list gives an empty table and leaves entries holding its previous value.
            if (tmp == null){
                return new Object[0];
            }
            
            entries = tmp.toArray(new ValidationEntry[0]);
                        
            return entries;
        }
    }
    
    
    //---------------------------------------------------------------------------
    private class RefreshingObserver implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            // Any notification from an observed entry, whatever its argument, triggers a full
            // table refresh.
            refresh();
        }
    }
}

/*
 * Shows the rows of a tabular source in a KTable inside a workbench view and keeps the table's row
 * selection in step with the workbench selection. createPartControl builds the table with a blank
 * model, and setModel installs a TableViewModel, rebinds the cell-selection and sort listeners,
 * sizes the columns and registers for workbench selections. A click on a body cell calls
 * fireSelectionChanged, which maps view rows to model rows and then to native items wrapped in a
 * SelectedDatasetItems for the registered listeners. Incoming workbench selections go the other
 * way: native items become model rows, which selectRows maps back to view rows. When the source is
 * a GISMapLayer, every layer change rebuilds the model.
 */
package ncsa.gis.ui.tableview.views;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.KTableSortOnClick;
import de.kupzog.ktable.SWTX;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.HelpHandler;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.actions.models.BlankTable;
import ncsa.gis.ui.actions.models.TableViewModel;
import ncsa.gis.ui.tableview.actions.CopyFromTable;
import ncsa.gis.ui.tableview.types.TableSorter;
import ncsa.gis.ui.util.ActionUtils;
import ncsa.gis.ui.views.ScenarioBasedView;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.common.types.filters.MatchFilter;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.map.event.MapLayerEvent;
import org.geotools.map.event.MapLayerListener;

/**
 *  A table presenting rows from a dataset/layer
 */
public class TableView extends ScenarioBasedView implements ISelectionProvider {
    /** I need an ID */
    public static final String ID = "ncsa.gis.ui.tableview.views.TableView"; //$NON-NLS-1$

    /** The logger */
    private final Logger logger = Logger.getLogger(getClass());
    
    /**
     * Resolved once at class load through Messages, so a missing bundle key makes the title the
     * key wrapped in exclamation marks.
     */
    protected static final String TABLE_TITLE = Messages.getString("TableView.TableTitle"); //$NON-NLS-1$

    /** The table view */
    public KTable table;
    
    /** The model */
    protected TableViewModel model;
    
    /** The source dataset */
    private ITabular source;
    
	/** Clipboard */
	private Clipboard clipboard;
	
	/** The list of ISelectionChangedListeners*/
	protected List<ISelectionChangedListener> changeListeners = new LinkedList<ISelectionChangedListener>();

	/** Selection listener */
	MySelectionListener selectionServiceListener = new MySelectionListener();

	private MapLayerListener layerListener;

	/**
	 * The listener that turns a body-cell click into fireSelectionChanged; the field holds this
	 * exact instance so that setModel, selectRows and dispose can detach it.
	 */
	protected KTableCellSelectionListener tableCellListener;

	/**
	 * The sort listener for the current model, kept so it can be removed when the model changes.
	 */
	private MySorter sorter;

	/**
	 * The layer listener registered on the current GISMapLayer source; while it is non-null,
	 * setSource detaches it from the old source before switching.
	 */
	private MapLayerListener listener;
    
    /**
     * Set the data model for the table.
     * 
     * @param suffix
     * @param model
     */
    public void setModel(String suffix, TableViewModel model) {
        // Set before the sorter is built below, because the MySorter constructor reads this field
        // to create its TableSorter.
        this.model = model;
        // The suffix is appended with no separator, so callers pass the friendly name or the
        // empty-table text as they want it shown.
        setPartName(TABLE_TITLE + suffix);
        table.setModel(model);
        // Removing the previous listener keeps one listener across repeated setModel calls, so a
        // single click fires one selection event rather than one per earlier model.
        if ( tableCellListener != null )
            table.removeCellSelectionListener(tableCellListener);
        
        // Header cells are ignored here; clicks on header cells are handled by MySorter, which
        // sorts.
        tableCellListener = new KTableCellSelectionListener() {
            public void fixedCellSelected( int col, int row, int statemask )
            {}

            public void cellSelected( int col, int row, int statemask )
            {
                fireSelectionChanged();
            }
        };
        table.addCellSelectionListener(tableCellListener);
        // The sorter is replaced as well, so it wraps the model that was just installed rather
        // than the old one.
        if ( sorter != null )
            table.removeCellSelectionListener(sorter);
        sorter = new MySorter(table);
        table.addCellSelectionListener(sorter);
        
	    // Size all the text to the optimal size
	    int columnCount = table.getModel().getColumnCount();
	    // Each column gets a width from resizeColumnOptimal, which samples the header cells and
	    // the first few rows.
	    for (int i = 0; i < columnCount; i++) {
	        resizeColumnOptimal(i);
	    }

	    // Lets the view follow selections made in other parts; dispose removes this listener.
	    getSite().getWorkbenchWindow().getSelectionService()
        	.addSelectionListener(selectionServiceListener );
	    
	    // Runs last because it reads and rewrites the display columns of the model that was just
	    // installed.
	    removeGuidIfNecessary();        
    }
  
    
    /**
     * Takes the widest optimal width the renderers report for the sampled cells, stores that width
     * plus a quarter in the model, and returns the width without the margin, or -1 for an
     * out-of-range column.
     */
    public int resizeColumnOptimal( int col )
    {
        KTableModel model = table.getModel();
        if ( col < 0 || col >= model.getColumnCount() )
            return -1;

        // Widest of the header cells, starting from a small minimum
        int width = 5;
        // One GC serves both measuring loops and is disposed before the method returns.
        GC gc = new GC( table );
        int nHeaderRows = model.getFixedHeaderRowCount();
        for ( int r = 0; r < nHeaderRows; r++ )
        {
            KTableCellRenderer rend = model.getCellRenderer( col,
                    r );
            int wTmp = rend.getOptimalWidth( gc,
                    col,
                    r,
                    model.getContentAt( col, r ),
                    true,
                    model );
            if ( wTmp > width )
                width = wTmp;
        }
        
        // look at the body rows up to row index 4
     	int numRows = model.getRowCount();        
        // The cap counts from the table's first row, headers included: with one header row, rows 1
        // to 3 are measured; with four or more header rows, no body row is measured.
        int lastRow = Math.min(numRows, 4);
        for (int r = nHeaderRows; r < lastRow; ++r) { 
            KTableCellRenderer rend = model.getCellRenderer(col, r);
            int wTmp = rend.getOptimalWidth(gc,
                    col,
                    r,
                    model.getContentAt( col, r ),
                    true,
                    model );
            if ( wTmp > width )
                width = wTmp;        	
        }
        gc.dispose();
        // For example, a widest cell of 80 pixels is stored as 80 + 20 = 100; integer division
        // drops remainders, so 10 becomes 12.
        model.setColumnWidth( col, width + width / 4);
        table.redraw();
        
        return width;
    }

	/**
	 * Parses the hideGuid preference text; only a case-insensitive true hides the column, and any
	 * other value, including an empty one, leaves the columns as they are.
	 */
	private void removeGuidIfNecessary() {
		String hideGuid = UIPlugin.getDefault().getPreferenceStore().getString("hideGuid");
		if (Boolean.parseBoolean(hideGuid)) {
			List<String> displayColumns = getSelectedFields();
			if (displayColumns.contains("guid")) {
				// Removes by value through the String overload, so only a column named exactly
				// guid is dropped.
				displayColumns.remove("guid");
				setDisplayFields(displayColumns);
			}
		}
	}

    /**
     * Set the source for the dataset
     * 
     * @param source
     */
    public void setSource( ITabular source ) {
    	// this.source still holds the old source at this point, so the listener is detached from
    	// the layer it was added to before the field is overwritten.
    	if (listener != null) {
    		removeMapLayerListener(this.source);
    	}
    	
        this.source = source;
        
        // Only map layers push change events; other sources keep whatever model the caller
        // installs.
        if ( source instanceof GISMapLayer ){
        	listener = new MapLayerListener(){

				public void layerChanged(MapLayerEvent arg0) {
					// On any layer change the model is rebuilt from the layer's current table data
					// and installed through setModel, which also resets the listeners, the column
					// widths and the title.
					ITableDataModel dm = ((GISMapLayer)source).getTableDataModel();
			    	TableViewModel model = new TableViewModel( dm);
			        setModel( dm.getFriendlyName(), model );
				}

				public void layerHidden(MapLayerEvent arg0) {
				}

				public void layerShown(MapLayerEvent arg0) {
				}
        	};
        	
        	((GISMapLayer)source).addMapLayerListener(listener);
        	
        	// Detaches the layer listener when the table widget goes away; it captures this source
        	// and uses whatever the listener field holds at that moment.
        	table.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					removeMapLayerListener(source);
				}
        	});
        }
    }
    
    private void removeMapLayerListener(ITabular source) {
    	if (source instanceof GISMapLayer) {
			((GISMapLayer)source).removeMapLayerListener(listener);
		}
	}

	public TableViewModel getModel() {
    	return model;
    }
    
    /**
     * This is a callback that will allow us
     * to create the viewer and initialize it.
     */
    @Override
    public void createPartControl( Composite parent ) {
        // MULTI together with FULL_SELECTION lets the user select several whole rows, which
        // getSelection reads back as row indexes.
        table = new KTable( parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION );

        // Set the blank table as our default
        TableViewModel model = new TableViewModel(new BlankTable());
        // A blank model is installed at once, so the table, its listeners and the part name are
        // valid before any source arrives.
        setModel(Messages.getString("TableView.emptyTable"), model);

        // Registering as provider makes getSelection the workbench selection for this part.
        getSite().setSelectionProvider(this);

        setCursors();

		// Copy is delegated to CopyFromTable acting on this view, and Select All reaches selectAll
		// by its method name, so renaming that method breaks the action.
		getViewSite().getActionBars().setGlobalActionHandler(
				ActionFactory.COPY.getId(), ActionUtils.newDelegateAction(new CopyFromTable(), this));
		
		getViewSite().getActionBars().setGlobalActionHandler(
				ActionFactory.SELECT_ALL.getId(), ActionUtils.newMethodCallAction(this, "selectAll"));
        
        HelpHandler.assignHelp( table, "ncsa.gis.ui.tableview.view_table" ); //$NON-NLS-1$
    }

    public void selectAll() {
    	
    	// Selects column 0 of the body rows, after the header rows, up to rowCount-1. With
    	// full-row selection that covers whole rows. Listeners are then notified directly.
    	int rowCount = model.getRowCount();
    	int headerRows = model.getFixedHeaderRowCount();
    	// For example, with 1 header row and 11 rows, the points (0,1) through (0,10) are
    	// selected; with no body rows the array is empty and the selection is cleared.
    	Point[] ints = new Point[rowCount - headerRows];
    	
    	for (int i = 0; i < ints.length; i++) {
    		ints[i] = new Point(0,i + headerRows);
		}
    	
    	// A selection set in code is reported by the explicit fireSelectionChanged call below, so
    	// listeners see the new rows.
    	table.setSelection(ints, false);
		fireSelectionChanged();
    }


    /**
     * Installs the default, row resize and column resize cursors for the platform.
     */
    protected void setCursors()
    {
        // On Windows each cursor comes from a single image; on other platforms each cursor is
        // built from two images, an image and its mask. Either way the hotspot is the image
        // centre, so a 16x16 icon gives (8, 8).
        if ( SWT.getPlatform().equals("win32"))
        {
            int x, y;
            Image cross = SWTX.loadImageResource( table.getDisplay(), "/icons/cross_win32.gif" ); //$NON-NLS-1$
            Image row_resize = SWTX.loadImageResource( table.getDisplay(), "/icons/row_resize_win32.gif" ); //$NON-NLS-1$
            Image col_resize = SWTX.loadImageResource( table.getDisplay(), "/icons/column_resize_win32.gif" ); //$NON-NLS-1$

            Rectangle r_cross = cross.getBounds();
            Rectangle r_row_resize = row_resize.getBounds();
            Rectangle r_col_resize = col_resize.getBounds();

            Point point_cross = new Point( r_cross.width / 2, r_cross.height / 2 );
            Point point_row_resize = new Point( r_row_resize.width / 2, r_row_resize.height / 2 );
            Point point_col_resize = new Point( r_col_resize.width / 2, r_col_resize.height / 2 );

            table.setDefaultCursor( new Cursor( table.getDisplay(), cross.getImageData(), point_cross.x, point_cross.y ), point_cross );

            x = point_row_resize.x;
            y = point_row_resize.y;
            table.setDefaultRowResizeCursor( new Cursor( table.getDisplay(), row_resize.getImageData(), x, y ) );

            x = point_col_resize.x;
            y = point_col_resize.y;
            table.setDefaultColumnResizeCursor( new Cursor( table.getDisplay(), col_resize.getImageData(), x, y ) );
            // Returning here keeps the non-Windows cursors below from replacing these.
            return;
        }
        
        ///////////////////////
        // Not WIN32
        ///////////////////////
        int x, y;
        Image cross = SWTX.loadImageResource( table.getDisplay(), "/icons/cross.gif" ); //$NON-NLS-1$
        Image cross_mask = SWTX.loadImageResource( table.getDisplay(), "/icons/cross_mask.gif" ); //$NON-NLS-1$
        Image row_resize = SWTX.loadImageResource( table.getDisplay(), "/icons/row_resize.gif" ); //$NON-NLS-1$
        Image row_resize_mask = SWTX.loadImageResource( table.getDisplay(), "/icons/row_resize_mask.gif" ); //$NON-NLS-1$
        Image col_resize = SWTX.loadImageResource( table.getDisplay(), "/icons/column_resize.gif" ); //$NON-NLS-1$
        Image col_resize_mask = SWTX.loadImageResource( table.getDisplay(), "/icons/column_resize_mask.gif" ); //$NON-NLS-1$

        Rectangle r_cross = cross.getBounds();
        Rectangle r_row_resize = row_resize.getBounds();
        Rectangle r_col_resize = col_resize.getBounds();

        Point point_cross = new Point( r_cross.width / 2, r_cross.height / 2 );
        Point point_row_resize = new Point( r_row_resize.width / 2, r_row_resize.height / 2 );
        Point point_col_resize = new Point( r_col_resize.width / 2, r_col_resize.height / 2 );

        table.setDefaultCursor( new Cursor( table.getDisplay(),
                cross_mask.getImageData(),
                cross.getImageData(),
                point_cross.x,
                point_cross.y ), point_cross );

        x = point_row_resize.x;
        y = point_row_resize.y;
        table.setDefaultRowResizeCursor( new Cursor( table.getDisplay(), row_resize_mask.getImageData(), row_resize.getImageData(), x, y ) );

        x = point_col_resize.x;
        y = point_col_resize.y;
        table.setDefaultColumnResizeCursor( new Cursor( table.getDisplay(), col_resize_mask.getImageData(), col_resize.getImageData(), x, y ) );
    }

    public void setFocus()
    {}

    /**
     * This method sets rows by the model's indices, mapping them to the view's (which may be re-ordered) rows.
     * @param rows
     */
    public synchronized void selectRows( int[] rows )
    {
        List<Point> lst = new LinkedList<Point>();
        // The cell listener is detached so that clearing and setting the selection here does not
        // call fireSelectionChanged and send the selection back to the workbench; it is reattached
        // at the end.
        table.removeCellSelectionListener(tableCellListener);
        // Clearing first means rows left out of the new list end up deselected.
        table.setSelection( new Point[0], false );
        for ( int r : rows) {
            if ( r != -1 ) { // skip rows that could not be mapped
            	// Model indexes are converted to view indexes because sorting can reorder the rows
            	// shown.
            	int row = model.mapRowIndexToTable( r );
            	// The first visible column supplies x; with full-row selection the whole row is
            	// highlighted.
            	Rectangle value = table.getVisibleCells();
                Point pnt = new Point( value.x, row );
                lst.add( pnt );
            }
        }

       Point[] selection = lst.toArray( new Point[ lst.size() ] );
        table.setSelection( selection, true );
        table.addCellSelectionListener(tableCellListener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void addSelectionChangedListener( ISelectionChangedListener arg0 ) {
        // Duplicates are kept, so a listener added twice is notified twice until it is removed
        // twice.
        changeListeners.add( arg0 );
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void removeSelectionChangedListener( ISelectionChangedListener arg0 ) {
        changeListeners.remove( arg0 );
    }

	/**
	 * Converts the selected view rows to model rows, so MySorter can capture the selection before
	 * a sort and restore it afterwards.
	 */
	private int[] getSelectedModelRows() {
		int[] convertedRows = table.getRowSelection();
		int[] rows = new int[convertedRows.length];

		for (int i = 0; i < convertedRows.length; i++)
			rows[i] = model.mapRowIndexToModel(convertedRows[i]);
		return rows;
	}
	
	/**
     * Builds a selection of the native items behind the selected rows.
     * 
	 * @return the model rows selected.
	 */
    public ISelection getSelection() {
        // get the view indicies of all selected items
        int[] viewRows = table.getRowSelection();

        // construct a corresponding array of all selected items
        Object[] selected_objs = new Object[viewRows.length];
        // The view records itself as the origin so that MySelectionListener in this and other
        // parts can tell where the selection came from.
        SelectedDatasetItems sdi = new SelectedDatasetItems(this);
        FeatureCollection coll = FeatureCollections.newCollection();
        
        // we convert each view index into a source row, then ask the source to get the actual item;
        // we don't just ask our model
        for ( int i = 0; i < viewRows.length; i++ ) {
        	int modelRow = model.mapRowIndexToModel(viewRows[i]); // this is one-based
            Object item = model.getRowNative(modelRow - 1); // so subtract one to go back to zero-based

            // Features are collected into a FeatureCollection; if at least one is found, only
            // those features are published, otherwise the array of every selected item is
            // published. For example, 3 selected rows of which 2 are features publish a collection
            // of 2.
            if (item instanceof Feature) {
            	coll.add(item);
            }
            selected_objs[i] = model.getRowNative(modelRow - 1); // we are going back to Objects, not primitives
        }
        if ( coll.size() > 0 ) {
        	sdi.setSelectionSet(model.getSourceDataset(), coll);
        } else {
        	sdi.setSelectionSet(model.getSourceDataset(), selected_objs);
        }
        return new StructuredSelection( sdi );
    }

    /**
     * Returns each selected row as a String array of its cells' toString text in model column
     * order, without the SelectedDatasetItems wrapping.
     */
    public ISelection getTableValueSelection() {
        // get the view indicies of all selected items
        int[] viewRows = table.getRowSelection();

        // construct a corresponding array of all selected items
        Object[] selected_objs = new Object[viewRows.length];

        for ( int i = 0; i < viewRows.length; i++ ) {
            // The model row goes to doGetContentAt unchanged, unlike getSelection, which subtracts
            // one before calling getRowNative.
            int modelrow = model.mapRowIndexToModel( viewRows[i] );
            
            // collect the text of every column in the row
            int numColumns = model.getColumnCount();
            String[] cellTexts = new String[numColumns];
            
            for (int j = 0; j < numColumns; j++) {
            	Object content = model.doGetContentAt(j, modelrow);
            	cellTexts[j] = content.toString();
            }
            
            selected_objs[i] = cellTexts;
        }

        return new StructuredSelection( selected_objs );
    }
    
    /** Inform all change listeners of the selection */
    protected void fireSelectionChanged() {
        // The selection is built once and shared by every listener.
        ISelection selection = getSelection();
        final SelectionChangedEvent event = new SelectionChangedEvent( this, selection );

        // Working on a copied array lets listeners add or remove themselves during notification
        // without disturbing this loop.
        Object[] listeners = changeListeners.toArray();

        for ( int i = 0; i < listeners.length; i++ ) {
            final ISelectionChangedListener listener = (ISelectionChangedListener)listeners[i];

            // SafeRunner runs each listener on its own, so an exception in one is handled and the
            // remaining listeners still get the event.
            SafeRunner.run( new SafeRunnable() {
                public void run() {
                    listener.selectionChanged( event );
                }
            } );
        }
    }

    /**
     * Selection is driven by the table; requests to set it are ignored.
     */
    public void setSelection( ISelection arg0 )
    {}

	/**
	 * @return the clipboard, created on first use
	 */
	public Clipboard getClipboard() {
		// Created lazily on the shell's display; dispose releases it only if it was ever created.
		if (this.clipboard == null) {
			this.clipboard = new Clipboard(getSite().getShell().getDisplay());
		}

		return this.clipboard;
	}
	
    @Override
	public void dispose() {
		if (this.clipboard != null) this.clipboard.dispose();
    	
    	// Detaches the workbench listener added in setModel and the cell listener, so no callbacks
    	// reach a disposed view.
    	getSite().getWorkbenchWindow().getSelectionService()
			.removeSelectionListener(this.selectionServiceListener );

    	table.removeCellSelectionListener(tableCellListener);
    	
    	if (layerListener != null) {
    		((GISMapLayer)source).removeMapLayerListener(layerListener);
    	}
    	
		super.dispose();
	}

	/**
	 * @param displayColumns
	 */
	public void setDisplayFields(List<String> displayColumns) {
		// Changes which model columns are shown, then redraws so the table reflects the new column
		// set.
		this.model.setDisplayColumns(displayColumns);
		this.table.redraw();
	}
	
	/**
	 * This method does the selection based on a filter.
	 */
	public void selectByFilter(MatchFilter f) {
        // For each scanned view row, builds a map from field id to cell value, asks the filter
        // whether it matches, and maps matching rows to model indexes; selectRows then maps them
        // back to view rows.
        List<Integer>   lst = new LinkedList<Integer>();
        int nitems = model.getRowCount();
        List<String> fields = model.getFieldIds();
        // One map is reused for every row; each field is overwritten on every pass, so no values
        // carry over from one row to the next.
        Map<String,Object> map = new HashMap<String,Object>();
       	// NOTE: May be passing string values in here and possible datyype comparison is bad.
        for (int row = 1; row < nitems; row++) {
        	for (int field = 0; field < fields.size(); field++) { 
        		map.put(fields.get(field), model.getContentAt(field, row));
        	}
        	// A failed comparison is logged and the row counts as not matching, so one bad value
        	// does not stop the scan.
        	try {
        		if (f.matches(map, true))
        			lst.add(model.mapRowIndexToModel(row));
        	} catch (FailedComparisonException fce) {
        		logger.warn("Comparison Failed", fce);
        	}
        }
    
        int[] rows = new int[lst.size()];
        for (int entryOffset = 0; entryOffset<rows.length; entryOffset++)
        	rows[entryOffset] = lst.get(entryOffset);
        // selectRows keeps the cell listener detached while it works, so a filter selection is not
        // published to selection listeners.
        selectRows(rows);
	}

	/**
	 * @return
	 */
	public List<String> getSelectedFields() {
		return model.getDisplayColumns();
	}

	/**
	 * Follows the workbench selection and selects the matching rows in this view.
	 *
	 */
    private class MySelectionListener implements ISelectionListener
    {
		/**
		 * Considers only the first element of a structured selection, which must be a
		 * SelectedDatasetItems from another source holding a FeatureCollection for this view's
		 * dataset.
		 */
		public void selectionChanged( IWorkbenchPart part, ISelection sel )
		{
			if ( part == this ) return;
			
			if ( sel instanceof IStructuredSelection)
			{
				IStructuredSelection ss   = (IStructuredSelection)sel;
				Object               item = ss.getFirstElement();
				if ( !( item instanceof SelectedDatasetItems )) return;
				SelectedDatasetItems sdi = (SelectedDatasetItems)item;
				if ( sdi.isThisSource( TableView.this ) ) return; // ignore my own selections
				// The set is looked up by this view's source dataset, so selections made on other
				// datasets are ignored.
				Object selObj = sdi.getSelectionSet( model.getSourceDataset() );
				if ( selObj == null || !( selObj instanceof FeatureCollection ) ) return;
				FeatureCollection selSet = (FeatureCollection)selObj;
				Iterator iter = selSet.iterator();
				final int selRowArray[] = new int[ selSet.size() ];
				int count = 0;
				while(iter.hasNext()) {
					Object obj = iter.next();
					// Adding one to the index from nativeToRow gives the one-based model row
					// numbering that getSelection undoes with its minus one; for example, the
					// native item at index 0 becomes model row 1.
					selRowArray[ count ] = model.nativeToRow( obj ) + 1; // Model offset
					count++;					
				}
				
				// The iterator is handed back to the collection through close, as GeoTools feature
				// collections expect, so its resources are released.
				selSet.close(iter);
					
				// selectRows touches the widget, so it is queued on the display thread; the final
				// array is captured by the runnable.
				Display.getDefault().asyncExec( new Runnable(){
					public void run()
					{
						selectRows( selRowArray );
					}
				} );
			}
		}
    }
    

    /**
     * Sorts when a header cell is clicked, using KTableSortOnClick with a TableSorter over the
     * model in place when the sorter was built.
     */
    private class MySorter extends KTableSortOnClick
    {
        public MySorter( KTable table )
        {
            super( table, new TableSorter( model, -1, -1 ));
        }

        public void cellSelected( int col, int row, int statemask )
        {
            super.cellSelected( col, row, statemask );
        }

        public void fixedCellSelected( int col, int row, int statemask )
        {
            // Captures the selected rows as model rows before the sort and reselects them
            // afterwards, so the same records stay selected at their new view positions.
            int[] selection = getSelectedModelRows();
            super.fixedCellSelected( col, row, statemask );
            selectRows( selection );
        }
    }
}

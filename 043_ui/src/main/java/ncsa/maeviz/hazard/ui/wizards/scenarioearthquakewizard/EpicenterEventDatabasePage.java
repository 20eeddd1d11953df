/*
 * Shows a selectable table of seismic source events merged from every dataset of the default
 * seismic sources schema type, and passes the chosen row's magnitude, latitude and longitude on.
 * createControl calls readSeismicSourceTable first, which fills seismicSourceTableList, rows and
 * columnNames and builds seismicSourceTable; initColumns and the viewer then read that state. The
 * content provider turns the merged model into one Object[] per row, which both the label provider
 * and the selection listener index into. In standalone mode a selection is kept for
 * getEpicenterMap; otherwise it is pushed into the wizard's "epicenterparameters" page, and Next
 * jumps to "attenuationselection".
 */
package ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.hazard.ui.wizards.EpicenterEventParameters;
import ncsa.maeviz.hazard.util.DataUtil;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class EpicenterEventDatabasePage extends HelpPage implements
        IEpicenterSelectorPage {
    /**
     * Merged table built by readSeismicSourceTable; it is null until createControl has run.
     */
    private TableDataset seismicSourceTable = null;

    /**
     * The distinct source datasets that were merged; initColumns takes header names from the first
     * one only.
     */
    private List<Dataset> seismicSourceTableList;

    /**
     * Rows from all source tables with exact duplicates removed, each a Vector of String cells in
     * column order; this is the data behind seismicSourceTable's model.
     */
    private Vector<Vector> rows;

    /**
     * Taken from the first dataset merged; the names of later datasets are not consulted.
     */
    private Vector<String> columnNames;

    /**
     * Last selection made in standalone mode, keyed "latitude", "longitude" and "magnitude"; null
     * until such a selection happens.
     */
    private Map<String, String> result;

    /**
     * When false, the page is part of the scenario wizard: selections go to the
     * "epicenterparameters" page and Next goes to "attenuationselection".
     */
    private boolean isStandalone = false;

    private final Logger logger = Logger.getLogger( getClass() );

    private static final String HELP_CONTEXT_ID = "ncsa.maeviz.hazard.ui.source_event_selection_page"; //$NON-NLS-1$

    /**
     * Constructor.
     */
    public EpicenterEventDatabasePage( AbstractUIPlugin plugin, String pageId,
            Scenario scenario ) {
        super( plugin, pageId );
        init();
    }

    /**
     * Constructor.
     */
    public EpicenterEventDatabasePage( AbstractUIPlugin plugin, Scenario scenario ) {
        super( plugin );
        init();
    }

    public String getHelpContextId() {
        return HELP_CONTEXT_ID;
    }

    public void init() {

        // Set the title and description
        setTitle( Messages.getString("EpicenterEventDatabasePage.PageTitle") ); //$NON-NLS-1$
        setDescription( Messages.getString("EpicenterEventDatabasePage.PageDescription") ); //$NON-NLS-1$
    }

    protected void dialogModified() {

    }

    /**
     * Event database list is created here and populated from the database.
     */
    public void createControl( Composite parent ) {

        // The page stays incomplete until a row is selected, so an epicenter must be chosen here.
        setPageComplete( false );

        // Must run before initColumns and setInput, since both read seismicSourceTable and
        // seismicSourceTableList.
        readSeismicSourceTable();

        Composite container = EclipseUtils.createFormishContainer( parent );

        // SWT.MULTI lets several rows be selected, but the listener only reads the first selected
        // element.
        Table table = EclipseUtils.createFillingTable( container, SWT.MULTI
                | SWT.FULL_SELECTION );
        table.setHeaderVisible( true );
        table.setLinesVisible( true );
        initColumns( table );

        TableViewer tableViewer = new TableViewer( table );

        tableViewer.setContentProvider( new MyTableContentProvider() );
        tableViewer.setLabelProvider( new MyTableLabelProvider() );
        // MyTableContentProvider expands this merged TableDataset into one Object[] per row.
        tableViewer.setInput( seismicSourceTable );
        tableViewer.addSelectionChangedListener( new ISelectionChangedListener() {
            public void selectionChanged( SelectionChangedEvent event ) {
                // When a table entry is selected, populate the lat, long and mag
                // fields to that selected value
                StructuredSelection selection = ( StructuredSelection ) event.getSelection();
                // Disable if there's no selection.
                boolean selectEmpty = selection.isEmpty();
                if ( !selectEmpty ) {
                    // Indices 5, 6 and 7 are read as magnitude, latitude and longitude, so the
                    // merged table must have at least eight columns with non-null cells there.
                    Object[] firstElement = ( Object[] ) selection.getFirstElement();
                    String magnitude = firstElement[5].toString();
                    String lat = firstElement[6].toString();
                    String lon = firstElement[7].toString();
                    Map<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put( "latitude", lat );
                    paramMap.put( "longitude", lon );
                    paramMap.put( "magnitude", magnitude );
                    // Standalone keeps the map for getEpicenterMap; otherwise the wizard must hold
                    // an EpicenterEventParameters page registered as "epicenterparameters".
                    if ( isStandalone ) {
                        result = paramMap;
                    } else {
                        EpicenterEventParameters epp = ( EpicenterEventParameters ) getWizard().getPage( "epicenterparameters" );
                        epp.setEpicenterParameters( paramMap );
                    }
                }
                // Clearing the selection makes the page incomplete again, but values already
                // stored or pushed are left as they were.
                setPageComplete( !selectEmpty );
            }
        } );

        setControl( container );
    }

    public void initColumns( Table table ) {
        // The null check covers a call made before readSeismicSourceTable has run; an empty list
        // means no source datasets were found, so no columns are created.
        if ( seismicSourceTable == null || seismicSourceTableList.isEmpty() )
            return;

        // Headers come from the first distinct dataset, the same one that supplied columnNames for
        // the merged model.
        TableDataset tableDataset = ( TableDataset ) seismicSourceTableList.get( 0 );
        int colCount = tableDataset.getTableModel().getColumnCount();
        for ( int colIdx = 0; colIdx < colCount; colIdx++ ) {
            createTableColumn( table, tableDataset.getTableModel()
                    .getColumnName( colIdx ) );
        }
    }

    private TableColumn createTableColumn( Table table, String name ) {
        TableColumn column = new TableColumn( table, SWT.LEFT );
        column.setText( name );
        column.setWidth( 80 );
        return column;
    }

    private void addTableItem( Table table, String data[] ) {
        TableItem item = new TableItem( table, SWT.NULL );
        item.setText( data );
    }

    /**
     * Example: datasets A, B and C, where B has the same id as A, give rows from A and C only; a
     * row that is identical in A and C appears once.
     */
    private void readSeismicSourceTable() {
        seismicSourceTableList = new LinkedList<Dataset>();
        Dataset[] ds = DataUtil.findAllDatasetsByType( "ncsa.maeviz.schemas.defaultSeismicSources.v1.0" );
        columnNames = null;
        rows = new Vector<Vector>();
        // Ids seen so far, searched linearly, so the check costs grow with the square of the
        // dataset count.
        List<DatasetId> duplicateList = new LinkedList<DatasetId>();

        // Some records can be in multiple seismic source tables
        for ( Dataset dataset : ds ) {
            DatasetId dataId = dataset.getDataId();
            boolean firstInstance = true;
            for ( DatasetId datasetId : duplicateList ) {
                if ( datasetId.equals( dataId ) )
                    firstInstance = false;
            }
            // The id is appended on every pass, repeats included; the list is only ever searched
            // for membership.
            duplicateList.add( dataId );

            if ( firstInstance ) {
                // Every dataset of this schema type must be a TableDataset, or this cast throws
                // ClassCastException.
                TableDataset tableDataset = ( TableDataset ) dataset;
                seismicSourceTableList.add( dataset );
                DefaultTableModel table = tableDataset.getTableModel();

                // The column names are fixed by the first dataset merged, while the rows of each
                // later dataset are read with that dataset's own column count.
                if ( columnNames == null ) {
                    // First instance here
                    columnNames = new Vector<String>();
                    for ( int i = 0; i < table.getColumnCount(); i++ ) {
                        columnNames.add( table.getColumnName( i ) );
                    }
                }

                for ( int row = 0; row < table.getRowCount(); row++ ) {
                    Vector<String> tableRow = new Vector<String>();
                    for ( int i = 0; i < table.getColumnCount(); i++ ) {
                        // Every cell of a source table must be a String or null, or this cast
                        // throws.
                        tableRow.add( ( String ) table.getValueAt( row, i ) );
                    }

                    // Vector.contains compares rows cell by cell with equals, so only exact
                    // duplicates are dropped, and each check scans all rows kept so far.
                    if ( !rows.contains( tableRow ) )
                        rows.add( tableRow );
                }
            }
        }
        // When no dataset is found, rows stays empty and the table shows no entries.
        seismicSourceTable = new TableDataset();
        seismicSourceTable.setTableModel( new DefaultTableModel( rows,
                columnNames ) );
    }

    /**
     * Elements are the Object[] rows built by MyTableContentProvider, and each displayed cell must
     * be non-null for toString.
     */
    public class MyTableLabelProvider extends TableLabelAdapter {
        public String getColumnText( Object element, int columnIndex ) {
            Object[] rowElement = ( Object[] ) element;
            return rowElement[columnIndex].toString();
        }

    }

    /**
     * Copies each model row, cell by cell, into its own Object[], so that viewer elements are
     * plain arrays indexed by column.
     */
    public class MyTableContentProvider extends StructuredContentAdapter {

        public Object[] getElements( Object inputElement ) {

            Object[] rowsElement;
            // This local hides the field of the same name; the input given in createControl is
            // that field.
            TableDataset seismicSourceTable = ( TableDataset ) inputElement;

            DefaultTableModel table = seismicSourceTable.getTableModel();
            rowsElement = new Object[table.getRowCount()];
            for ( int row = 0; row < table.getRowCount(); row++ ) {
                Object[] columnElement = new Object[table.getColumnCount()];
                for ( int i = 0; i < table.getColumnCount(); i++ ) {
                    columnElement[i] = table.getValueAt( row, i );
                }
                rowsElement[row] = columnElement;
            }

            return rowsElement;
        }
    }

    @Override
    public IWizardPage getNextPage() {
        // Inside the wizard, the next step is fixed by page id instead of page order.
        if ( isStandalone ) {
            return super.getNextPage();
        } else {
            return getWizard().getPage( "attenuationselection" );
        }
    }

    /**
     * In wizard mode this stays null, because selections go to the parameters page instead.
     */
    public Map<String, String> getEpicenterMap() {
        return result;
    }

    public void setStandalone( boolean isStandalone ) {
        this.isStandalone = isStandalone;
    }
}

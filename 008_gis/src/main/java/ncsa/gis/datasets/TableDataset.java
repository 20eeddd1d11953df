/*
 * Keeps tabular data in a Swing DefaultTableModel, together with an attribute mapping and the
 * metadata inherited from AbstractDataset. applyMetadata rewrites numeric cells in place whenever
 * a column's unit differs between the current and the incoming table metadata, then merges the
 * metadata. newFromSelected builds a new dataset from selected rows given as column-name maps.
 * findColumn resolves a name directly or through the mapping in either direction. The table model
 * must be set before applyMetadata converts anything or findColumn runs.
 */
package ncsa.gis.datasets;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.datasets.tablemodels.TableDataModel;
import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.metadata.ColumnMetadata;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.units.CustomUnitConversionCache;
import ncsa.gis.units.UnitValue;

import org.apache.log4j.Logger;

public class TableDataset extends AbstractDataset implements ITabular
{
    private final Logger logger = Logger.getLogger(getClass());
    /**
     * Cells read and overwritten by applyMetadata; converted values are stored back as strings.
     */
    DefaultTableModel dtm;
    /**
     * Consulted only by findColumn, and only after a direct name lookup fails.
     */
    AttributeMap mapping;

    protected List<String> specifiedColumnTypes = new LinkedList<String>();

    protected final static String FORMAT = "table";

    public TableDataset()
    {
       // applyDefaultMetadata looks up standard metadata by this type id, and newFromSelected
       // copies it to the new dataset.
       typeId = FORMAT;
    }

    public DefaultTableModel getTableModel()
    {
        return dtm;
    }

    public void setTableModel(DefaultTableModel dtm)
    {
        this.dtm = dtm;
    }

    public void setMapping(AttributeMap mapping)
    {
        this.mapping = mapping;
    }

    public AttributeMap getMapping()
    {
        return mapping;
    }

    public void applyDefaultMetadata()
    {
        Metadata meta = MetadataFactory.getStandardMetadataForSchema(getTypeId());
        applyMetadata(meta);
    }

    public void remap()
    {
    }

    /**
     * Cells are converted only when both the incoming and current metadata are TableMetadata; in
     * every case the new metadata then replaces or is merged into the current one.
     */
    public void applyMetadata(Metadata newmeta)
    {
        //convert units in the table by looking up the metadata units of each column.
        CustomUnitConversionCache.getInstance().startNewSession();
        // With no current metadata there are no old units to convert from, so the conversion block
        // is skipped and newmeta is simply set.
        Metadata currmeta = getMetadata();

        if (newmeta instanceof TableMetadata
                && currmeta != null
                && currmeta instanceof TableMetadata)
        {

            TableMetadata newTmeta = (TableMetadata) newmeta;
            TableMetadata currTmeta = (TableMetadata) currmeta;

            Map<String, ColumnMetadata> colnamesNmeta = newTmeta.getColumnData();
            Set<String> colnames = colnamesNmeta.keySet();

            // The sizes are read once; the loops below change values but never add or remove rows
            // or columns.
            int ncols = dtm.getColumnCount();
            int nrows = dtm.getRowCount();

            //for each cname
            for (String cname : colnames)
            {
                //get the old and new units from the metadata
                ColumnMetadata oldmeta = currTmeta.getDataForColumn(cname);
                // A column unknown to the current metadata has no old unit, so its cells stay as
                // they are.
                if (oldmeta == null)
                {
                    continue;
                }
                String oldunits = oldmeta.getUnit();

                ColumnMetadata newColMeta = newTmeta.getDataForColumn(cname);

                String newunits = newColMeta.getUnit();

                //convert units here
                if (oldunits != null && newunits != null && !oldunits.equals(newunits))
                {
                    try
                    {
                        //convert all the values in this column
                        for (int col = 0; col < ncols; col++)
                        {
                            // Every column whose name matches is converted, so duplicate column
                            // names are all handled.
                            String colname = dtm.getColumnName(col);
                            if (!colname.equals(cname))
                            {
                                continue;
                            }
                            for (int row = 0; row < nrows; row++)
                            {
                                Object cell = dtm.getValueAt(row, col);
                                if (cell == null)
                                {
                                    continue;
                                }
                                String val = cell.toString();
                                try
                                {
                                    // A non-numeric cell throws here, is logged, and keeps its old
                                    // value while the remaining cells are still processed.
                                    double dval = Double.parseDouble(val);

                                    UnitValue uval = new UnitValue(dval, oldunits);
                                    uval.convertUnitTo(newunits);

                                    // Written back as a string, so a converted 2.0 becomes the
                                    // cell value "2.0" rather than a Double.
                                    String newval = Double.toString(uval.getValue());
                                    dtm.setValueAt(newval, row, col);

                                    //update the sigfsig in oldmetadata
                                    int oldsf = oldmeta.getSigFigs();
                                    int convertSF = uval.getConversionSigFigs();
                                    
                                    // Significant figures can only fall: with oldsf 5 and a
                                    // conversion precision of 3, the column records 3. This is
                                    // stored on the current column metadata, which the merge below
                                    // then combines with newmeta.
                                    int newsf = Math.min(oldsf, convertSF);
                                    oldmeta.setSigFigs(newsf);

                                } catch (NumberFormatException nfe)
                                {
                                    logger.warn("Could not convert units in column: " + cname);
                                }
                            }
                        }
                    } catch (BadUnitException bue)
                    {
                        // A bad unit stops converting this column name; cells already rewritten
                        // keep their new values, and the loop moves on to the next column name.
                        logger.error(bue);
                    }

                }
            }
        }

        if (currmeta == null)
        {
            setMetadata(newmeta);
        } else
        {
            currmeta.applyMetadata(newmeta);
        }
    }

    public String getDataFormat()
    {
        return FORMAT;
    }

    public ITableDataModel getTableDataModel()
    {
        // Each call wraps this dataset in a new model object.
        return new TableDataModel(this);
    }

    public ITabular newFromSelected(SelectedDatasetItems sel_items) throws DatasetCreationException
    {
        TableDataset tds = new TableDataset();
        tds.setFriendlyName(this.getFriendlyName());
        tds.setTypeId(this.getTypeId());
        // The new dataset has no metadata yet, so this simply sets it and touches no cells; that
        // is why it can run before the table model is set.
        tds.applyMetadata(this.getMetadata());



        DefaultTableModel ndtm = new DefaultTableModel();

        //get the selected rows
        Object[] selrows = (Object[]) sel_items.getSelectionSet(this);
        // An empty selection returns null rather than an empty dataset.
        if (selrows.length > 0)
        {
            DefaultTableModel dtm2 = this.getTableModel();
            //add the columns from this table to ndtm
            int ncols = dtm2.getColumnCount();
            for (int i = 0; i < ncols; i++)
            {
                ndtm.addColumn(dtm2.getColumnName(i));
            }
            //for each selected row, add all the row elements
            for (Object obj : selrows)
            {
                Object[] cells = new Object[ndtm.getColumnCount()];
                Map<String, Object> row = (Map<String, Object>) obj;
                for (int i = 0; i < ndtm.getColumnCount(); i++)
                {
                    // A column missing from the row map gives a null cell.
                    cells[i] = row.get(ndtm.getColumnName(i));
                }
                ndtm.addRow(cells);
            }
            tds.setTableModel(ndtm);
            return tds;
        }
        return null;
    }

    /**
     * Tries the name as given, then mapping.mapFrom(name), then mapping.mapTo(name), and returns
     * -1 if none of them matches. For example, if "pop" is missing but mapFrom("pop") gives
     * "population", the index of "population" is returned.
     */
    public int findColumn(String colname)
    {
        int res = dtm.findColumn(colname);
        if (res != -1)
        {
            return res;
        }

        String remappedColumnName = getMapping().mapFrom(colname);
        res = dtm.findColumn(remappedColumnName);
        if (res != -1)
        {
            return res;
        }

        remappedColumnName = getMapping().mapTo(colname);

        return dtm.findColumn(remappedColumnName);

    }
}

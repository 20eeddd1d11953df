package ncsa.gis.ui.reporting.types;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.ui.reporting.descriptors.ReportDescriptor;
import ncsa.gis.ui.reporting.exceptions.ReportGenerationException;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A JasperReports report: subclasses turn the report data (the chosen DATASET and the SCENARIO)
 * into rows, one map of field name to value per row; the report design the descriptor names (its
 * file attribute, a .jrxml in the contributing bundle) is compiled and filled with those rows.
 * The custom parameters are the report's parameters.
 */
public abstract class Report
{
    private final Logger logger = Logger.getLogger(getClass());

    public static final String GENERATING_REPORT_TEXT = Messages.getString("Report.generatingReport"); //$NON-NLS-1$

    protected ReportDescriptor descriptor;

    /** What the report runs on: DATASET and SCENARIO */
    protected Map reportData = new HashMap();

    /** The rows of the report, filled by processReportData */
    protected List<Map> processedData = new ArrayList<Map>();

    /** Further report parameters set by subclasses */
    protected Map customParameters = new HashMap();

    protected boolean reportProcessed = false;

    /** The filled report */
    protected JasperPrint jasperPrint;

    public void setDescriptor(ReportDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public void setReportData(Map data)
    {
        this.reportData = data;
    }

    /**
     * Turns the report data into the rows of processedData.
     * 
     * @return false when there is nothing to report
     */
    abstract protected boolean processReportData(Map params, IProgressMonitor monitor) throws ReportGenerationException;

    /**
     * Makes the rows and fills the report with them, once.
     */
    protected boolean processReport(IProgressMonitor monitor) throws ReportGenerationException
    {
        if (reportProcessed)
            return true;

        if (!processReportData(this.reportData, monitor))
            return false;

        if (!fillReport())
            return false;

        this.reportProcessed = true;
        return true;
    }

    /**
     * Compiles the descriptor's report design and fills it with the rows.
     */
    protected boolean fillReport() throws ReportGenerationException
    {
        URL design = BaseDescriptorHelper.getResourceUrl(ReportDescriptor.TAG_REPORT_FILE, descriptor);
        if (design == null)
            throw new ReportGenerationException(Messages.getString("Report.noReportFile") + descriptor.getReportFile()); //$NON-NLS-1$

        try
        {
            InputStream in = design.openStream();
            try
            {
                JasperReport report = JasperCompileManager.compileReport(in);
                jasperPrint = JasperFillManager.fillReport(report, customParameters, new ReportDataSource());
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new ReportGenerationException(e);
        }
        catch (JRException e)
        {
            throw new ReportGenerationException(e);
        }
        return true;
    }

    /**
     * Makes the report, writes it to a PDF file and opens that with the program the desktop uses
     * for PDF files.
     */
    public void previewReport(final IWorkbenchWindow window, IProgressMonitor monitor) throws ReportGenerationException
    {
        if (!processReport(monitor))
            return;

        final File pdf;
        try
        {
            pdf = File.createTempFile("report", ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
            JasperExportManager.exportReportToPdfFile(jasperPrint, pdf.getAbsolutePath());
        }
        catch (IOException e)
        {
            throw new ReportGenerationException(e);
        }
        catch (JRException e)
        {
            throw new ReportGenerationException(e);
        }
        monitor.done();
        logger.info("Report written to " + pdf.getAbsolutePath());

        // Program and the dialog need the display thread
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                if (!Program.launch(pdf.getAbsolutePath()))
                    ErrorMessage.showSimpleErrorDlg(window.getShell(), Messages.getString("Report.couldNotOpenReport"), //$NON-NLS-1$
                            Messages.getString("Report.openReportFile") + pdf.getAbsolutePath()); //$NON-NLS-1$
            }
        });
    }

    /**
     * Hands the rows to the report, one at a time.
     */
    protected class ReportDataSource implements JRDataSource
    {
        protected List<Map> formattedData;
        protected int index = -1;

        public ReportDataSource()
        {
            this.formattedData = processedData;
        }

        public boolean next() throws JRException
        {
            index++;
            return index < formattedData.size();
        }

        public Object getFieldValue(JRField field) throws JRException
        {
            return formattedData.get(index).get(field.getName());
        }
    }
}

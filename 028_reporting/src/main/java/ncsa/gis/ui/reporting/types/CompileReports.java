package ncsa.gis.ui.reporting.types;

import java.io.File;
import java.io.FilenameFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Helper methods for compiling MAEviz reports.  The method
 * compileMAEvisReports will compile all of the reports from the
 * current set of MAEviz report files.  Note this class can also be
 * run from the command line.
 */
public class CompileReports
{
	private static void ensureReportFileCompiled(String jasperReportPath)
	{
		File jasperReport = new File(jasperReportPath);
		// Swaps the extension, e.g. "reports/X.jasper" becomes "reports/X.jrxml". The path must
		// contain a dot, or substring throws.
		String jrxmlLoc = jasperReportPath.substring(0, jasperReportPath.lastIndexOf(".")) + ".jrxml";
		File jrxmlReport = new File(jrxmlLoc);

		// ensure jasperReport exists and is newer than jrxmlReport
		if (!jasperReport.exists() || jasperReport.lastModified() < jrxmlReport.lastModified())
		{
                    // A missing .jrxml has lastModified 0, so only a missing or older .jasper
                    // triggers this.
                    System.out.println("recompiling report");
		    compileReport(jrxmlLoc);
		}
	}

        /**
         * Ensures the given report and the standard header/footer
         * were compiled, doing so if needed
         */
        public static void ensureReportWasCompiled(String location)
        {
		// The standard header and footer are checked on every call, whichever report is given.
		ensureReportFileCompiled(location);

		// Also make sure standard header/footer are compiled if
                // we're compiling the given file
		ensureReportFileCompiled("reports/StandardHeader.jasper");
		ensureReportFileCompiled("reports/StandardFooter.jasper");
        }

	public static void compileReport(String jrxmlLoc)
	{
            // need to turn off schema parsing
            System.setProperty("jasper.reports.compile.xml.validation", "false");
		
            // Use the JDK's Xerces SAX parser
            System.setProperty("javax.xml.parsers.SAXParserFactory","com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		
            // compile jrxml into jasper in same location
            String jasperLoc = jrxmlLoc.substring(0, jrxmlLoc.lastIndexOf(".")) + ".jasper";
            // Compile errors are passed to the caller as an unchecked exception, so a stale or
            // missing .jasper is not used silently.
            try
            {
                JasperCompileManager.compileReportToFile(jrxmlLoc, jasperLoc);
            } catch (JRException e)
            {
                throw new RuntimeException("Could not compile report " + jrxmlLoc, e);
            }
	}

	public static void compileAllReportsIn(String dir)
	{
            File directory = new File(dir);
            if (!directory.isDirectory())
            {
                return;
            }
            // Matches any name ending in "jrxml", with or without a preceding dot.
            File[] jrxmlFiles = directory.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.endsWith("jrxml");
                }
            });

            for (int i = 0; i < jrxmlFiles.length; i++)
            {
                File jrxmlFile = jrxmlFiles[i];

                System.out.println("compiling " + jrxmlFile.getAbsolutePath());
                compileReport(jrxmlFile.getAbsolutePath());
            }
	}

	/**
       * Compiles every report in the reports/ directory
       */
	public static void compileMAEvisReports()
	{
            // The path is relative to the working directory.
            compileAllReportsIn("reports/");
	}

	public static void main(String[] args)
	{
            compileMAEvisReports();
	}
}

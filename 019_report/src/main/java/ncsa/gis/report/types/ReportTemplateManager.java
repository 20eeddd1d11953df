/*
 * Keeps report templates as members of a singleton manager, builds each one from an XML file, and
 * finds them by exact name. Preview PNGs sit in the state location and are keyed only by template
 * name, so finding or replacing a preview needs nothing else. When the templates folder is missing
 * under a new state path, the two default templates are copied in from bundle resources.
 */
package ncsa.gis.report.types;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ncsa.gis.managers.Manager;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.types.AbstractMember;
import ncsa.gis.util.ImageUtils;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;

public class ReportTemplateManager extends Manager {
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * getScaledInstance gets both dimensions, so every preview comes out exactly 258x200 whatever
	 * the page's aspect ratio.
	 */
	public static final int PREVIEW_HEIGHT = 200, PREVIEW_WIDTH=258;
	
	protected ReportTemplateManager() {
		super();
		type = "reportTemplates";
	}
	
	private static ReportTemplateManager instance;
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static  ReportTemplateManager getInstance() {
		if(instance == null) {
			instance = new ReportTemplateManager();
		}
		
		return instance;
	}
	
	public static final String DEFAULT_DETAIL_REPORT = "Default Detail Report";
	public static final String DEFAULT_SUMMARY_REPORT = "Default Summary Report"; 
	
	protected AbstractMember createMember() {
		return new ReportTemplate();
	}
	
	@Override
	protected AbstractMember createMember(File f) {
		ReportTemplate tmpl = new ReportTemplate();
		
		// On a read or parse failure the error is logged and null is returned instead of a
		// template.
		try {
			tmpl.initializeFromElement(XmlUtils.dom4jElementFromFile(f.getAbsolutePath()));
			return tmpl;
		} catch (DocumentException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
		return null;
	}
	
	/**
	 * A state location made here for the first time gets the default templates this bundle ships
	 * (templates/<name>.xml), the ones the report preferences name.
	 */
	public void setStateLocation(String path) {
		// Checked before super.setStateLocation so that it reflects whether the folder existed on
		// entry.
		boolean isNew = !new File(path, type).exists();
		super.setStateLocation(path);
		if (!isNew) return;
		for (String name : new String[] { DEFAULT_DETAIL_REPORT, DEFAULT_SUMMARY_REPORT }) {
			// Each copy has its own try, so a failure on one default template is logged and the
			// other is still copied.
			try {
				MiscUtils.createFileCopy(new File(getStateLocation(), name + ".xml"),
						getClass().getResource("/templates/" + name + ".xml"), false);
			} catch (IOException e) {
				logger.error("Could not copy the default report template " + name, e);
			}
		}
	}

	public void addReportTemplate(ReportTemplate template) {
		addMember(template);
	}
	
	public void addReportTemplate(ReportBody report, String name, String description) {
		ReportTemplate template = new ReportTemplate();
		
		template.setReport(report);
		template.setName(name);
		template.setDescription(description);
		
		addMember(template);
	}
	
	public void removeTemplate(ReportTemplate template) {
		removeMember(template);
	}

	/** return the template with the matching name or returns null  */
	public ReportTemplate getReportTemplate(String name) {
		if(name == null) return null;
		
		// Linear scan that returns the first exact, case-sensitive name match. The cast relies on
		// members being ReportTemplates, as both createMember methods produce.
		for(AbstractMember m : getAllMembers()) {
			if(name.equals(m.getName())) {
				return (ReportTemplate)m;
			}
		}
		return null;
	}


	/** 
	 * The preview is identified by just the name of the reportTemplate.
	 * Returns null if no preview exists yet.
	 * */
	public File getPreviewForReport(ReportTemplate reportTemplate) {
		// A template named "Default Detail Report" maps to "Default Detail Report.png" in the
		// state location.
		String fileName = reportTemplate.getName()+".png";
		File ret = new File(getStateLocation(), fileName);
		
		if(!ret.exists())  return null;
		return ret;
	}

	public void setPreviewForReport(ReportTemplate reportTemplate,
			Image img) {
		img = img.getScaledInstance(PREVIEW_WIDTH, PREVIEW_HEIGHT, Image.SCALE_SMOOTH);
		
		String reportTemplateName = reportTemplate.getName();

		String fileName = reportTemplateName+".png";
		
		File previewLocation;
		previewLocation = new File(getStateLocation(), fileName);
		
		// Any earlier preview with this name is removed before the new image is written.
		if(previewLocation.exists()) previewLocation.delete();
		
		try {
			ImageIO.write(ImageUtils.toBufferedImage(img), "png", previewLocation);
		} catch (IOException e) {
			logger.error("Could not write preview for report template", e);
		}
	}
}

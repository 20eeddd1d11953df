/*
 * Writes a mapping dataset's filter map to destFile as XML through XmlUtils user-facing bean
 * serialization, turning serialization failures into DatasetConversionException.
 */
package ncsa.gis.datasets.exporthandlers;

import java.io.File;

import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.map.MatchFilterMap;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.XmlUtils;

import org.eclipse.core.runtime.IProgressMonitor;

public class MappingFileCopyExportHandler implements DatasetExportHandler
{
	protected File destFile;
	protected MappingDataset dataset;
	
	@Override
	public void handle(IProgressMonitor monitor) throws DatasetConversionException
	{
		// dataset and destFile must be set before handle; the monitor is never updated here.
		MatchFilterMap map = dataset.getFilterMap();
		
		try
		{
			XmlUtils.serializeUserFacingBeanToFile(map, destFile.getAbsolutePath());
		} catch ( SerializationException e )
		{
			throw new DatasetConversionException("Failed to convert mapping dataset", e);
		}
	}

	public MappingDataset getDataset()
	{
		return dataset;
	}

	public void setDataset(MappingDataset dataset)
	{
		this.dataset = dataset;
	}

	public File getDestFile()
	{
		return destFile;
	}

	public void setDestFile(File destFile)
	{
		this.destFile = destFile;
	}
}

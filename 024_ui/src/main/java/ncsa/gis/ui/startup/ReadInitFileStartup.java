package ncsa.gis.ui.startup;

import java.io.File;

import ncsa.gis.types.ArgumentManager;
import ncsa.gis.ui.initfile.InitFile;

import org.eclipse.ui.IStartup;

/**
 * Reads in an outside initialization file, used to populate configuration files
 *
 */
public class ReadInitFileStartup implements IStartup {
	// tag of argument file specified in command line
	private static final String TAG_INIT_FILE = "initFile";

	/**
	 * Constructor
	 */
	public ReadInitFileStartup() {
		
	}
	
	/**
	 * Does nothing when no initFile argument is given, or the path is missing or is a directory.
	 * Only the first value, index 0, is used.
	 */
	@Override
	public void earlyStartup() {
		// see if an init file was specified
		String initFileLoc = ArgumentManager.getInstance().getArg(TAG_INIT_FILE, 0);
		
		// if it doesn't exist we have nothing to do
		if (initFileLoc == null)
			return;
		
		// declare a file
		File f = new File(initFileLoc);
		
		// check  that it exists
		if (!f.exists())
			return;
		
		// check that it's actually a file
		if (!f.isFile())
			return;
		
		// else read file in
		InitFile.parseInitFile(f);
	}
}

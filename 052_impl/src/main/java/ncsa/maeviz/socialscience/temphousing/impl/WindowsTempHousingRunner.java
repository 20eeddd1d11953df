package ncsa.maeviz.socialscience.temphousing.impl;

import java.io.File;
import java.io.IOException;

import ncsa.maeviz.socialscience.temphousing.TempHousingRunner;
import temphousing.model.TempHousingModelProgram;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class WindowsTempHousingRunner extends TempHousingRunner {
	protected ProcessBuilder buildProcess(String exeName, String currDirectory) {
		// currDirectory must end with a path separator, because "Text_files" is appended to it
		// directly, while the executable path inserts "/" itself.
		return new ProcessBuilder(currDirectory + "/" + exeName, "-directory", currDirectory + "Text_files");
	}
	
	protected void createExecutableCopy(String currDirectory) throws IOException {
		Bundle mybundle = Platform.getBundle("ncsa.maeviz.socialscience");
		// copy the part 1 and part 2 executables and the lpsolve library
		if(Platform.OS_WIN32.equals(Platform.getOS())) {
			createFileCopy(new File(currDirectory + "part1.exe"), mybundle.getResource("executable/part1.exe"), true);
			createFileCopy(new File(currDirectory + "lpsolve55.dll"), mybundle.getResource("executable/lpsolve55.dll"), true);
			createFileCopy(new File(currDirectory + "part2.exe"), mybundle.getResource("executable/part2.exe"), true);
		} // end if windows
		else {
			// elsewhere the stand-in of the model programs runs in their place
			TempHousingModelProgram.install(currDirectory);
		}
	} // end method createExecutableCopy
} // end class

/*
 * Runs on its own thread, re-reading a progress file every 100 ms and forwarding rises in the
 * reported level to a progress monitor until another thread calls finished(). A line's level is
 * its first integer token, and only the amount above the highest level seen so far is reported.
 */
package ncsa.maeviz.socialscience.temphousing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;

public class TempHousingProgressWatcher implements Runnable {

	private File file;
	int currentProgress = 0;
	/**
	 * Volatile because finished() is called from a thread other than the one polling in run.
	 */
	volatile boolean finished = false;
	private IProgressMonitor mainMonitor;
	
	public TempHousingProgressWatcher(File file, IProgressMonitor mainMonitor) {
		this.file = file;
		this.mainMonitor = mainMonitor;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public void finished() {
		this.finished = true;
	}

	private void readProgress() {
		BufferedReader reader = null;
		
		try {
			// The whole file is reread from the start on every poll; if it is missing, polling
			// simply continues.
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			while((line = reader.readLine()) != null) {
				int progressLevel = parseLine(line);
				
				// Example: current 3, a line "step 5" reports worked(2) and current becomes 5;
				// rereading that line later reports nothing.
				if (progressLevel > currentProgress) {
					// Indicate progress
					mainMonitor.worked(progressLevel - currentProgress);
					
					currentProgress = progressLevel;
				}
			}
			
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private int parseLine(String line) {
		StringTokenizer tokenizer = new StringTokenizer(line);
		
		while (tokenizer.hasMoreTokens()) {
			String nextToken = tokenizer.nextToken();
			
			try {
				int number = Integer.parseInt(nextToken);
				return number;
			} catch (NumberFormatException e) {
			}
		}
		
		// Lines without an integer token yield 0, which never exceeds currentProgress.
		return 0;
	}
	
	
	public void run() {

		mainMonitor.beginTask("Running part one of Temporary Housing Analysis", 10);
		
		while (!finished) {
			
			readProgress();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		mainMonitor.done();
	}

}

/*
 * Runs the two external executables of the temporary housing model as Eclipse jobs, while a second
 * job reports progress from a text file the model writes. Subclasses decide how the executables
 * are copied into the working directory and how each process is built. Each run method copies them
 * there first, watches Text_files/part_a_progress.txt or part_b_progress.txt, runs the process in
 * that directory, and blocks until both jobs end. Part one returns a short text holding the exit
 * value; part two returns the path of the results spreadsheet in Text_files.
 */
package ncsa.maeviz.socialscience.temphousing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class TempHousingRunner {
	public static final String EXT_PT = "ncsa.maeviz.socialscience.tempHousingRunners"; //$NON-NLS-1$
	protected final Logger logger = Logger.getLogger(getClass());
	
	public TempHousingRunner() {
	}

	/**
	 * Blocks the caller until both jobs end; the model job is joined first because it tells the
	 * watcher to finish only after the process exits.
	 */
	public String runModelPart1(String workingDirStr, IProgressMonitor monitor) throws IOException {
		//when you run the .exes you have to specify the current working directory, so
		//get the executables and put them there
		if(!workingDirStr.endsWith(File.separator)) {
			// Guarantees a trailing separator so string concatenation, as in the path
			// runModelPart2 returns, yields a valid path.
			workingDirStr += File.separator;
		}
		createExecutableCopy(workingDirStr);

		//setup the progress watcher
		File textDir = new File(workingDirStr, "Text_files"); //$NON-NLS-1$
		File watchFile = new File(textDir, "part_a_progress.txt"); //$NON-NLS-1$
		final TempHousingProgressWatcher watcher = new TempHousingProgressWatcher(watchFile, monitor);

		//begin watching the progress
		Job job = createWatcherJob(watcher);
		job.schedule();
		
		//run the model
		final StringBuffer str = new StringBuffer();
		// The text starts with a line separator and gets "exit value = N" appended by the model
		// job; if the process never started, it stays just the separator.
		str.append(System.getProperty("line.separator"));
	    ProcessBuilder builder = buildProcess("part1.exe", workingDirStr);
	    // The process runs in the directory where the executables were copied.
	    builder.directory(new File(workingDirStr));
		Job job2 = createModelJob("one", watcher, str, builder);
		
		//run the job
	    job2.schedule();
	    
	    //wait
	    try {
			job2.join();
			job.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag and rethrows as InterruptedIOException so callers handle
			// it as an IOException.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting for the model to finish"); //$NON-NLS-1$
		}
	    
		return str.toString();
	}
	
	//FIXME: this is basically a copy and paste of runModelPart1
	public String runModelPart2(String workingDirStr, IProgressMonitor monitor) throws IOException {
		//when you run the .exes you have to specify the current working directory, so
		//get the executables and put them there
		if(!workingDirStr.endsWith(File.separator)) {
			workingDirStr += File.separator;
		}
		createExecutableCopy(workingDirStr);
		
		//setup the progress watcher
		File textDir = new File(workingDirStr, "Text_files"); //$NON-NLS-1$
		File watchFile = new File(textDir, "part_b_progress.txt"); //$NON-NLS-1$
		final TempHousingProgressWatcher watcher = new TempHousingProgressWatcher(watchFile, monitor);

		//begin watching the progress
		Job job = createWatcherJob(watcher);
		job.schedule();
		
		//run the model
		final StringBuffer str = new StringBuffer();
		str.append(System.getProperty("line.separator"));
		ProcessBuilder builder = buildProcess("part2.exe", workingDirStr);
		builder.directory(new File(workingDirStr));
		Job job2 = createModelJob("two", watcher, str, builder);
		
		//run the job
		job2.schedule();
		
		//wait
		try {
			job2.join();
			job.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting for the model to finish"); //$NON-NLS-1$
		}
		
		// Path of the spreadsheet the executable is expected to have written; its existence is not
		// checked here.
		return workingDirStr + "Text_files" + File.separator + "optimal_solutions_performance.xls";
	}
	
	/**
	 * Copies the URL's contents into the file in 1024-byte chunks, closing both streams even on
	 * failure, then sets the executable flag; an existing file is overwritten.
	 */
	protected void createFileCopy(File textFile, URL url, boolean executable) throws IOException {
		InputStream inStream = url.openStream();
		try {
			FileOutputStream outStream = new FileOutputStream(textFile);
			try {
				byte[] buffer = new byte[1024];
				int byteCnt = 0;
				while((byteCnt = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, byteCnt);
				}
			} finally {
				outStream.close();
			}
		} finally {
			inStream.close();
		}
		textFile.setExecutable(executable);
	}
	
	protected abstract void createExecutableCopy(String workingDir) throws IOException;
	
	/**
	 * Receives the executable name and working directory; the run methods set the builder's
	 * directory afterwards.
	 */
	protected abstract ProcessBuilder buildProcess(String part, String workingDir);
	
	private Job createWatcherJob(final TempHousingProgressWatcher watcher) {
		return new Job("Progress Watcher") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					logger.info("Progress watcher starting"); //$NON-NLS-1$
					// Any failure of the watcher is logged and the job still reports OK, so
					// joining it never raises.
					watcher.run();
				} catch(Throwable e) {
					logger.error("Failed to watch progress", e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
		};
	}
	
	private Job createModelJob(final String part, final TempHousingProgressWatcher watcher, final StringBuffer str, final ProcessBuilder builder) {
		return new Job("Running temporary housing model part " + part) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor inMonitor) {
				logger.info("Model starting"); //$NON-NLS-1$
				try {
					
					Process p = builder.start();
					// waitFor blocks this job's thread; the calling thread waits in join instead.
					int code = p.waitFor();
					logger.info("Process exited with code: " + code); //$NON-NLS-1$
					watcher.finished();
					
					str.append("exit value = " + p.exitValue());
				} catch (IOException e) {
					logger.error("io exception", e);
				} catch (InterruptedException e) {
					logger.error("interrupted exception", e);
				} catch(Throwable t) {
					logger.error("Failed to run model", t); //$NON-NLS-1$
				}
				// Reports OK even when the process failed to start; failures show only in the log
				// and in the missing exit value.
				return Status.OK_STATUS;
			}

		};
	}
}

package ncsa.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the assembled program with start.sh, as a user would, and checks that the workbench
 * comes up and stays up with every bundle resolved and nothing logged as an error.
 */
public class StartIT {

	@Test
	public void programStartsAndRuns() throws Exception {
		File work = Files.createTempDirectory("start").toFile();
		File out = new File(work, "console.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("../start.sh").getAbsolutePath(),
				"-data", new File(work, "workspace").getPath(), "-user", new File(work, "user").getPath());
		// a home of its own, new on each run, as on a machine that has never run the program
		pb.environment().put("JAVA_TOOL_OPTIONS", "-Duser.home=" + new File(work, "home").getPath());
		pb.redirectErrorStream(true).redirectOutput(out);
		Process program = pb.start();
		try {
			assertFalse("the program ended early: " + read(out), program.waitFor(40, TimeUnit.SECONDS));
		} finally {
			program.destroy();
			program.waitFor(20, TimeUnit.SECONDS);
		}
		// the one message of a first start: no time of the last repository update yet (SyncRepositoriesTask)
		String console = read(out).replaceFirst("[^\n]*ERROR \\[SyncRepositoriesTask\\] Could not read local update time, "
				+ "defaulting to never\r?\njava\\.io\\.FileNotFoundException: [^\n]*\n(\tat [^\n]*\n)*", "");
		assertFalse(console, console.contains("!ENTRY"));
		assertFalse(console, console.contains("Exception"));
		File log = new File(work, "workspace/.metadata/.log");
		assertTrue("the workbench wrote no workspace", new File(work, "workspace/.metadata").isDirectory());
		assertEquals("", log.exists() ? read(log) : "");
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}

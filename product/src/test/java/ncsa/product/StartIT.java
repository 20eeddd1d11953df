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
		pb.redirectErrorStream(true).redirectOutput(out);
		Process program = pb.start();
		try {
			assertFalse("the program ended early: " + read(out), program.waitFor(40, TimeUnit.SECONDS));
		} finally {
			program.destroy();
			program.waitFor(20, TimeUnit.SECONDS);
		}
		String console = read(out);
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

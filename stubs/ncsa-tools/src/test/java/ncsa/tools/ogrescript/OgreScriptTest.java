package ncsa.tools.ogrescript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.ElfContainerScript;
import ncsa.tools.elf.embedded.managers.EmbeddedExecutionManager;
import ncsa.tools.ogrescript.data.Environment;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.test.PluginRegistry;

import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules analysis scripts rest on: how attribute values resolve, that a failing task inside a
 * Try ends only the Try, and that loops run their tasks once per item against the outer variables.
 * The tasks come from the ncsa.tools plugin.xml, through the extension registry.
 */
public class OgreScriptTest {

	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	/**
	 * Runs the script with the given variables (name, value, ...) in its global scope.
	 */
	private static Environment run(String xml, Object... variables) throws Exception {
		ElfContainerScript container = new ElfContainerScript("test", DocumentHelper.parseText(xml).getRootElement());
		for (int i = 0; i < variables.length; i += 2) {
			container.getEnvironment().addEntry((String) variables[i], variables[i + 1], true, false);
		}
		new EmbeddedExecutionManager().execute(container, null);
		return container.getEnvironment();
	}

	@Test
	public void substitution() throws Exception {
		Environment env = new Environment();
		List<String> list = Arrays.asList("a", "b");
		env.addEntry("feature.list", list, false, false);
		env.addEntry("x", Integer.valueOf(3), false, false);
		env.addEntry("width", Integer.valueOf(10), false, false);

		// a whole reference is the object itself, also as a constant; in text it is joined as text
		assertSame(list, env.resolve("${feature.list}"));
		assertSame(list, env.resolve("$C{${feature.list}}"));
		assertEquals("x=3/10", env.resolve("x=${x}/${width}"));
		assertEquals(Boolean.TRUE, env.resolve("$E{${x} < ${width}}"));
		assertEquals(Boolean.FALSE, env.resolve("$E{${x} + 7 < ${width}}"));
		// an undefined variable leaves an attribute out, but cannot be part of a text
		assertSame(Environment.UNDEFINED, env.resolve("$C{${result.null.out}}"));
		try {
			env.resolve("file:${dir}/a.shp");
			fail("undefined variable in a text");
		} catch (EnvironmentAccessException expected) {
		}

		// a pass scope sees and sets the outer variables; what it adds stays in it
		Environment pass = env.newScope();
		pass.addOrSetEntry("x", Integer.valueOf(4), false);
		pass.addEntry("point", "p", false, true);
		assertEquals(Integer.valueOf(4), env.getValue("x"));
		assertSame(Environment.UNDEFINED, env.resolve("${point}"));
	}

	@Test
	public void failingTaskInsideTry() throws Exception {
		Environment env = run("<script>"
				+ "<declare name='n'><value type='int'>0</value></declare>"
				+ "<try><increment var='n'/><increment var='undeclared'/><increment var='n'/></try>"
				+ "<increment var='n' stride='10'/>"
				+ "</script>");
		// the task after the failing one is skipped, the script goes on after the Try
		assertEquals(Integer.valueOf(11), env.getValue("n"));

		try {
			run("<script><increment var='undeclared'/><declare name='n'><value>1</value></declare></script>");
			fail("a failure outside a Try ends the script");
		} catch (ScriptExecutionException expected) {
		}
	}

	/** Iterates like a feature iterator: hasNext() and next(), but no java.util.Iterator. */
	public static class Features {
		private int next = 1;

		public boolean hasNext() {
			return next <= 5;
		}

		public Object next() {
			return Integer.valueOf(next++);
		}
	}

	@Test
	public void iteration() throws Exception {
		// the batch pattern of SimpleFeatureIterationHandler: commit every 2 features
		Environment env = run("<script>"
				+ "<declare name='count'><value type='int'>0</value></declare>"
				+ "<declare name='commits'><value type='int'>0</value></declare>"
				+ "<declare name='sum'><value type='int'>0</value></declare>"
				+ "<feature-while iterator='${iterator}'>"
				+ "  <increment var='sum' stride='${feature}'/>"
				+ "  <if><greater-than-or-equal first='${count}' secondInt='2'/>"
				+ "    <increment var='commits'/><assign name='count' int='0'/></if>"
				+ "  <increment var='count'/>"
				+ "</feature-while>"
				+ "<for-each list='${items}' var='row'><increment var='sum' stride='${row}'/></for-each>"
				+ "<for var='x' from='0' condition='$E{${x} &lt; 3}'><increment var='sum' stride='${x}'/></for>"
				+ "</script>", "iterator", new Features(), "items", Arrays.asList(Integer.valueOf(1), Integer.valueOf(2)));
		assertEquals(Integer.valueOf(2), env.getValue("commits"));
		assertEquals(Integer.valueOf(1), env.getValue("count"));
		assertEquals(Integer.valueOf(15 + 3 + 3), env.getValue("sum"));
	}
}

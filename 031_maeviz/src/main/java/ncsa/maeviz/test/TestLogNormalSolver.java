/*
 * Runs LogNormalSolver.getValue at x = 0.2 with fixed mu and sigma and compares the result with a
 * precomputed expected value. It prints the difference rather than asserting, so a mismatch never
 * fails the test.
 */
package ncsa.maeviz.test;

import ncsa.gis.test.GISTestCase;
import ncsa.maeviz.solvers.LogNormalSolver;

public class TestLogNormalSolver extends GISTestCase {
	public TestLogNormalSolver(String name) {
		super(name);
	}

	/**
	 * Both setUp and tearDown only delegate to GISTestCase.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/*
	 * Test method for 'ncsa.maeviz.solvers.LogNormalSolver.getValue(double, double, double)'
	 */
	public final void testGetValue() {

		double expected = 0.0430925842122156;

		double mu = -0.345749909900687;
		double sigma = 0.736469141779236;

		LogNormalSolver soln = new LogNormalSolver();
		double x = 0.2;
		double actual = soln.getValue(mu, sigma, x);

		double diff = actual - expected;

		System.out.println("For x = " + x + " the Difference = " + diff);

	}

}

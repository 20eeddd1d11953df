package ncsa.maeviz.decisionsupport;

/**
 * This class implements the specific routines that help determine the outcome
 * of a complex and nonlinear problem. A random value between 0 and 1 is drawn
 * assuming uniform distribution and is used to pick an outcome of a discrete
 * distribution.
 */
public class MonteCarloSim {

    private long seed;

    /**
     * Obtain a random index drawn from the given discrete distribution. Note
     * that the minimum index value is 0 and maximum index value is
     * probabilities.length-1.
     * 
     * @param probabilities the probability of each outcome
     * @return the index of the randomly selected outcome
     */
    public int getMonteCarloValue(double[] probabilities) {

        double[] cumProbabilities = new double[probabilities.length];

        // At least one probability is required, because an empty array throws here.
        cumProbabilities[0] = probabilities[0];

        for (int i = 1; i < probabilities.length; i++) {

            cumProbabilities[i] = cumProbabilities[i - 1] + probabilities[i];
        }

        double randNum = Math.random();

        int i = 0;
        try {
            // Returns the first index whose running sum exceeds the draw. For {0.2, 0.5, 0.3} the
            // sums are {0.2, 0.7, 1.0}, so a draw of 0.65 gives 1.
            while (cumProbabilities[i] <= randNum) {

                i++;
            }

            return i;
        } catch (ArrayIndexOutOfBoundsException e) {

            // When the probabilities sum below the draw, the scan runs past the end, and the last
            // index is returned.
            return i - 1;
        }

    }

}

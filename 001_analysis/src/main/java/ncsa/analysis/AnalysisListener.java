package ncsa.analysis;

/**
 * Receives analysis events. worked carries a running total plus the latest step, e.g. 30 of 100
 * after an increment of 10.
 */
public interface AnalysisListener
{
    /**
     * Called when an analysis state changes.
     *
     * @param state new state of analysis.
     */
    void stateChanged(State state);

    /**
     * Called to update analysis worked status.
     *
     * @param worked number progress units worked so far.
     * @param totalWork total number progress units for analysis execution.
     * @param increment number of progress units incremented since last update.
     */
    void worked(int worked, int totalWork, int increment);

    /**
     * Called to clear worked status.
     */
    void clearWorked();
}

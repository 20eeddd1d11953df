package ncsa.maeviz.decisionsupport;

/**
 * Defines all analysis functions used to compare alternatives based on various
 * consequence values
 */
public interface IDecisionAnalysis {

    /**
     * Returns the monetary loss value for this scheme element (alternative) at
     * the specified simulation
     * 
     * @param simulationIndex the index identifying the specific simulation
     *            number for this element
     * @return The monetary loss value for the alternative
     */
    public double getECAMonetaryValue(boolean isQualitative, DecisionSchemeElement element, int simulationIndex);

    /**
     * Returns the value corresponding to the multi-attribute assessment of the
     * alternative
     * 
     * @param simulationIndex the index identifying the specific simulation
     *            number for this element
     * @return The value corresponding to multi-attribute assessment of the
     *         alternative
     */
    public double getMAUTValue(boolean isQualitative, DecisionSchemeElement element, int simulationIndex);

}

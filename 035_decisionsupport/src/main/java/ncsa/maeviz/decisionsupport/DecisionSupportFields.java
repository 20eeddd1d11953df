package ncsa.maeviz.decisionsupport;

/**
 * This interface defines all the fields that could be used for engineering
 * consequence analysis (ECA). Each field is identified using a unique id.
 */
public interface DecisionSupportFields {

    /**
     * Identifies the death field in the decision support system.
     */
    public static final String ECA_DEATH_FIELD = "death";

    /**
     * Identifies the injury field in the decision support system.
     */
    public static final String ECA_INJURY_FIELD = "injury";

    /**
     * Identifies the monetary loss field in the decision support system.
     */
    public static final String ECA_MONETARY_LOSS_FIELD = "monet_loss";

    /**
     * Identifies the functional loss field in the decision support system. Loss
     * of function should be represented by measuring the amount of downtime.
     */
    public static final String ECA_FUNCTION_LOSS_FIELD = "funct_loss";

}

/*
 * Holds a named integer value, set either through the two-argument constructor or through the
 * setters after the no-argument one.
 */
package ncsa.maeviz.decisionsupport;

/**
 * Stores the name and value of the random variable to be used.
 */
public class RandomVariable {

    private String variableName;

    private int variableValue;

    /**
     * Leaves the name null and the value 0 until the setters are called.
     */
    public RandomVariable() {

    }

    public RandomVariable(String name, int value) {

        this.variableName = name;
        this.variableValue = value;
    }

    public void setVariableName(String name) {

        this.variableName = name;

    }

    public void setVariableValue(int value) {

        this.variableValue = value;
    }

    public String getVariableName() {

        return this.variableName;
    }

    public int getVariableValue() {

        return this.variableValue;
    }

}

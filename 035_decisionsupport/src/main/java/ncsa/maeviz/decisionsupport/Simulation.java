package ncsa.maeviz.decisionsupport;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Each Simulation object stores a list of RandomVariable objects.
 */
public class Simulation {

    List<RandomVariable> variables = new LinkedList<RandomVariable>();

    /**
     * Adds any RandomVariable object to the current list of random object.
     * 
     * @param newVariable the new variable that should be added to the existing
     *            list.
     */
    public void addRandomVariable(RandomVariable newVariable) {

        variables.add(newVariable);
    }

    public RandomVariable getRandomVariable(int index) {

        // Indexes start at 0, and an index out of range throws IndexOutOfBoundsException.
        return variables.get(index);
    }

    public RandomVariable getRandomVariable(String variableName) {

        Iterator itr = variables.iterator();

        while (itr.hasNext()) {

            RandomVariable rv = (RandomVariable) itr.next();

            // The first case-insensitive match wins. Null is returned when no variable matches.
            if (rv.getVariableName().equalsIgnoreCase(variableName)) {

                return rv;
            }
        }

        return null;
    }

}

/*
 * Holds a CAS string and two first-in, first-out queues of value/type Tuples, one for formulas and
 * one for names. The add methods append to the end of a queue and the remove methods take from its
 * front, so entries come back in the order they were added. The getters return the live Vectors,
 * which the remove methods also drain.
 */
package org.pelsano.cmcs.dsmgmt.util;

import java.util.Vector;

public class Species {
  public static class Tuple {
      private String m_value = null;
      private String m_type = null;

      public Tuple (String value, String type) {
          m_value = value;
          m_type = type;
      }
      public String getValue() {
          return m_value;
      }
      public String getType() {
          return m_type;
      }
  }

  private String m_cas = null;
  private Vector m_formulaList = null;
  private Vector m_nameList = null;

  /**
   * Leaves m_cas null, unlike the String constructor and setCas, which store an empty string when
   * given null.
   */
  public Species() {
    m_formulaList = new Vector();
    m_nameList = new Vector();
  }

  public Species(String cas) {
    if (cas == null) {
        m_cas = "";
    }
    else {
        m_cas = cas;
    }
    m_formulaList = new Vector();
    m_nameList = new Vector();
  }
  
  public String getCas() {
    return m_cas;
  }

  /**
   * Returns the same Vector that removeFirstFormulaInList drains, so a caller's changes to it
   * alter that queue.
   */
  public Vector getFormulaList() {
    return m_formulaList;
  }

  public Vector getNameList() {
    return m_nameList;
  }

  public void setCas(String cas) {
    if (cas == null) {
        m_cas = new String("");
    }
    else {
        m_cas = new String(cas);
    }
  }

  public void addFormulaToList(String formula, String type) {
    Tuple tup = new Tuple(formula, type);
    m_formulaList.addElement(tup);
  }

  /**
   * Return formula, type Tuple (and decrease the list size by one).
   */
  public Species.Tuple removeFirstFormulaInList() {
    // Returning null on an empty queue lets a caller loop until null; after two addFormulaToList
    // calls, the third removal returns null.
    if (m_formulaList.isEmpty()) {
        return null;
    }

    Species.Tuple tup = (Species.Tuple) m_formulaList.remove(0);
    return tup;
  }

  public void addNameToList(String name, String type) {
    Tuple tup = new Tuple(name, type);
    m_nameList.addElement(tup);
  }

  /**
   * Return name, type Tuple (and decrease the list size by one).
   */
  public Species.Tuple removeFirstNameInList() {
    if (m_nameList.isEmpty()) {
        return null;
    }

    Tuple tup = (Tuple) m_nameList.remove(0);
    return tup;
  }

} // Species

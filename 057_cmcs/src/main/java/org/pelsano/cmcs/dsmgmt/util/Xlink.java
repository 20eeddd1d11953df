/*
 * Holds the four xlink attribute strings href, title, type and role. The constructor and each
 * setter copy only non-null arguments, so a field can start null but cannot be set back to null.
 */
package org.pelsano.cmcs.dsmgmt.util;

public class Xlink {
  private String m_href = null;
  private String m_title = null;
  private String m_type = null;
  private String m_role = null;

  /**
   * All four fields stay null until a setter is given a non-null value.
   */
  public Xlink() {}

  public Xlink(String href, String title, String type, String role) {
    if (href != null) {
        m_href = new String(href);
    }
    if (title != null) {
        m_title = new String(title);
    }
    if (role != null) {
        m_role = new String(role);
    }
    if (type != null) {
        m_type = new String(type);
    }
  }

  public String getHref() {
    return m_href;
  }

  public String getTitle() {
    return m_title;
  }

  public String getType() {
    return m_type;
  }

  public String getRole() {
    return m_role;
  }

  /**
   * A null argument is ignored and the previous href stays; the other setters work the same way.
   */
  public void setHref(String href) {
    if (href != null) {
        m_href = new String(href);
    }
  }
    
  public void setRole(String role) {
    if (role != null) {
        m_role = new String(role);
    }
  }

  public void setTitle(String title) {
    if (title != null) {
        m_title = new String(title);
    }
  }

  public void setType(String type) {
    if (type != null) {
        m_type = new String(type);
    }
  }

}

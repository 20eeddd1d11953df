/*
 * Remote SiteManager object type: the SiteManagerOperations methods combined with CORBA object
 * behaviour.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.IDLEntity;

public interface SiteManager extends SiteManagerOperations, org.omg.CORBA.Object, IDLEntity {
}

package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.IDLEntity;

/**
 * A manager of the tasks on one machine, known to the SiteManager; travels as an object reference.
 */
public interface LocalManager extends LocalManagerOperations, org.omg.CORBA.Object, IDLEntity {
}

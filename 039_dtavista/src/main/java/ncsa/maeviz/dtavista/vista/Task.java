/*
 * Remote Task object type: TaskOperations combined with CORBA object behaviour.
 */
package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.IDLEntity;

public interface Task extends TaskOperations, org.omg.CORBA.Object, IDLEntity {

}

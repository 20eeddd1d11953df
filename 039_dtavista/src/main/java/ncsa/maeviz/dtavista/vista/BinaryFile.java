package ncsa.maeviz.dtavista.vista;

import org.omg.CORBA.portable.IDLEntity;

/**
 * A table of ints in a file on the server, read a row or a column at a time; travels as an object
 * reference.
 */
public interface BinaryFile extends BinaryFileOperations, org.omg.CORBA.Object, IDLEntity {
}

/*
 * Forwards each call on a remote binary-file object over CORBA: the method opens a request named
 * after the operation, writes any arguments, sends it and decodes the reply into a Java value. No
 * method here declares user exceptions, so every ApplicationException becomes a MARSHAL carrying
 * the reply's id. A RemarshalException repeats the whole call, and the reply stream is released on
 * every exit. readObject and writeObject carry the proxy through Java serialization as a
 * stringified object reference.
 */
package ncsa.maeviz.dtavista.vista;

public class _BinaryFileStub extends org.omg.CORBA.portable.ObjectImpl implements ncsa.maeviz.dtavista.vista.BinaryFile
{
	private static String[] __ids = 
	{
		"IDL:VISTA/BinaryFile:1.0"
	};

	public int getNumColumns ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			// The true flag asks for a reply, so _invoke waits for it and hands back the reply
			// stream.
			org.omg.CORBA.portable.OutputStream output = _request ("getNumColumns",true);
			input = _invoke (output);
			// A CORBA long is 32 bits and maps straight onto a Java int, so the cast changes
			// nothing.
			int $result = (int)input.read_long ();
			return $result;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String _id = ex.getId ();
			throw new org.omg.CORBA.MARSHAL (_id);
		}
		catch (org.omg.CORBA.portable.RemarshalException ex)
		{
			// Sends the request again from scratch with the same arguments.
			return getNumColumns   ();
		}
		finally
		{
			// Runs on success, on exception and after a retry alike, handing the reply stream back
			// to the ORB.
			_releaseReply (input);
		}
	}

	public int getNumRows ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getNumRows",true);
			input = _invoke (output);
			int $result = (int)input.read_long ();
			return $result;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String _id = ex.getId ();
			throw new org.omg.CORBA.MARSHAL (_id);
		}
		catch (org.omg.CORBA.portable.RemarshalException ex)
		{
			return getNumRows   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public int getTimeStep ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getTimeStep",true);
			input = _invoke (output);
			int $result = (int)input.read_long ();
			return $result;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String _id = ex.getId ();
			throw new org.omg.CORBA.MARSHAL (_id);
		}
		catch (org.omg.CORBA.portable.RemarshalException ex)
		{
			return getTimeStep   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public int[] readColumn (int col)
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("readColumn",true);
			// The column index is the only argument; it is written as a 32-bit long before _invoke
			// sends the request.
			output.write_long (col);
			input = _invoke (output);
			int $result[] = ncsa.maeviz.dtavista.vista.BinaryFileDataHelper.read (input);
			return $result;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String _id = ex.getId ();
			throw new org.omg.CORBA.MARSHAL (_id);
		}
		catch (org.omg.CORBA.portable.RemarshalException ex)
		{
			return readColumn (col);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public int[] readRow ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("readRow",true);
			input = _invoke (output);
			int $result[] = ncsa.maeviz.dtavista.vista.BinaryFileDataHelper.read (input);
			return $result;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String _id = ex.getId ();
			throw new org.omg.CORBA.MARSHAL (_id);
		}
		catch (org.omg.CORBA.portable.RemarshalException ex)
		{
			return readRow   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public void seekRow (int row)
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("seekRow",true);
			// As in readColumn, the row index is marshalled as a 32-bit long before sending.
			output.write_long (row);
			input = _invoke (output);
			return;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String _id = ex.getId ();
			throw new org.omg.CORBA.MARSHAL (_id);
		}
		catch (org.omg.CORBA.portable.RemarshalException ex)
		{
			// On a remarshal signal the request is sent again; the method then falls through to
			// finally and returns.
			seekRow (row);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public String[] _ids ()
	{
		// Returns a copy so callers cannot change the shared static array.
		return (String[])__ids.clone ();
	}


	private void readObject(java.io.ObjectInputStream s)
		throws java.io.IOException 
	{
		// Reads back the stringified object reference that writeObject stored.
		String str = s.readUTF();
		// A new ORB with no arguments or properties turns the string into an object, and this
		// proxy adopts that object's delegate to reach the remote file.
		org.omg.CORBA.Object obj = org.omg.CORBA.ORB.init
			((String[]) null, null).string_to_object(str);
		org.omg.CORBA.portable.Delegate delegate =
			((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
		_set_delegate(delegate);
	}

	private void writeObject(java.io.ObjectOutputStream s)
		throws java.io.IOException 
	{
		// Only the object reference is serialized, as a string from object_to_string; writeUTF
		// limits its encoded form to 65535 bytes.
		String str =
			org.omg.CORBA.ORB.init ((String[]) null,
				null).object_to_string(this);
		s.writeUTF(str);
	}
} // class _BinaryFileStub

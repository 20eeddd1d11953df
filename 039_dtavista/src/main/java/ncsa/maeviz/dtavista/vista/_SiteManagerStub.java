/*
 * Forwards site-level calls to a remote site manager over CORBA: it registers and unregisters
 * local managers, creates a task, looks a task up by id and fetches a binary-file object by user,
 * site and path. Each method writes its arguments in declaration order into a request named after
 * the operation, sends it and decodes any result with the matching helper. createTask and
 * getTaskById rebuild their declared user exceptions by repository id, and every other application
 * exception becomes MARSHAL. Remarshal signals repeat the call, and the reply stream is released
 * on every exit.
 */
package ncsa.maeviz.dtavista.vista;

public class _SiteManagerStub extends org.omg.CORBA.portable.ObjectImpl implements ncsa.maeviz.dtavista.vista.SiteManager
{
	private static String[] __ids = 
	{
		"IDL:VISTA/SiteManager:1.0"
	};

	public void addLocalManager (ncsa.maeviz.dtavista.vista.LocalManager newLM)
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("addLocalManager",true);
			// The local manager is written through LocalManagerHelper as an object reference.
			ncsa.maeviz.dtavista.vista.LocalManagerHelper.write (output, newLM);
			input = _invoke (output);
			// The operation returns nothing, so no reply value is read, and returning here still
			// runs the finally block.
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
			// After resending, control falls through to finally and the method returns normally.
			addLocalManager   (newLM);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public ncsa.maeviz.dtavista.vista.Task createTask (String userID, ncsa.maeviz.dtavista.vista.Option[] opt) throws ncsa.maeviz.dtavista.vista.NoSuchModuleException,ncsa.maeviz.dtavista.vista.NoSuchUserException,ncsa.maeviz.dtavista.vista.NoSuchNetworkException
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("createTask",true);
			output.write_string (userID);
			ncsa.maeviz.dtavista.vista.OptionListHelper.write (output, opt);
			input = _invoke (output);
			ncsa.maeviz.dtavista.vista.Task $result = ncsa.maeviz.dtavista.vista.TaskHelper.read (input);
			return $result;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String id = ex.getId ();
			// Decoding matches the local manager's createTask: the id chooses which of the three
			// declared exceptions to read and throw, and anything else is MARSHAL.
			if (id.equals ("IDL:VISTA/NoSuchModuleException:1.0"))
				throw ncsa.maeviz.dtavista.vista.NoSuchModuleExceptionHelper.read (input);
			else if (id.equals ("IDL:VISTA/NoSuchUserException:1.0"))
				throw ncsa.maeviz.dtavista.vista.NoSuchUserExceptionHelper.read (input);
			else if (id.equals ("IDL:VISTA/NoSuchNetworkException:1.0"))
				throw ncsa.maeviz.dtavista.vista.NoSuchNetworkExceptionHelper.read (input);
			else
				throw new org.omg.CORBA.MARSHAL (id);
		}
		catch (org.omg.CORBA.portable.RemarshalException ex)
		{
			return createTask   (userID,opt);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public ncsa.maeviz.dtavista.vista.BinaryFile getBinaryFile (String user, String site, String path)
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getBinaryFile",true);
			// Three strings are written in the order user, site, path; swapping them would put the
			// values in the wrong slots.
			output.write_string (user);
			output.write_string (site);
			output.write_string (path);
			input = _invoke (output);
			// BinaryFileHelper decodes the reply into a BinaryFile, whose own calls such as
			// readRow and readColumn then fetch the data.
			ncsa.maeviz.dtavista.vista.BinaryFile $result = ncsa.maeviz.dtavista.vista.BinaryFileHelper.read (input);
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
			return getBinaryFile   (user,site,path);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public ncsa.maeviz.dtavista.vista.Task getTaskById (int taskID) throws ncsa.maeviz.dtavista.vista.NoSuchTaskException
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getTaskById",true);
			// The id goes out through IDHelper, as in the local manager proxy.
			ncsa.maeviz.dtavista.vista.IDHelper.write (output, taskID);
			input = _invoke (output);
			ncsa.maeviz.dtavista.vista.Task $result = ncsa.maeviz.dtavista.vista.TaskHelper.read (input);
			return $result;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String id = ex.getId ();
			// Only NoSuchTaskException is rebuilt from the stream; other ids become MARSHAL.
			if (id.equals ("IDL:VISTA/NoSuchTaskException:1.0"))
				throw ncsa.maeviz.dtavista.vista.NoSuchTaskExceptionHelper.read (input);
			else
				throw new org.omg.CORBA.MARSHAL (id);
		}
		catch (org.omg.CORBA.portable.RemarshalException ex)
		{
			return getTaskById   (taskID);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public void removeLocalManager (ncsa.maeviz.dtavista.vista.LocalManager newLM)
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("removeLocalManager",true);
			ncsa.maeviz.dtavista.vista.LocalManagerHelper.write (output, newLM);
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
			removeLocalManager   (newLM);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public String[] _ids ()
	{
		// The copy keeps callers from modifying the static id array.
		return (String[])__ids.clone ();
	}


	private void readObject(java.io.ObjectInputStream s)
		throws java.io.IOException 
	{
		// Reads the reference string that writeObject stored and resolves it through a new ORB
		// with no arguments or properties.
		String str = s.readUTF();
		org.omg.CORBA.Object obj = org.omg.CORBA.ORB.init
			((String[]) null, null).string_to_object(str);
		org.omg.CORBA.portable.Delegate delegate =
			((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
		// Adopting the resolved object's delegate reconnects this stub; the cast expects the ORB
		// to return an ObjectImpl.
		_set_delegate(delegate);
	}

	private void writeObject(java.io.ObjectOutputStream s)
		throws java.io.IOException 
	{
		// Stores only the stringified object reference; writeUTF caps its encoded size at 65535
		// bytes.
		String str =
			org.omg.CORBA.ORB.init ((String[]) null,
				null).object_to_string(this);
		s.writeUTF(str);
	}
} // class _SiteManagerStub

/*
 * Forwards task-management calls to a remote local manager over CORBA: it creates a task for a
 * user from a list of options, looks a task up by id, fetches manager info, and counts and lists
 * tasks. Each method writes its arguments into a request named after the operation, sends it and
 * decodes the reply with the matching helper. createTask and getTaskById rebuild their declared
 * user exceptions from the reply by repository id, and other application exceptions become
 * MARSHAL. A remarshal signal repeats the call, and the reply is always released.
 */
package ncsa.maeviz.dtavista.vista;

public class _LocalManagerStub extends org.omg.CORBA.portable.ObjectImpl implements ncsa.maeviz.dtavista.vista.LocalManager
{
	private static String[] __ids = 
	{
		"IDL:VISTA/LocalManager:1.0"
	};

	public ncsa.maeviz.dtavista.vista.Task createTask (String userID, ncsa.maeviz.dtavista.vista.Option[] opt) throws ncsa.maeviz.dtavista.vista.NoSuchModuleException,ncsa.maeviz.dtavista.vista.NoSuchUserException,ncsa.maeviz.dtavista.vista.NoSuchNetworkException
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("createTask",true);
			// Arguments go out in declaration order, userID and then the options, which is the
			// order the operation's wire format expects.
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
			// The reply id picks which declared exception to decode and throw, and that
			// exception's fields are read from the same stream; any unrecognized id becomes
			// MARSHAL.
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
			// Retries with the same arguments, marshalling them again into a new request.
			return createTask   (userID,opt);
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
			// The task id is encoded through IDHelper rather than with a raw write_long.
			ncsa.maeviz.dtavista.vista.IDHelper.write (output, taskID);
			input = _invoke (output);
			ncsa.maeviz.dtavista.vista.Task $result = ncsa.maeviz.dtavista.vista.TaskHelper.read (input);
			return $result;
		}
		catch  (org.omg.CORBA.portable.ApplicationException ex)
		{
			input = ex.getInputStream ();
			String id = ex.getId ();
			// Only NoSuchTaskException is rebuilt; any other application exception id surfaces as
			// MARSHAL.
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

	public ncsa.maeviz.dtavista.vista.LocalManagerInfo getInfo ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getInfo",true);
			input = _invoke (output);
			ncsa.maeviz.dtavista.vista.LocalManagerInfo $result = ncsa.maeviz.dtavista.vista.LocalManagerInfoHelper.read (input);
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
			return getInfo   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public int getNumTasks (boolean includeComplete)
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getNumTasks",true);
			// The includeComplete flag is the only argument, sent as a CORBA boolean.
			output.write_boolean (includeComplete);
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
			return getNumTasks   (includeComplete);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public ncsa.maeviz.dtavista.vista.Task[] getTasks ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getTasks",true);
			input = _invoke (output);
			// The whole task list is decoded in one step by TaskListHelper.
			ncsa.maeviz.dtavista.vista.Task $result[] = ncsa.maeviz.dtavista.vista.TaskListHelper.read (input);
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
			return getTasks   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public String[] _ids ()
	{
		// Hands out a copy so the shared static id array stays unchanged.
		return (String[])__ids.clone ();
	}


	private void readObject(java.io.ObjectInputStream s)
		throws java.io.IOException 
	{
		String str = s.readUTF();
		// A new ORB resolves the reference string that writeObject stored, and this stub takes
		// over the resolved object's delegate.
		org.omg.CORBA.Object obj = org.omg.CORBA.ORB.init
			((String[]) null, null).string_to_object(str);
		org.omg.CORBA.portable.Delegate delegate =
			((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
		// After this, calls go through the same delegate as the resolved reference; without it the
		// stub would have no delegate to send requests through.
		_set_delegate(delegate);
	}

	private void writeObject(java.io.ObjectOutputStream s)
		throws java.io.IOException 
	{
		// Only the object reference survives serialization, written as one UTF string.
		String str =
			org.omg.CORBA.ORB.init ((String[]) null,
				null).object_to_string(this);
		s.writeUTF(str);
	}
} // class _LocalManagerStub

/*
 * Forwards calls on a remote task over CORBA: it reads the task's info, progress string and state,
 * and starts, stops, pauses or resumes it. Each method opens a request named after the operation,
 * writes the single argument that start takes, sends the request and decodes the reply. The four
 * control calls each return a boolean read from the reply. No method declares user exceptions, so
 * any ApplicationException becomes MARSHAL, a remarshal signal repeats the call, and the reply
 * stream is released on every exit.
 */
package ncsa.maeviz.dtavista.vista;

public class _TaskStub extends org.omg.CORBA.portable.ObjectImpl implements ncsa.maeviz.dtavista.vista.Task
{
	private static String[] __ids = 
	{
		"IDL:VISTA/Task:1.0"
	};

	public ncsa.maeviz.dtavista.vista.TaskInfo getInfo ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getInfo",true);
			input = _invoke (output);
			// TaskInfoHelper decodes the whole info record from the reply.
			ncsa.maeviz.dtavista.vista.TaskInfo $result = ncsa.maeviz.dtavista.vista.TaskInfoHelper.read (input);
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

	public String getProgressString ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getProgressString",true);
			input = _invoke (output);
			// The progress text is read directly as a CORBA string.
			String $result = input.read_string ();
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
			return getProgressString   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public ncsa.maeviz.dtavista.vista.TaskState getState ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("getState",true);
			input = _invoke (output);
			// The state arrives as its integer code, and TaskStateHelper.read maps it to a shared
			// TaskState constant, throwing BAD_PARAM for a code outside 0 to 4.
			ncsa.maeviz.dtavista.vista.TaskState $result = ncsa.maeviz.dtavista.vista.TaskStateHelper.read (input);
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
			return getState   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public boolean pause ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("pause",true);
			input = _invoke (output);
			// The boolean from the reply is returned as it is; the cast has no effect.
			boolean $result = (boolean)input.read_boolean ();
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
			return pause   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public boolean start (boolean block)
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("start",true);
			// block is the only argument any task call sends, and it travels as a CORBA boolean.
			output.write_boolean (block);
			input = _invoke (output);
			// Because _invoke waits for the reply, start returns only once the remote operation
			// has answered, whatever block is.
			boolean $result = (boolean)input.read_boolean ();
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
			// Resends with the same block flag in a new request.
			return start   (block);
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public boolean stop ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("stop",true);
			input = _invoke (output);
			boolean $result = (boolean)input.read_boolean ();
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
			return stop   ();
		}
		finally
		{
			// Releases the reply stream whether stop returned, threw MARSHAL or was retried.
			_releaseReply (input);
		}
	}

	public boolean unpause ()
	{
		org.omg.CORBA.portable.InputStream input = null;
		try
		{
			org.omg.CORBA.portable.OutputStream output = _request ("unpause",true);
			input = _invoke (output);
			boolean $result = (boolean)input.read_boolean ();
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
			return unpause   ();
		}
		finally
		{
			_releaseReply (input);
		}
	}

	public String[] _ids ()
	{
		// Returns a copy of the static id array so callers cannot alter it.
		return (String[])__ids.clone ();
	}


	private void readObject(java.io.ObjectInputStream s)
		throws java.io.IOException 
	{
		// Restores the proxy from the reference string that writeObject stored.
		String str = s.readUTF();
		org.omg.CORBA.Object obj = org.omg.CORBA.ORB.init
			((String[]) null, null).string_to_object(str);
		org.omg.CORBA.portable.Delegate delegate =
			((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
		// Taking over the resolved object's delegate is what lets calls on a deserialized stub
		// reach the remote task.
		_set_delegate(delegate);
	}

	private void writeObject(java.io.ObjectOutputStream s)
		throws java.io.IOException 
	{
		// Writes the reference as a string from a newly initialized ORB; writeUTF limits it to
		// 65535 encoded bytes.
		String str =
			org.omg.CORBA.ORB.init ((String[]) null,
				null).object_to_string(this);
		s.writeUTF(str);
	}
} // class _TaskStub

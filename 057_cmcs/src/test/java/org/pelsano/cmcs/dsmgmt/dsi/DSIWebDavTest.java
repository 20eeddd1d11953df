/*
 * Every test works inside its own new collection under the "dav" or "secure" area, made by
 * newCollection, so tests and repeated runs never meet each other's resources. Local files are
 * written to and read back from the JUnit temporary folder. serverUp probes the server once,
 * before any test, and skips all of them when it cannot connect. Results are checked in a form
 * that ignores server order, by sorting names or calling ResourceList.sort.
 */
package org.pelsano.cmcs.dsmgmt.dsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelsano.cmcs.dsmgmt.util.DAVResource;
import org.pelsano.cmcs.dsmgmt.util.ResourceList;
import org.pelsano.cmcs.security.auth.ExplicitAuthListener;
import org.pelsano.cmcs.util.NSProperty;

/**
 * The jobs the remote (SAM) repository does through DSI, against the local WebDAV server that
 * src/test/resources/webdav/webdav-server.sh starts. The server is the system property
 * cmcs.webdav.server (default http://127.0.0.1:8088); the tests are skipped when it does not
 * answer.
 */
public class DSIWebDavTest
{
	/**
	 * Read once when the class loads, so a -D setting on the JVM command line points every test at
	 * another server.
	 */
	private static String server = System.getProperty("cmcs.webdav.server", "http://127.0.0.1:8088");

	/**
	 * JUnit makes a new folder for each test and deletes it afterwards; localFile and the
	 * downloads write there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void serverUp() throws Exception
	{
		URL url = new URL(server);
		Socket socket = new Socket();
		boolean up = false;
		try
		{
			// Waits at most 2000 ms; a refused or timed-out connection lands in the catch and
			// leaves up false.
			socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 2000);
			up = true;
		}
		catch(IOException e)
		{
			// not running: the tests are skipped
		}
		finally
		{
			// Closed in finally, whether or not the connection was made.
			socket.close();
		}
		Assume.assumeTrue("no WebDAV server at " + server, up);
	}

	/** A new empty collection under the given area ("dav" or "secure"); returns its URL. */
	private String newCollection(DSI area) throws StatusException
	{
		// The nanoTime suffix gives each call a new name, such as "t" followed by a long number,
		// so nothing is left over from an earlier run.
		return area.makeCollection("t" + System.nanoTime());
	}

	private File localFile(String name, String text) throws IOException
	{
		File file = new File(tmp.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	private String read(File file) throws IOException
	{
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void putListReadAndRemove() throws Exception
	{
		String dir = newCollection(new DSI(server + "/dav/"));
		DSI dsi = new DSI(dir + "data.txt");
		assertFalse(dsi.exists());
		dsi.putDataSet(localFile("data.txt", "one,two\n"));
		assertTrue(dsi.exists());

		// the parent, as the repository finds it before storing a file
		DSI parent = new DSI(dir + "data.txt");
		// "..": moves the DSI from the file up to its collection, which the next line checks by
		// comparing with dir.
		parent.moveTo("..");
		assertEquals(dir, parent.getURL());
		parent.makeCollection("original");
		// The server may list members in any order, so the names are sorted before comparing.
		assertEquals(Arrays.asList(new String[] { "data.txt", "original" }),
				sorted(parent.listCollection()));

		File back = new DSI(dir + "data.txt").getDataSet(new File(tmp.getRoot(), "back.txt").getPath());
		assertEquals("one,two\n", read(back));

		// copied into a sibling collection under the same name
		new DSI(dir + "data.txt").copy(new URL(dir + "original/data.txt").getPath());
		assertEquals("one,two\n", new DSI(dir + "original/data.txt").getDataSetAsString());

		new DSI(dir + "data.txt").removeResource();
		assertFalse(new DSI(dir + "data.txt").exists());
		// After the removal, only the sub-collection made at the parent remains.
		assertEquals(Arrays.asList(new String[] { "original" }), sorted(new DSI(dir).listCollection()));
	}

	@Test
	public void listsEverySubFolder() throws Exception
	{
		// the repository's dataset types are the sub-folders of its properties folder
		DSI dir = new DSI(newCollection(new DSI(server + "/dav/")));
		dir.makeCollection("ncsa.gis.schemas.a");
		dir.makeCollection("ncsa.gis.schemas.b");
		assertEquals(Arrays.asList(new String[] { "ncsa.gis.schemas.a", "ncsa.gis.schemas.b" }),
				sorted(dir.listCollection()));
	}

	@Test
	public void propertiesRoundTrip() throws Exception
	{
		String dir = newCollection(new DSI(server + "/dav/"));
		DSI dsi = new DSI(dir + "a.mvz");
		dsi.putDataSet("<properties/>");
		NSProperty title = new NSProperty("http://purl.org/dc/elements/1.1/", "title");
		dsi.putMetaData(title, "Roads of Memphis");
		Hashtable more = new Hashtable();
		more.put(new NSProperty("http://purl.org/dc/elements/1.1/", "creator"), "tester");
		dsi.putMetaData(more);

		// With true, the value comes back as plain text, the same string that was stored.
		assertEquals("Roads of Memphis", dsi.getMetaData(title).getPropertyAsXMLString(true));
		assertFalse(dsi.isCollection());

		// the collection's members, as DAVResources with their properties
		new DSI(dir).makeCollection("sub");
		Vector props = new Vector();
		props.add(title);
		props.add(new NSProperty("DAV:", "resourcetype"));
		// With DEPTH_1 the list holds the two direct members, a.mvz and sub, while the collection
		// itself is returned by getParentDirectory.
		ResourceList list = new DSI(dir).getResources(props, DSI.DEPTH_1, true);
		assertEquals(2, list.size());
		assertNotNull(list.getParentDirectory());
		assertTrue(list.getParentDirectory().isCollection());
		list.sort();
		DAVResource file = (DAVResource) list.get(0);
		assertEquals("a.mvz", file.getFileName());
		assertEquals(dir + "a.mvz", file.getURL());
		assertFalse(file.isCollection());
		// get returns a DAVResourcePropertyVector, whose toString gives a single value unchanged.
		assertEquals("Roads of Memphis", file.get(title).toString());
		assertTrue(((DAVResource) list.get(1)).isCollection());
	}

	@Test
	public void credentialsOpenTheProtectedArea() throws Exception
	{
		DSI area = new DSI(server + "/secure/", "cmcs", "cmcs-test");
		String dir = newCollection(area);
		DSI dsi = new DSI(dir + "x.txt", "cmcs", "cmcs-test");
		dsi.putDataSet("secret");
		assertEquals("secret", dsi.getDataSetAsString());

		try
		{
			// A wrong password is refused, and DSI reports it as a StatusException with code 401.
			new DSI(dir + "x.txt", "cmcs", "wrong").getDataSetAsString();
			fail("a wrong password was let in");
		}
		catch(StatusException e)
		{
			assertEquals(401, e.getStatusCode());
		}
		try
		{
			// Without a user or a listener there is nothing to retry with, so the 401 reaches the
			// caller.
			new DSI(dir + "y.txt").putDataSet("anyone");
			fail("no user was let in");
		}
		catch(StatusException e)
		{
			assertEquals(401, e.getStatusCode());
		}
	}

	@Test
	public void namesWithAPlusAreKeptApart() throws Exception
	{
		String dir = newCollection(new DSI(server + "/dav/"));
		// A plus read as an encoded space would turn these two names into one resource.
		new DSI(dir + "a+b.txt").putDataSet("plus");
		new DSI(dir + "a b.txt").putDataSet("space");
		assertEquals(Arrays.asList(new String[] { "a b.txt", "a+b.txt" }), sorted(new DSI(dir).listCollection()));

		ResourceList list = new DSI(dir).getResources(new Vector(), DSI.DEPTH_1, true);
		assertEquals(2, list.size());
		list.sort();
		// After sort, "a b.txt" comes first because a space sorts before a plus; each URL must
		// lead back to its own content.
		assertEquals("space", new DSI(((DAVResource) list.get(0)).getURL()).getDataSetAsString());
		assertEquals("plus", new DSI(((DAVResource) list.get(1)).getURL()).getDataSetAsString());
	}

	@Test
	public void aStreamIsStoredWhenCredentialsAreAskedFor() throws Exception
	{
		String dir = newCollection(new DSI(server + "/secure/", "cmcs", "cmcs-test"));
		// no credentials up front: the first PUT gets a 401 and the listener supplies them
		DSI dsi = new DSI(dir + "s.txt", new ExplicitAuthListener("cmcs", "cmcs-test"));
		// The content must arrive whole even though the PUT is answered with a 401 and retried
		// with the listener's credentials.
		dsi.putDataSet(new ByteArrayInputStream("one,two\n".getBytes("UTF-8")));
		assertEquals("one,two\n", new DSI(dir + "s.txt", "cmcs", "cmcs-test").getDataSetAsString());
	}

	private static java.util.List sorted(String[] names)
	{
		assertNotNull(names);
		// Arrays.asList writes through to the array it wraps, so sorting the clone leaves the
		// caller's array unchanged.
		java.util.List list = Arrays.asList(names.clone());
		java.util.Collections.sort(list);
		return list;
	}
}

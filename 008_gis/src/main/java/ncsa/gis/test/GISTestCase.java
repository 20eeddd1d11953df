/*
 * Base for the gis tests. Both constructors call initRepos, so each test case starts with a local
 * cache repository under the user's home directory and a remote unit-test repository, both
 * registered with the shared RepositoryManager singleton. getTestDataset resolves a path relative
 * to the remote repository's datasets area and fetches it, turning a creation failure into a test
 * failure. assertList checks list contents in order.
 */
package ncsa.gis.test;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import ncsa.gis.Dataset;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.DatasetId;

public abstract class GISTestCase extends TestCase {
	private static final String UNIT_TEST_DIR = "/NCSA/MAEViz/unitTestLocalDirs";
	
	public static final String UNIT_TEST_URL = "http://rcp.example:8080/webdav/unitTest-repo";
	
	RepositoryManager repoMgr;
	
	public GISTestCase() {
		super();
		initRepos();
	}
	
	public GISTestCase(String name) {
		super(name);
		initRepos();
	}
	

	protected Dataset getTestDataset(String url) {
		DatasetId ds = new DatasetId();
		// Example: "a/b" becomes UNIT_TEST_URL followed by "/datasets/a/b".
		url = UNIT_TEST_URL+"/datasets/"+url;
		
		ds.setLocation(url);
		try {
			return RepositoryManager.getInstance().retrieveDataset(ds,new FakeProgressMonitor(),null);
		} catch (DatasetCreationException e) {
			fail("Could not create dataset");
		}
		
		return null;
	}
	
	/**
     * This is a convenience function to make an assertion about what is in a List. It will compare
     * the List items, in order, to the Object array, and do an assertTrue on each item.
     * 
     * @param l The List
     * @param b The Object[]
     */
    protected void assertList(List l, Object[] b) {

        // The loop runs over the expected array only, so extra trailing list items go unchecked,
        // and a list shorter than the array throws from get instead of failing an assertion.
        for (int i = 0; i < b.length; i++) {
            assertTrue(l.get(i).equals(b[i]));
        }
    }
	
	protected void initRepos() {
		String userHome = System.getProperty("user.home");
		
		String unitTestDir = userHome + UNIT_TEST_DIR;
		// mkdirs also creates any missing parent directories, so the state location and cache both
		// point at an existing directory.
		new File(unitTestDir).mkdirs();
		
		repoMgr = RepositoryManager.getInstance();
		
		repoMgr.setStateLocation(unitTestDir);
		
		Map properties = new HashMap();
		properties.put("Location", unitTestDir);
		
		LocalRepository cacheRepository = new LocalRepository();
        
        cacheRepository.setFriendlyName("cache");
        
        
        cacheRepository.setConnectionParameters(properties);
        // The same map is stored as the connection parameters and used to open the connection; its
        // "Location" key names the directory created above.
        cacheRepository.initializeConnection(properties);
        // The manager is a singleton, so each new test case instance repeats this registration
        // under the same fixed id.
        RepositoryManager.getInstance().registerRepository("cache-repository-id",cacheRepository);
		
        createUnitTestRepo();
	}
	
	 private void createUnitTestRepo() {

	        // add an SAM repository
	        String name = "Unit Test Repository";
	        String location = UNIT_TEST_URL;
	        String username = "test";
	        String password = "PASSWORD_PLACEHOLDER";
	        
	        RepositoryManager repositoryManager = RepositoryManager.getInstance();

	        final String implementationId = "SAMRepository"; //$NON-NLS-1$

	        // set the connection parameters for the new repository
	        Map connectionParameters = new HashMap();
	        connectionParameters.put("location", location);
	        // username is a non-null literal here, so the credentials are always added.
	        if (username != null) {
	            connectionParameters.put("username", username);
	            connectionParameters.put("password", password);
	        }

	        // create the repository
	        repositoryManager.createRepository(name, implementationId, connectionParameters);
	    }
	
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

}

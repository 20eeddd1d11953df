package ncsa.gis.ui;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.units.CustomUnitConversionCache;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class for the UI plug-in.
 */
public class UIPlugin extends AbstractUIPlugin {
  public static final String PLUGIN_ID = "ncsa.gis.ui";
  
  public static final String ICONS = "icons/";
  
  public static final String KEY_SEARCH = "search.gif";
  
  public static final String KEY_CHECK_ON = "checkbox-filled.gif";

  public static final String KEY_CHECK_OFF = "checkbox-empty.gif";

  public static final String KEY_SAMPLE = "project.png";

  public static final String KEY_REPO_DISABLED = "repository-offline.gif";

  public static final String KEY_REPOSITORY = "repository.gif";
  
  public static final String KEY_DOCUMENT = "document.png";
  
  public static final String KEY_DOCUMENT_REPO = "repoDocument.png";
  
  public static final String KEY_FOLDER = "folder.gif";

  public static final String KEY_REPO_LOCKED = "repository-locked.gif";
  
  public static final String KEY_VISIBLE = "visible.gif";
  
  public static final String KEY_INVISIBLE = "invisible.gif";
  
  public static final String KEY_MAPPABLE = "mappable.png";
  
  public static final String KEY_REGION = "region.png";
  
  public static final String KEY_TEXT_DOC = "textdoc.gif";
  
  public static final String KEY_ANALYSIS = "analysis.png";
  
  public static final String KEY_FILTER_OVERLAY = "filtered_decorator.gif";
  
  public static final String KEY_UP_ARROW = "go-up.png";
  
  public static final String KEY_DOWN_ARROW = "go-down.png";
  
  public static final String KEY_GRAPH = "graph.png";
  
  /**
   * Resolved from the message bundle once, when the class is initialized.
   */
  public static final String CACHE_NAME = Messages.getString("UIPlugin.cacheName");

  //The shared instance.
	private static UIPlugin plugin;
	
  
  /**
   * Color registry for providing descriptor
   * lookups given a color asset name.
   */
  private ColorRegistry colorRegistry;

  /**
	 * The constructor.
	 */
	public UIPlugin() {
		// The shared instance is published here so that getDefault() already works inside start(),
		// where every initializer reads preferences through it.
		plugin = this;
	} // end of UIPlugin

	// (non-Javadoc)
	// @see
	// org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	public void start(BundleContext context) throws Exception {
	  // The base plug-in starts before any manager reads the preference store.
	  super.start(context);
    // All four managers read the same "managerStatePathPreference". Only the repository manager
    // also registers the cache repository.
    initializeRepositoryManager();
    initializeProjectManager();
    initializeUnitConversionCache();
    initializeDefaultSetManager();
	}

	/**
	 * Each registry key is also the icon's file name under ICONS, so a key constant and its file
	 * must match. For example, KEY_SEARCH loads "icons/search.gif".
	 */
	protected void initializeImageRegistry(ImageRegistry registry) {
    registry.put(KEY_SEARCH, getImageDescriptor(ICONS + KEY_SEARCH));
    registry.put(KEY_CHECK_OFF, getImageDescriptor(ICONS + KEY_CHECK_OFF));
    registry.put(KEY_CHECK_ON, getImageDescriptor(ICONS + KEY_CHECK_ON));
    registry.put(KEY_SAMPLE, getImageDescriptor(ICONS + KEY_SAMPLE));
    registry.put(KEY_REPO_DISABLED, getImageDescriptor(ICONS + KEY_REPO_DISABLED));
    registry.put(KEY_REPO_LOCKED, getImageDescriptor(ICONS + KEY_REPO_LOCKED));
    registry.put(KEY_REPOSITORY, getImageDescriptor(ICONS + KEY_REPOSITORY));
    registry.put(KEY_DOCUMENT, getImageDescriptor(ICONS + KEY_DOCUMENT));
    registry.put(KEY_FOLDER, getImageDescriptor(ICONS + KEY_FOLDER));
    registry.put(KEY_VISIBLE, getImageDescriptor(ICONS + KEY_VISIBLE));
    registry.put(KEY_INVISIBLE, getImageDescriptor(ICONS + KEY_INVISIBLE));
    registry.put(KEY_MAPPABLE, getImageDescriptor(ICONS + KEY_MAPPABLE));
    registry.put(KEY_REGION, getImageDescriptor(ICONS + KEY_REGION));
    registry.put(KEY_TEXT_DOC, getImageDescriptor(ICONS + KEY_TEXT_DOC));
    registry.put(KEY_ANALYSIS, getImageDescriptor(ICONS + KEY_ANALYSIS));
    registry.put(KEY_FILTER_OVERLAY, getImageDescriptor(ICONS + KEY_FILTER_OVERLAY));
    registry.put(KEY_UP_ARROW, getImageDescriptor(ICONS + KEY_UP_ARROW));
    registry.put(KEY_DOWN_ARROW, getImageDescriptor(ICONS + KEY_DOWN_ARROW));
    registry.put(KEY_DOCUMENT_REPO, getImageDescriptor(ICONS + KEY_DOCUMENT_REPO));
    registry.put(KEY_GRAPH, getImageDescriptor(ICONS + KEY_GRAPH));
  }
	
  private void initializeDefaultSetManager() {
    // Uses the same state path preference as the other managers.
    String pathToState = UIPlugin.getDefault().getPreferenceStore().getString("managerStatePathPreference");
    DefaultSetManager.getInstance().setStateLocation(pathToState);
  }
	
  /**
   * Prepares the color registry before it is
   * accessed via one of the getColorxxx() methods.
   */
  private void initializeColorRegistry()
  {
    // Set up the color registry
    Display display = Display.getDefault();
    // Bound to the default display. It is built on first request from getColorRegistry(), not in
    // start().
    colorRegistry = new ColorRegistry(display);
  }
	
  
	/**
	 * Reads in user preferences via the preference manager.
	 * Sets the path to where repository configs are stored and
	 * registers the cache repository.
	 */
	private void initializeRepositoryManager() {
    String pathToState = UIPlugin.getDefault().getPreferenceStore().getString("managerStatePathPreference");
    RepositoryManager.getInstance().setStateLocation(pathToState);

    String cacheRepositoryPath = UIPlugin.getDefault().getPreferenceStore()
        .getString("repositoryPathPreference");
    // The cache directory, with any missing parents, is created before the repository connects to
    // it.
    File cacheRepositoryDir = new File(cacheRepositoryPath);
    if (!cacheRepositoryDir.exists()) {
      cacheRepositoryDir.mkdirs();
    }

    Map<String, String> connectionParams = new HashMap<String, String>();
    // The local repository reads its directory from the "Location" key.
    connectionParams.put("Location", cacheRepositoryPath);
    
    LocalRepository cacheRepository = new LocalRepository();
    cacheRepository.setFriendlyName(CACHE_NAME);
    cacheRepository.setConnectionParameters(connectionParams);
    cacheRepository.initializeConnection(connectionParams);

    RepositoryManager.getInstance().registerRepository("cache-repository-id", cacheRepository);
	}

  private void initializeProjectManager() {
    String pathToState = UIPlugin.getDefault().getPreferenceStore().getString("managerStatePathPreference");
    ScenarioManager.getScenarioManager().setStateLocation(pathToState);
  }

  private void initializeUnitConversionCache() {
    String pathToState = UIPlugin.getDefault().getPreferenceStore().getString("managerStatePathPreference");
    CustomUnitConversionCache.getInstance().setSavePath(pathToState);
  }
  
	// (non-Javadoc)
	// @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	public void stop(BundleContext context) throws Exception {
		// Cleared before the base class stops. After this, getDefault() returns null and
		// getImage() would throw a NullPointerException.
		plugin = null;
		super.stop(context);
	} // end of stop()

  /**
	 * Retrieve an image from the plug-in's named image registry
	 * 
	 * @param id
	 *          the key name of the image
	 * @return the registered image or <code>null</code> if no such image
	 *         registered
	 */
	public static Image getImage(String id) {
		// Returns null for an unregistered id. AbstractUIPlugin fills the registry through
		// initializeImageRegistry on first access.
		return getDefault().getImageRegistry().get(id);
	} // getImage

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 * 
	 * @param path
	 *          the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is relative to this plug-in's root. For example, ICONS + KEY_GRAPH gives
		// "icons/graph.png".
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns the shared plug-in instance.
	 */
	public static UIPlugin getDefault() {
		return plugin;
	}

  /**
   * Returns the color registry for this plug-in.
   * 
   * @return the color registry
   */
  public ColorRegistry getColorRegistry()
  {
    // Lazy initialize
    if (colorRegistry == null) {
      // Created on first request rather than at start-up.
      initializeColorRegistry();
    } // end if
      
    return colorRegistry;
  } // end of getColorRegistry()
 

  
} // end of UIPlugin

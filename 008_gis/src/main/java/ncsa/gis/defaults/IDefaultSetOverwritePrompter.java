package ncsa.gis.defaults;

/**
 * Interface for UI element possibly displaying available default set conflicts
 *
 */
public interface IDefaultSetOverwritePrompter {

    /**
     * Prompt user regarding newer sets arriving over the wire
     * @param defaultSets w/ newer timestamps
     * @return the default sets to overwrite
     */
    public DefaultSet[] promptOverwrites(DefaultSet[] defaultSets);
    
}

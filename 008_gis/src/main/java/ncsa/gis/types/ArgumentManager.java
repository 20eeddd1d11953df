/*
 * Lazily created singleton that holds the program's argument array and looks values up either by
 * "key=value" prefix or by position.
 */
package ncsa.gis.types;

public class ArgumentManager {

    private static ArgumentManager instance;

    private String[] args;

    private ArgumentManager() {
    }

    public static ArgumentManager getInstance() {
        if (instance == null) {
            instance = new ArgumentManager();
        }
        return instance;
    }

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public String getArg(String key) {
        if (args == null) {
            return null;
        }
        for (String argument : args) {
            // The match ignores case, and the first matching argument wins. For example, with key
            // "mode", the argument "Mode=fast" returns "fast", because the substring starts after
            // the key length plus the equals sign.
            if (argument.toUpperCase().startsWith(key.toUpperCase() + "=")) {
                return argument.substring(key.length() + 1);
            }
        }
        return null;
    }

    public String getArg(int place) {
        if (args == null) {
            return null;
        }
        if (args.length > place) {
            return args[place];
        }
        return null;
    }

    public String getArg(String key, int place) {
        // A keyed lookup is tried first; the positional argument is used only when no key matches.
        String result = getArg(key);
        if (result == null) {
            return getArg(place);
        }
        return result;
    }

}

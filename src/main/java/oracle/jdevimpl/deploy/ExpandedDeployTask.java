package oracle.jdevimpl.deploy;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.ide.Context;
import oracle.ide.net.URLFactory;

/**
 * Holds the arguments of a deploy task as a map of name/value
 * pairs, with helpers to read them as strings, flags and URLs.
 */

public class ExpandedDeployTask extends HashMap<String,String> 
{
    Logger logger_;
    Context context_;
    /**
     * Relative paths in other arguments are resolved against this directory.
     */
    URL baseURL_; // is stored as a dir


    ExpandedDeployTask(Map<String, String> task,
                       Context context,
                       Logger logger)
    {
        super(task);
        context_ = context;
        logger_ = logger;
        setupBaseDirectory();
    }

    private void setupBaseDirectory()
    {
        String path = getString("basedir");
        if (path == null)
        {
            // Without a basedir argument, relative paths resolve against the process's working
            // directory.
            path = new File(".").getAbsolutePath();
        }

        baseURL_ = URLFactory.newDirURL(path);
    }

    static Properties convertToProperties(Map<String, String> map)
    {
        Properties props = new Properties();
        props.putAll(map);
        return props;
    }

    /**
     * Is the given argument present on the command line?
     * @param property name of command line argument
     * @return true if given argument was present
     */
    public boolean isPresent(String property)
    {
        // Only the presence of the key is checked; its value is ignored.
        return this.containsKey(property);
    }

    public boolean isAbsent(String property)
    {
        return !isPresent(property);
    }

    public String getString(String property)
    {
        return get(property);
    }


    public URL getDirectoryURL(String property)
    {
        String path = get(property);
        if (path == null) return null;

        URL url = null;
        if (isRelative(path))
        {
            // consider this relative to $BASEDIR
            url = URLFactory.newDirURL(baseURL_, path);
        }
        else
        {
            // consider this an absolute path
            url = URLFactory.newDirURL(path);
        }

        return url;

    }

    /**
     * A relative path such as "output/foo.ear" resolves under basedir. Absolute paths are used as
     * given.
     */
    public URL getFileURL(String property)
    {
        String path = get(property);
        if (path == null) return null;

        URL url = null;
        if (isRelative(path))
        {
            // consider this relative to $BASEDIR
            url = URLFactory.newURL(baseURL_, path);
        }
        else
        {
            // consider this an absolute path
            url = URLFactory.newFileURL(path);
        }

        return url;
    }

    /**
     * A path is treated as absolute when it starts with the platform separator or with any single
     * character followed by a colon, such as "c:foo". On Windows, "/tmp/x" therefore counts as
     * relative.
     */
    static boolean isRelative(String path)
    {
        if (path.startsWith(File.separator)) return false;
        if (path.matches(".:.*")) return false;  // windows drive letter

        return true;
    }

    /**
     * Only "true" or "yes", in any case, give true. "1", "on" and an absent key all give false.
     */
    public boolean getBoolean(String property)
    {
        if (isAbsent(property)) return false;

        String s = get(property);
        return (Boolean.TRUE.toString().equalsIgnoreCase(s) ||
                "yes".equalsIgnoreCase(s)
               );
    }

    Context getContext()
    {
        return context_;
    }

    public void setLogger(Logger l)
    {
        logger_ = l;
    }

    public Logger getLogger() 
    {
        return logger_;
    }

}

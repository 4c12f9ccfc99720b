/*
 * Turns the tasks of a parsed build script into concrete per-profile deploy tasks. For each script
 * task, its variables and parameters are appended to the defaults and expanded with ${...} macros.
 * The results locate workspaces on disk, then the projects that match a "project" parameter, then
 * the deployment profiles that match. Each matching profile yields an ExpandedDeployTask with its
 * fully expanded parameters, an IDE Context and a Logger. TaskIterator does this lazily, one
 * script task at a time. init must come first, and release closes every workspace that expansion
 * added to the IDE container.
 */
package oracle.jdevimpl.deploy;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.DataContainer;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.model.Workspaces;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.util.MacroExpander;
import oracle.javatools.util.Pair;
import oracle.javatools.xml.bind.ElementList;
import oracle.jdeveloper.deploy.dt.DeploymentProfiles;
import oracle.jdeveloper.deploy.dt.Profile;
import oracle.jdevimpl.deploy.boot.xml.BuildScript;
import oracle.jdevimpl.deploy.boot.xml.DefaultSection;
import oracle.jdevimpl.deploy.boot.xml.DeployTask;
import oracle.jdevimpl.deploy.boot.xml.Parameter;
import oracle.jdevimpl.deploy.boot.xml.Variable;

/**
 * Iterates over the Workspaces/Projects/Profiles described in a build script.
 */
public class DeployScriptEngine
{
  final BuildScript buildScript_;
  final Logger logger_;
  /**
   * Shared logger for tasks without a "logger" parameter; it is created on first use in
   * getLogger(Map).
   */
  Logger deployLogger_;

  MacroExpander macroExpander_ = new MacroExpander("${", "}", false, true);
  /**
   * Null until init runs; workspaces matched during expansion are added here so that release can
   * close them.
   */
  Workspaces workspaces_ = null;
  /**
   * Order matters: each value is expanded against the entries before it, and base.dir and basedir
   * are put first.
   */
  List<Pair<String, String>> defaultVariables_;
  List<Pair<String, String>> defaultParameters_;
  
  /**
   * Built-in variables that are set while a task is expanded, so parameter values can use
   * ${workspace.name}, ${project.dir}, ${profile.name}, ${deploy.dir} and ${base.dir}.
   */
  static String WORKSPACE_NAME = "workspace.name";
  static String WORKSPACE_DIR = "workspace.dir";
  static String PROJECT_NAME = "project.name";
  static String PROJECT_DIR = "project.dir";
  static String PROFILE_NAME = "profile.name";
  static String DEPLOY_DIR = "deploy.dir";
  static String BASE_DIR = "base.dir";
  
  public DeployScriptEngine(BuildScript buildScript)
  {
    buildScript_ = buildScript;
    logger_ = Logger.getLogger(DeployScriptEngine.class.getName());
  }
  
  public Logger getLogger()
  {
    return logger_;
  }
  
  public void init()
          throws ParseException
  {
    workspaces_ = Ide.getWorkspaces();
    defaultVariables_ = getDefaultVariables();
    defaultParameters_ = getDefaultParameters();
  }
  
  public void release()
  {
    // Each workspace is removed from the container and then closed; a close failure is logged as a
    // warning and the loop goes on with the next workspace.
    for (Iterator<Workspace> iter = workspaces_.getChildren(); iter.hasNext(); )
    {
      Workspace workspace = iter.next();
      try
      {
        iter.remove();
        workspace.close();
      } 
      catch (IOException e)
      {
        getLogger().log(Level.WARNING, "Error while closing Workspace: " + e.getMessage());
      }
    }
  }
  
  
  
  /**
   * Variables are expanded once, before any workspace is known, so variable values cannot use
   * workspace.name and the other built-in names. Parameters are expanded again at each level
   * (task, workspace, project, profile), so a built-in name resolves once its level has set it.
   */
  private List<ExpandedDeployTask> createExpandedDeployTasks(DeployTask task)
          throws IllegalAccessException, InstantiationException
  {
    // Defaults come first and the task's own entries after; a task entry with the same name as a
    // default replaces it, because its later put wins.
    List<Pair<String, String>> variables = join(defaultVariables_, toList(task.getVariables()));
    List<Pair<String, String>> parameters = join(defaultParameters_, toList(task.getParameters()));

    Map<String, String> taskVariables = expandVariables(variables, 
                new HashMap<String, String>());
    
    Map<String, String> taskParameters = expandParameters(parameters, 
                taskVariables);
    
    Set<Workspace> workspaces = getMatchingWorkspaces(taskParameters);
    List<ExpandedDeployTask> deployTasks = 
      new ArrayList<ExpandedDeployTask>();
    
    for (Workspace workspace : workspaces)
    {  
      workspaces_.add(workspace);
      // workspace.name is the last path element of the workspace URL, and workspace.dir is the
      // path of its parent directory.
      taskVariables.put(WORKSPACE_NAME, URLFileSystem.getName(workspace.getURL()));
      URL workspaceDir = URLFileSystem.getParent(workspace.getURL());
      taskVariables.put(WORKSPACE_DIR, workspaceDir.getPath());
      
      Map<String, String> workspaceParameters = expandParameters(parameters, 
                  taskVariables);
      
      // A "project" parameter makes profiles come from the matching projects; without it they come
      // from the workspace itself.
      String projectNames = workspaceParameters.get("project");
      
      if (projectNames != null)
      {
        Set<Project> projects = getMatchingProjects(workspace, projectNames);
        
        for (Project project : projects)
        {  
          taskVariables.put(PROJECT_NAME, URLFileSystem.getName(project.getURL()));
          URL projectDir = URLFileSystem.getParent(project.getURL());
          taskVariables.put(PROJECT_DIR, projectDir.getPath());
          
          Map<String, String> projectParameters = expandParameters(parameters, 
                      taskVariables);
          
          Set<Profile> profiles = getMatchingProfiles(project, 
                  projectParameters.get("profile"));
          
          for (Profile profile : profiles)
          {  
            taskVariables.put(PROFILE_NAME, profile.getName());
            // deploy.dir is the "deploy" directory under the project's directory.
            taskVariables.put(DEPLOY_DIR, 
                              URLFactory.newDirURL(projectDir, "deploy").getPath());
            
            Map<String, String> profileParameters = 
              expandParameters(parameters, taskVariables);
            
            Logger logger = getLogger(profileParameters);
            // The context carries the workspace, the project and the profile as its element.
            Context context = Context.newIdeContext(profile);
            context.setWorkspace(workspace);
            context.setProject(project);
            context.setElement(profile);
            deployTasks.add(
              new ExpandedDeployTask(profileParameters, context, logger));
            
            // Removing the profile-level names keeps them from leaking into the next profile or
            // into the expansion at an outer level.
            taskVariables.remove(PROFILE_NAME);
            taskVariables.remove(DEPLOY_DIR);
          }

          taskVariables.remove(PROJECT_NAME);
          taskVariables.remove(PROJECT_DIR);
        }
      } 
      else
      {
        // Profiles at workspace level get a context with no project set, and their deploy.dir sits
        // under the workspace directory.
        Set<Profile> profiles = getMatchingProfiles(workspace, 
                workspaceParameters.get("profile"));
        
        for (Profile profile : profiles)
        {  
          taskVariables.put(PROFILE_NAME, profile.getName());
          taskVariables.put(DEPLOY_DIR, 
                            URLFactory.newDirURL(workspaceDir, "deploy").getPath());
          
          Map<String, String> profileParameters = expandParameters(parameters, 
                      taskVariables);
          
          Logger logger = getLogger(profileParameters);
          Context context = Context.newIdeContext(profile);
          context.setWorkspace(workspace);
          context.setElement(profile);
          deployTasks.add(
            new ExpandedDeployTask(profileParameters, context, logger));
          
          taskVariables.remove(PROFILE_NAME);
          taskVariables.remove(DEPLOY_DIR);
        }
      }

      taskVariables.remove(WORKSPACE_NAME);
      taskVariables.remove(WORKSPACE_DIR);
    }
    
    return deployTasks;
  }
  
  /**
   * Adds base.dir at the front unless the script already defines it. Its value is the script's
   * base directory or, failing that, the absolute path of ".", such as "/work/.".
   */
  private List<Pair<String, String>> getDefaultVariables()
  {
    DefaultSection ds = buildScript_.getDefaultSection();
    List<Pair<String, String>> list = 
      ds == null ? toList(null) : toList(ds.getVariables());
    
    for (Pair<String, String> pair : list)
    {
      if (DeployScriptEngine.BASE_DIR.equals(pair.first))
        return list; // already exists
    }
    
    String baseDir = buildScript_.getBaseDirectory();
    
    if (baseDir == null)
      baseDir = new File(".").getAbsolutePath();

    list.add(0, new Pair(DeployScriptEngine.BASE_DIR, baseDir));
    return list;
  }
  
  private List<Pair<String, String>> getDefaultParameters()
  {
    DefaultSection ds = buildScript_.getDefaultSection();
    List<Pair<String, String>> list = 
      ds == null ? toList(null) : toList(ds.getParameters());
    
    for (Pair<String, String> pair : list)
    {
      if ("basedir".equals(pair.first))
        return list; // already exists
    }
    
    // basedir defaults to the literal "${base.dir}", so it resolves to the base.dir variable when
    // parameters are expanded.
    list.add(0, 
      new Pair("basedir","${base.dir}"));
    
    return list;
  }

  /**
   * Returns a new mutable list, which callers may add to. Entries that are not Variable are cast
   * to Parameter.
   */
  private List<Pair<String, String>> toList(ElementList list)
  {
    ArrayList<Pair<String, String>> ret = new ArrayList<Pair<String, String>>();
    
    if (list == null)
      return ret;
    
    for (Object o : list)
    {
      if (o instanceof Variable)
      {
        Variable v = (Variable)o;
        ret.add(new Pair(v.getName(), v.getValue()));
      } 
      else
      {
        Parameter p = (Parameter)o;
        ret.add(new Pair(p.getName(), p.getValue()));
      }
    }
    
    return ret;
  }
  
  /**
   * Each call builds a new iterator that reads the script's tasks again from the start.
   */
  public Iterator<ExpandedDeployTask> getDeployTasks()
      throws ParseException
  {
    return new TaskIterator();
  }
  
  private List<Pair<String, String>> join(List<Pair<String, String>> first, 
    List<Pair<String, String>> second)
  {
    ArrayList<Pair<String, String>> list = 
      new ArrayList<Pair<String, String>>();
    list.addAll(first);
    list.addAll(second);
    return list;
  }
  
  /**
   * Each value is expanded against the map built so far, so a variable can refer to earlier ones
   * only. For example, base.dir=/b followed by out=${base.dir}/out gives out=/b/out.
   */
  private Map<String, String> expandVariables(List<Pair<String, String>> variables,
          Map<String, String> defaultVariables)
  {
    Map<String, String> newMap = new HashMap<String, String>(defaultVariables);
    for (Pair<String, String> p : variables)
    {
      newMap.put(p.first, expand_(p.second, newMap));
    }
    return newMap;
  }

  
  /**
   * Parameters are expanded against variables only, never against each other; null values are kept
   * as null.
   */
  private Map<String, String> expandParameters(List<Pair<String, String>> parameters, 
          Map<String, String> variables)
  {
    Map<String, String> newMap = new HashMap<String, String>();
    for (Pair<String, String> p : parameters)
    {
      String value = p.second;
      
      if (value != null)
      {
        value = expand_(p.second, variables);
      }
      
      newMap.put(p.first, value);
    }
    return newMap;
  }
  
  private String expand_(String macro, Map<String, String> map)
  {
    return macroExpander_.expand(macro, map);
  }
  
  /**
   * "workspace" is a comma-separated list, and relative entries are resolved against basedir. For
   * example, "a.jws,sub/b.jws" with basedir /src gives /src/a.jws and /src/sub/b.jws. The Set
   * merges entries that resolve to the same workspace.
   */
  private Set<Workspace> getMatchingWorkspaces(Map<String, String> parameters)
  {
    String basePath = parameters.get("basedir");
    String workspacePath = parameters.get("workspace");
    Set<Workspace> set = new HashSet<Workspace>();
    String[] workspacePaths = workspacePath.split(",");
    for (String wsPath : workspacePaths)
    {
      try
      {
        getMatchingWorkspaces_(set, wsPath, basePath);
      } 
      catch (IllegalAccessException e)
      {
        getLogger().log(Level.SEVERE, "Cannot open workspace " + wsPath + ":" + e.getMessage());
      }
      catch (InstantiationException e)
      {
        getLogger().log(Level.SEVERE, "Cannot open workspace " + wsPath + ":" + e.getMessage());
      }
    }
    // When nothing matches, an empty set is returned and the script task expands to no deploy
    // tasks.
    if (set.size() == 0)
      getLogger().log(Level.WARNING, "No workspaces matched criteria " + Arrays.toString(workspacePaths));
    return set;
  }
  
  private void getMatchingWorkspaces_(Set<Workspace> set, String wsPath, String basePath)
          throws IllegalAccessException, InstantiationException
  {
    URL url;
    if (isRelative(wsPath))
    {
      URL baseURL = URLFactory.newDirURL(basePath);
      url = URLFactory.newURL(baseURL, wsPath);
    }
    else
    {
      url = URLFactory.newFileURL(wsPath);
    }
    
    // Paths that do not exist are skipped without a message; only the empty-result warning above
    // reports them.
    if (URLFileSystem.exists(url))
    {  
      set.add(NodeFactory
        .findOrCreateOrFail(Workspace.class, url));
    }
  }
  
  private boolean isRelative(String path)
  {
    return ExpandedDeployTask.isRelative(path);
  }
  
  private Set<Project> getMatchingProjects(Workspace workspace, String commaSepNames)
  {
    Set<Project> set = new HashSet<Project>();
    for (String name : commaSepNames.split(","))
    {
      getMatchingProjects_(set, workspace, name);
    }
    if (set.size() == 0)
      getLogger().log(Level.WARNING, "No projects matching " + commaSepNames + 
              " in workspace " + workspace.getURL());
    return set;
  }
  
  private void getMatchingProjects_(Set<Project> set, Workspace workspace, String projectName)
  {
    for (Iterator<Project> iter = workspace.getChildren(); iter.hasNext(); )
    {
      Project p = iter.next();
      // The pattern is compared with the file name of each project URL, for example "Model.jpr"
      // against "Model*".
      String name = URLFileSystem.getName(p.getURL());
      if (matches(name, projectName))
        set.add(p);
    }
  }
  
  /**
   * Only * is turned into .*; other characters keep their regex meaning, and String.matches
   * requires the whole name to match, so "Model*" becomes "Model.*" and matches "Model.jpr".
   */
  private boolean matches(String name, String wildcard)
  {
    String regex = wildcard.replaceAll("\\*", ".*");
    return name.matches(regex);
  }
  
  /**
   * The container may be a workspace or a project; the comma-separated patterns are matched
   * against the profile names stored in it.
   */
  private Set<Profile> getMatchingProfiles(DataContainer container, String match)
  {
    Set<Profile> set = new HashSet<Profile>();
    String[] profiles = match.split(",");
    for (String name : profiles)
    {
      getMatchingProfiles_(set, container, name);
    }
    if (set.size() == 0)
      getLogger().log(Level.WARNING, "No profiles matching " + match + " in " + container.getURL());
    return set;
  }
  
  private void getMatchingProfiles_(Set<Profile> set, DataContainer container, String match)
  {
    DeploymentProfiles profiles = DeploymentProfiles.getInstance(container);
    for (String profileName : profiles.getProfileNames())
    {
      if (matches(profileName, match))
        set.add(profiles.getProfileByName(profileName));
    }
  }
  
  /**
   * A "logger" parameter picks a named java.util.logging logger. Otherwise the shared deploy
   * logger is used; it is created once under double-checked locking and writes only through
   * DeployConsoleHandler, because parent handlers are turned off.
   */
  private Logger getLogger(Map<String, String> parameters)
  {
    String loggerName = parameters.get("logger");
    Logger logger;
    
    if (loggerName != null)
      logger = Logger.getLogger(loggerName);
    else
    {  
      if (deployLogger_ == null)
      {
        synchronized (this)
        {
          if (deployLogger_ == null)
          {
            deployLogger_ = Logger.getLogger("oracle.jdeveloper.deploy");
            deployLogger_.setUseParentHandlers(false);
            deployLogger_.addHandler(new DeployConsoleHandler());
          }
        }
      }

      logger = deployLogger_;
    }
    
    return logger;
  }
  
  /**
   * Holds a copy of the script's tasks and the current batch of expanded tasks; when the batch
   * runs out, hasNext expands the next script task.
   */
  class TaskIterator
          implements Iterator<ExpandedDeployTask>
  {
    ArrayList<DeployTask> tasks_ = new ArrayList<DeployTask>();
    int deployTaskIndex_ = 0;
    List<ExpandedDeployTask> expandedTasks_ = new ArrayList<ExpandedDeployTask>();
    int expandedDeployTaskIndex_ = 0;
    
    TaskIterator()
    {
      loadDeployTasks();
    }
    
    private void loadDeployTasks()
    {
      for (Iterator<DeployTask> iter = buildScript_.getDeployTasks().iterator(); iter.hasNext(); )
      {  
        tasks_.add(iter.next());
      }
    }
    
    @Override
    public boolean hasNext()
    {
      if (expandedDeployTaskIndex_ < expandedTasks_.size())
      {
        return true;
      }
      
      if (deployTaskIndex_ == tasks_.size()) return false;
      
      /*
       * There's a chance that an expanded task list is 
       * zero length, e.g., it needs to match the type of the
       * profile. So we need to do while{}
       */
      while (deployTaskIndex_ < tasks_.size())
      {
        try
        {
          // Checked reflection failures are wrapped in the unchecked TaskCreationException,
          // because Iterator.hasNext cannot declare checked exceptions.
          expandedTasks_ = createExpandedDeployTasks(tasks_.get(deployTaskIndex_));
        } 
        catch (IllegalAccessException e)
        {
          throw new TaskCreationException(e);
        }
        catch (InstantiationException e)
        {
          throw new TaskCreationException(e);
        }
        // The index moves past the task before the size check, so a task that expands to nothing
        // is skipped and the loop tries the next one.
        deployTaskIndex_++;
        
        if (expandedTasks_.size() > 0)
        {
          expandedDeployTaskIndex_ = 0;
          return true;
        }
      }
      
      return false;
    }
    
    @Override
    public ExpandedDeployTask next()
    {
      // Relies on a prior hasNext call returning true; once a batch is used up, calling next alone
      // throws IndexOutOfBoundsException.
      return expandedTasks_.get(expandedDeployTaskIndex_++);
    }
    
    @Override
    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }
  
  public static class ParseException
     extends Exception
  {
    public ParseException(String message)
    {
      super(message);
    }
  }
  
  /**
   * The reflection exception is kept as the cause, which DeployRunner reads with getCause.
   */
  public static class TaskCreationException 
    extends RuntimeException
  {
    public TaskCreationException(Exception e)
    {
      super(e);
    }
  }
  
  /**
   * Writes log records to whatever System.err is at the time of each publish.
   */
  public static class DeployConsoleHandler extends StreamHandler
  {
    private PrintStream outStream;
    
    DeployConsoleHandler()
    {
      outStream = System.err;
      setOutputStream(outStream);
    }
        
    @Override
    public synchronized void publish(LogRecord record)
    {
      // The handler's level and filter checks are applied before any formatting.
      if (!isLoggable(record))
        return;
      String msg;
      try
      {
        // If formatting fails, the error goes to the ErrorManager and the record is dropped, so
        // nothing is thrown back into the deployment.
        msg = getFormatter().format(record);
      } catch (Exception ex)
      {
        // We don't want to throw an exception here, but we
        // report the exception to any registered ErrorManager.
        reportError(null, ex, ErrorManager.FORMAT_FAILURE);
        return;
      }

      try
      {
        // We ensure that a new System.err still works with DeployConsoleHandler
        if (outStream != System.err)
        {
          outStream = System.err;
          outStream.write(getFormatter().getHead(this).getBytes());
        }
        outStream.write(msg.getBytes());
        // The stream is flushed after every record, so messages appear at once.
        outStream.flush();
      } catch (Exception ex)
      {
        // We don't want to throw an exception here, but we
        // report the exception to any registered ErrorManager.
        reportError(null, ex, ErrorManager.WRITE_FAILURE);
      }
    }    
  }
}

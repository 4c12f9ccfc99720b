/*
 * Runs one deploy request: deploy() reads the task's context, profile, output file and timeout,
 * puts a copy of the profile into the context, then posts Deployment.deploy to the Swing event
 * thread and waits on the context monitor until that handler calls notifyAll or the timeout
 * passes. Around the wait it points System.out and System.err at files named by the task and
 * registers deployer listeners that redirect the archive output, capture the DeployShell and
 * record the deploying thread for DeployThreadMonitor. The exit status is a bit set, 0x1 for
 * unexpected throwables and 0x4 for deployment failures. The finally block restores the streams,
 * closes the workspaces and nodes left open, and reports the outcome to the status log.
 */
package oracle.jdevimpl.deploy;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.CloseNodeCommand;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;
import oracle.ide.model.Workspaces;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.deploy.DefaultDeployerListener;
import oracle.jdeveloper.deploy.DeployEvent;
import oracle.jdeveloper.deploy.DeployShell;
import oracle.jdeveloper.deploy.DeployUtil;
import oracle.jdeveloper.deploy.DeploymentManager;
import oracle.jdeveloper.deploy.ListenerCondition;
import oracle.jdeveloper.deploy.VetoableDeployException;
import oracle.jdeveloper.deploy.dt.Deployment;
import oracle.jdeveloper.deploy.dt.DeploymentOptions;
import oracle.jdeveloper.deploy.dt.Profile;
import oracle.jdeveloper.deploy.jar.ArchiveProfile;
import oracle.jdevimpl.deploy.res.RtRunnerArb;

/**
 * Carries out a single deploy request.
 */

public class DeployTaskRunner {

    /**
     * In milliseconds: the monitor subtracts it from the timeout before interrupting the deploying
     * thread, then waits this long again before stopping it.
     */
    static final long   GRACE_PERIOD    = 2000;
    private final ExpandedDeployTask task_;
    Workspace           workspace_      = null;
    Project             project_        = null;
    Context             context_        = null;
    Profile             profile_        = null;
    Profile             deployProfile_  = null;
    DeploymentOptions   options_        = null;
    URL                 outputURL_      = null;

    int                 exitstatus_     = 1;        // failure by default
    /**
     * Set only by ShellGrabber.cancelled, so it stays null unless the deployment was cancelled.
     */
    DeployShell         shell_          = null;
    Throwable           error_          = null;
    DeployRunner.StatusLog             log_            = null;
    /**
     * The original System.out, non-null only while redirection is active; resetStdoutStderr
     * restores it and sets it back to null, so a second reset does nothing.
     */
    PrintStream         stdout_         = null;
    PrintStream         stderr_         = null;

    /**
     * Milliseconds; 0 means no monitor thread is started and context_.wait(0) waits until the
     * handler notifies.
     */
    long                timeout_        = 0;

    /**
     * Volatile because DeployThreadGrabber writes it on the deploying thread while
     * DeployThreadMonitor polls it from its own thread.
     */
    volatile Thread deploymentThread_ = null;


    public DeployTaskRunner(ExpandedDeployTask task)
    {
        super();
        task_ = task;
    }

    /**
     * Runs the deployment described by the task.
     * @param log status log the progress and result are written to
     * @return  0 indicates success, > 0 indicates failure
     */

    public int deploy(DeployRunner.StatusLog log) 
    {
        try {
          log_ = log;
          context_ = task_.getContext();
          // Read before anything else is set up, so an invalid outputfile leaves workspace_ null
          // and the finally block skips closeWorkspace(workspace_).
          outputURL_ = getOutputURL();
          workspace_ = context_.getWorkspace();
          profile_ = (Profile) context_.getElement();
          project_ = context_.getProject();
          timeout_ = getDeployTaskTimeout();

          Ide.setActiveWorkspace(workspace_);

          log.startSection("target", null);
          log.element("profile", null, profile_.getName());
          log.element("workspace", null, workspace_.getURL().getPath());
          if (project_ != null)
          {
              log.element("project", null, project_.getShortLabel());
          }

          if (project_ != null) 
          { 
            Ide.setActiveProject(project_); 
          }

          // The copy, not profile_, is what gets installed in the context, while
          // ChangeOutputLocation still reads the jar URL of the original profile_ as its match
          // key.
          deployProfile_ = (Profile)profile_.copyTo(null);
          // With no project, the profile copy is attached to the workspace and the workspace
          // becomes the context node.
          if (context_.getProject() == null) 
          {
              DeployUtil.setProfile(context_,deployProfile_,workspace_);
              context_.setNode(workspace_);
          } 
          else 
          {
              DeployUtil.setProfile(context_,deployProfile_,project_);
              context_.setNode(project_);
          }

          context_.setElement(deployProfile_);


          options_ = getDeploymentOptions();
          DeployUtil.setDeploymentOptions(context_,options_);

          // Cleared only after setup has succeeded; from here on each failure ORs in its own bit.
          exitstatus_ = 0;

          synchronized(context_)
          {
            Runnable handler = new Runnable() 
            {
            public void run() {
              synchronized(context_) {
              try {
                // Runs on the Swing event thread through invokeLater. notifyAll wakes deploy()
                // whatever the outcome.
                if (!Deployment.deploy(context_, "ArchiveProfile.deployToJarFile"))
                {

                  log(Level.SEVERE, RtRunnerArb.getString(RtRunnerArb.RUNNER_CANNOT_DEPLOY));
                  // Deployment.deploy returned false, which counts as a deployment failure (0x4)
                  // rather than an unexpected error.
                  exitstatus_ |= 0x4;
                }
                context_.notifyAll();
              }
              catch (Throwable e) 
              {

                // Any throwable from the deployment itself marks bit 0x1.
                exitstatus_ |= 0x1;
                e.printStackTrace();
                context_.notifyAll();
              }
              }
            }
            };

            // The streams and listeners are set up before the handler is posted, so all of the
            // deployment's output and events are caught.
            redirectStdoutStderr();
            addDeploymentListeners();
            SwingUtilities.invokeLater(handler);

            DeployThreadMonitor deployKiller = null;
            if (timeout_ > 0)
            {
                // a monitor thread interrupts the deployment after the timeout
                deployKiller = new DeployThreadMonitor(timeout_);
                deployKiller.start();
            }

            // wait releases the context lock and returns on notifyAll or once timeout_ ms have
            // passed.
            context_.wait(timeout_);
            // The listeners are removed straight after the wait, so they stop reacting to
            // deployment events once this run is done.
            removeDeploymentListeners();
            if (deployKiller != null)
            {
                // No matter what path we check the deployKiller source to see if deployment timedout and
                // then stop the thread to keep it from running too long.
                boolean timedOut = deployKiller.isTimedOut();
                deployKiller.interrupt();
                if (timedOut)
                {
                    // deployment timed out so throw an exception instead of completing the run.
                    String msg = RtRunnerArb.format(RtRunnerArb.RUNNER_DEPLOYMENT_EXCEEDED_TIMEOUT,
                        NumberFormat.getInstance().format(timeout_/1000.0));
                    // Caught by the Throwable handler below, so a timeout is reported with bit
                    // 0x1.
                    throw new TimeoutException(msg);
                }
            }

            // Also done in the finally block; the second call does nothing because the saved
            // streams are nulled here.
            resetStdoutStderr();
          }
        }
        catch (InvalidArgumentException e)
        {
            log(Level.SEVERE, e.getMessage());
            setException(e);
            exitstatus_ |= 0x4;
        }
        catch (Throwable e)
        {
            log(Level.SEVERE, e.getMessage());
            setException(e);
            exitstatus_ |= 0x1;
        }
        finally 
        {
            resetStdoutStderr();

            // close any nodes that got opened in the deploy action
            Iterator iclean = NodeFactory.getOpenNodes();
            while (iclean.hasNext())
            {
              Node node = (Node)iclean.next();
              if (node.isDirty())
              {
                // XXXX Use of markDirty() isn't considered a best practice and should be avoided.
                node.markDirty(false);  // clear flag just in case
              }
            }

            // close any workspace nodes that got opened by our deploy action
            if (workspace_ != null)
            {
                closeWorkspace(workspace_);
            }

            // This should not have happened, but sometimes an exception thrown
            // during deployment causes the workspace to not get closed

            Workspaces workspaces = Ide.getWorkspaces();
  
            // Every workspace still registered with the IDE is closed, not only workspace_.
            iclean = workspaces.getChildren();
            while (iclean.hasNext())
            {
                Workspace w = (Workspace)iclean.next();
                closeWorkspace(w);
            }
  
            // Every node still open is closed without confirmation, in a fresh IDE context.
            iclean = NodeFactory.getOpenNodes();
            while (iclean.hasNext())
            {
              Node node = (Node)iclean.next();
              if (node.isDirty())
              {
                node.markDirty(false);  // clear flag just in case
              }
              CloseNodeCommand cmd = new CloseNodeCommand();
              cmd.setContext(Context.newIdeContext());
              cmd.setNeedConfirm(false);
              cmd.close(node,false,true);
            }

            log_.endSection("target");
            if (shell_ != null)
            {
               // An exception recorded on the captured shell marks a deployment failure, even if
               // the handler itself finished normally.
               exitstatus_ |= (shell_.getDeployException() != null)?0x4:0;
            }

            // error_ takes priority over the shell's exception: a timeout with a shell exception
            // gives status 1 | 4 = 5, and only the timeout is logged.
            if (exitstatus_ != 0)
            {
                if (error_ != null)
                {
                    log.exception(error_);
                }
                else if ((exitstatus_ & 0x4) > 0 && shell_ != null)
                {
                    log_.exception(shell_.getDeployException());
                }
            }

            // SUCCESS only when no bit is set; otherwise FAILURE is reported together with the bit
            // set.
            log_.status((exitstatus_ == 0)?DeployRunner.StatusLog.SUCCESS:DeployRunner.StatusLog.FAILURE, 
                        exitstatus_);
              
        }

        return exitstatus_;
    }

    private void closeWorkspace(Workspace w)
    {
        // closing a workspace as a node doesn't close it from the
        // workspaces collection, so Ide.getWorkspaces().getChildren()
        // returns workspaces that are not usable; remove it from there as well.
        CloseNodeCommand cmd = new CloseNodeCommand();
        cmd.setNeedConfirm(false);
        cmd.setContext(new Context(w,null));
        cmd.close(w,false,true);

       Workspaces workspaces = Ide.getWorkspaces();
        // Observers are notified only when the workspace was actually in the collection, using a
        // CHILD_REMOVED message that lists it.
        if(workspaces.remove(w)){
              UpdateMessage message = 
                new UpdateMessage(
                    UpdateMessage.CHILD_REMOVED, null); 
              message.getRemoveObjects().add(w); 
              message.setContext(Context.newIdeContext()); 
              workspaces.notifyObservers(
                    workspaces , message);
        }
    }


    /**
     * Stores the throwable that the finally block in deploy() logs in preference to the shell's
     * exception.
     */
    public void setException(Throwable t) {
        error_ = t;
    }

    /**
     * Goes to the task's logger, not to the status log that deploy() writes its sections to.
     */
    private void log(Level level, String msg) {
        task_.getLogger().log(level, msg);
    }

    // <!--basedir=c:/deploytest/profilelocationstest,
    //  workspace=myprofileslib.jws,project=Profiles,profile=StandaloneWL,outputfile=c:/deploytest/profilelocationstest/output/weblogic-server/foo.ear,
    //  stdout=/tmp/log/stdout-myprofileslib-profiles-foo,stderr=/tmp/log/stderr-myprofileslib-profiles-foo-->

    DeploymentOptions getDeploymentOptions()
    {
        // Each option depends only on whether its argument is present, not on its value: a task
        // with just "clean" compiles, follows dependencies, includes data sources, does not force
        // a jar rewrite, and cleans first.
        DeploymentOptions options = new DeploymentOptions();
        options.setCompileBeforeDeploy(!task_.isPresent("nocompile"));
        options.setFollowDependencies(!task_.isPresent("nodependents"));
        options.setIncludeDataSources(!task_.isPresent("nodatasources"));
        options.setForceJarRewrite(task_.isPresent("forcerewrite"));
        options.setCleanBeforeCompile(task_.isPresent("clean"));
        
        return options;
    }

    /**
     * Returns null when no outputfile is given, in which case ChangeOutputLocation is never
     * registered; an IllegalArgumentException from getFileURL becomes InvalidArgumentException so
     * deploy() reports it with bit 0x4.
     */
    protected URL getOutputURL() throws InvalidArgumentException
    {
        URL url = null;
        try 
        {
            url = task_.getFileURL("outputfile");
        }
        catch (IllegalArgumentException e)
        {
            throw new InvalidArgumentException(e.getMessage());
        }

        return url;
    }

    /**
     * Creates parent directories and opens each file in append mode; the old stream is saved only
     * after the file has opened, so a FileNotFoundException leaves that stream unchanged and its
     * saved field null.
     */
    private void redirectStdoutStderr()
    {
        URL stdoutUrl = task_.getFileURL("stdout");
        URL stderrUrl = task_.getFileURL("stderr");
    

        if (stdoutUrl != null)
        {
            URLFileSystem.mkdirs(URLFileSystem.getParent(stdoutUrl));
            try
            {
                PrintStream ps = new PrintStream(new FileOutputStream(URLFileSystem.getPlatformPathName(stdoutUrl), true));
                stdout_ = System.out;
                System.setOut(ps);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        if (stderrUrl != null)
        {
            URLFileSystem.mkdirs(URLFileSystem.getParent(stderrUrl));
            try
            {
                PrintStream ps = new PrintStream(new FileOutputStream(URLFileSystem.getPlatformPathName(stderrUrl), true));
                stderr_ = System.err;
                System.setErr(ps);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flushes and closes the redirected file stream, then restores the saved stream even if
     * closing fails.
     */
    private void resetStdoutStderr()
    {
        if (stdout_ != null)
        {
            try
            {
                System.out.flush();
                System.out.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                System.setOut(stdout_);
                stdout_ = null;
            }
        }


        if (stderr_ != null)
        {
            try
            {
                System.err.flush();
                System.err.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                System.setErr(stderr_);
                stderr_ = null;
            }
        }
    }
    // Listeners registered around a single deployment and removed again
    // once it has finished.
    private ChangeOutputLocation outputChanger = null;
    private ShellGrabber shellGrabber = null;
    private DeployThreadGrabber threadGrabber = null;

    /**
     * Each listener is its own ListenerCondition; the output changer is added only when an
     * outputfile was given and the profile is an ArchiveProfile.
     */
    private void addDeploymentListeners()
    {
        
        if ((outputURL_ != null) && profile_ instanceof ArchiveProfile)
        {
            outputChanger = new ChangeOutputLocation();

            DeploymentManager.addDeployerListener(outputChanger, outputChanger, 0.5);
        }

        shellGrabber = new ShellGrabber();
        DeploymentManager.addDeployerListener(shellGrabber, shellGrabber, 0.5);

        threadGrabber = new DeployThreadGrabber();
        DeploymentManager.addDeployerListener(threadGrabber, threadGrabber, 0.5);
    }

    /**
     * Each removed listener is nulled, so a repeated call removes nothing.
     */
    private void removeDeploymentListeners()
    {
        if (outputChanger != null)
        {
            DeploymentManager.removeDeployerListener(outputChanger);
            outputChanger = null;
        }
        if (shellGrabber != null)
        {
            DeploymentManager.removeDeployerListener(shellGrabber);
            shellGrabber = null;
        }
        if (threadGrabber != null)
        {
            DeploymentManager.removeDeployerListener(threadGrabber);
            threadGrabber = null;
        }

    }

    /**
     * The timeout argument is in seconds: "90" gives 90000 ms, while a missing, blank or
     * non-numeric value gives 0, meaning no limit.
     */
    private long getDeployTaskTimeout()
    {
        String timeoutParm = task_.getString("timeout");
        if (timeoutParm != null && timeoutParm.trim().length() > 0)
        {
            try 
            {
                return 1000L * Long.parseLong(timeoutParm);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                return 0L;
            }
        }
        return 0L;
    }






    /**
     * Redirects the archive output of matching profiles to the outputfile given in the task.
     */
    private class ChangeOutputLocation extends DefaultDeployerListener implements ListenerCondition
    {
        final URL urlToChange_;

        ChangeOutputLocation()
        {
            super();

            // Taken from the original profile_, not the copy deployed, so it still holds the
            // archive location stored in the profile.
            urlToChange_ = ((ArchiveProfile)profile_).getJarURL();
        }

        /**
         * Fires for an archive profile whose jar URL equals the original one, or for any archive
         * profile when the original had no jar URL.
         */
        public boolean shouldFire(DeployEvent de)
        {
            Profile profile = DeployUtil.getProfile(de.getShell());
            if (profile instanceof ArchiveProfile)
            {
                URL jarURL = ((ArchiveProfile)profile).getJarURL();
                if (urlToChange_ == null || jarURL.equals(urlToChange_))
                {
                    return true;
                }
            }
            return false;
        }

        public void willDeploy(DeployEvent de)
            throws VetoableDeployException
        {
            ArchiveProfile profile = (ArchiveProfile)DeployUtil.getProfile(de.getShell());

            URL url = outputURL_;

            // if the new URL doesn't have an extension, then pull one from the existing url
            if (!ModelUtil.hasLength(URLFileSystem.getSuffix(outputURL_)))
            {
                url = URLFactory.newFileURL(URLFileSystem.getPathNoExt(outputURL_) + URLFileSystem.getSuffix(urlToChange_));
            }
            profile.setJarURL(url);

            // log the output file that is actually used
            log_.element("output-file", null, url.getPath());
        }

    }

    /**
     * Marks an unusable task argument, which deploy() reports with bit 0x4 instead of 0x1.
     */
    private class InvalidArgumentException extends Exception
    {
        InvalidArgumentException () { super(); }
        InvalidArgumentException (String s) { super(s); }
    }

    /**
     * Gets the deployment shell out of the deployment process,
     * so that the errors and status of the deployment can be read out
     * (and in most cases read out within the callback).
     */

    class ShellGrabber extends DefaultDeployerListener implements ListenerCondition
    {

        public boolean shouldFire(DeployEvent de)
        {
            return true;
        }

        /**
         * Keeps the first shell only; the shell is captured only on cancellation.
         */
        public void cancelled(DeployEvent de)
        {
            if (shell_ == null)
            {
                shell_ = de.getShell();
            }
        }

        public DeployShell getShell()
        {
            return shell_;
        }

    }

    /**
     * Interrupts, and if need be stops, the thread that is doing the deployment
     * once the timeout has passed.
     */

    class DeployThreadMonitor extends Thread
    {
        /**
         * Same value as the outer timeout_, passed in through the constructor.
         */
        final long timeout_;
        /**
         * Volatile because deploy() reads it from another thread once its wait returns.
         */
        volatile boolean timedOut_ = false;

        DeployThreadMonitor(long timeout)
        {
            timeout_ = timeout;
        }
        /**
         * Polls once a second until the deploying thread is known, then sleeps for the timeout
         * minus the grace period minus the time already spent, and no less than 0. For example,
         * 60000 - 2000 - 3000 = 55000 ms.
         */
        public void run()
        {
            long begin = System.currentTimeMillis();

            long remain = timeout_ - GRACE_PERIOD;
            while (!isInterrupted() && deploymentThread_ == null)
            {
                try {
                   Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }

            // The elapsed time includes the one-second polls before the deploying thread was
            // known.
            remain -= Math.max((System.currentTimeMillis() - begin), 0);

            try {
                // An interrupt from deploy() means the deployment is over and no action is needed.
                if (isInterrupted()) return;
                Thread.sleep(Math.max(remain, 0));

                if (!isInterrupted() && deploymentThread_.isAlive())
                {
                    // the deployment is still running -- try to stop the thread that is
                    // in charge of it
                    deploymentThread_.interrupt();

                    Thread.sleep(GRACE_PERIOD);

                    if (!isInterrupted() && deploymentThread_.isAlive())
                    {
                        // Still hasn't failed so just kill it.
                        deploymentThread_.stop();
                        // Set only after a forced stop, so a thread that gives up after the first
                        // interrupt is not reported as timed out.
                        timedOut_ = true;
                    }
                }
            }
            catch (InterruptedException e)
            {
                return;
            }
        }

        boolean isTimedOut() { return timedOut_; }
    }

    class DeployThreadGrabber extends DefaultDeployerListener implements ListenerCondition
    {

        /**
         * Returns false once a thread is recorded, so later prepare events do not overwrite the
         * first deploying thread.
         */
        public boolean shouldFire(DeployEvent de)
        {
            return (deploymentThread_ == null);
        }

        public void willPrepare(DeployEvent de) throws VetoableDeployException
        {
            deploymentThread_ = Thread.currentThread();
        }
    }

}

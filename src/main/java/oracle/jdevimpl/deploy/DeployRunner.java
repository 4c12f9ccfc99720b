/*
 * Runs a command-line deployment from the starter's build script. It asks DeployScriptEngine for
 * expanded deploy tasks one at a time and hands each one to a DeployTaskRunner. StatusLog can
 * write an XML status file that frames the run with an outer "ojdeploy-log" section, one
 * "deploy-task" section per task and a closing "summary". The exit codes of all tasks are OR-ed
 * into a single status. The outer finally block always writes the summary, closes the log and
 * releases the engine's workspaces before starter_.exit is called.
 */
package oracle.jdevimpl.deploy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import oracle.ide.IdeRunner;
import oracle.ide.IdeStarter;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.jdevimpl.deploy.boot.DeployStarter;

public class DeployRunner extends IdeRunner
{
  DeployStarter starter_;
  
  public void runCommand(IdeStarter starter)
  {    
    // The starter must be a DeployStarter, since the build script, the arguments and the error and
    // exit calls all come from it; any other starter type gives a ClassCastException here.
    starter_ = (DeployStarter)starter;
    // Used as a bit mask: each task's code is OR-ed in, so a nonzero bit set by any task remains
    // in the final exit status.
    int exitStatus = 0;
    int deployTaskCount=0;
    int successCount=0;
    Date beginTime = new Date();
    
    //// OPEN LOGGER //////////////////////////////////////////////////////////    
    StatusLog log = new StatusLog();
    DeployScriptEngine engine = new DeployScriptEngine(starter_.getBuildScript());
    // Writing to the file happens only when the arguments contain "-statuslogfile <path>";
    // otherwise every later log call returns without output.
    log.open(starter_.getArguments());

    log.startSection("ojdeploy-log", null); ////////////////////////////////
    
    try
    {
      //// INIT ScriptEngine /////////////////////////////////////////////////    
        // Enables command-line parameter prettification
        System.setProperty("COMPILER.COMPILE.PRETTIFY_CMDLINE", "1");          
        // Loads the IDE workspace container and the default variables and parameters; it must run
        // before getDeployTasks.
        engine.init();
        
      // Tasks are expanded lazily: each hasNext call may expand the next script task into several
      // per-profile tasks.
      Iterator<ExpandedDeployTask> iter = engine.getDeployTasks();
      
      while (iter.hasNext())
      {
        log.startSection("deploy-task", null); ////////////////////////////////
        // Starts at 1, so a task whose deploy throws before returning a code is still folded into
        // exitStatus as a failure.
        int exitcode = 1;
        
        try
        {
          ExpandedDeployTask task = iter.next();
          deployTaskCount++;
          DeployTaskRunner taskRunner = new DeployTaskRunner(task);
          
          exitcode = taskRunner.deploy(log);
          
          // Only a zero return counts as a success; failures in the summary are counted tasks
          // minus successes.
          if (exitcode == 0) successCount++;
        } 
        catch(DeployScriptEngine.TaskCreationException e)
        {
          log.exception(e);
          Throwable t = e.getCause();
          
          // Bit 4 marks an uncategorized failure while a task is being created; the cause's
          // message goes to the starter.
          exitcode |= 4;   // uncategorized exception
          
          starter_.printErrorAndExit(t.getMessage());
        }
        catch (RuntimeException e)
        {
          log.exception(e);
          exitcode |= 1;  // deployment exception
          // The rethrow leaves the loop, so the remaining tasks are skipped; the finally block
          // below still records the code and closes the section, and the outer catch logs the
          // exception again and sets bit 1.
          throw e;
        }
        finally
        {
          // Example: one task returns 0 and another returns 2, so exitStatus becomes 2; a later
          // task that throws a RuntimeException makes it 3.
          exitStatus |= exitcode;
          log.endSection("deploy-task"); /////////////////////////////////
        }
      }
    }
    catch(DeployScriptEngine.ParseException e)
    {
      log.exception(e);
      starter_.printError(e.getMessage());
      exitStatus |= 1;
    }
    catch (RuntimeException e)
    {
      log.exception(e);
      starter_.printError(e.getMessage());
      exitStatus |= 1;
    }
    finally
    {
      //// SUMMARY info ///////////////////////////////////////////////////////
      log.startSection("summary", null); ////////////////////////////////////
      // Produces times such as "2000-01-31 13:05:09" followed by the local time zone.
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
      log.element("start-time", null, df.format(beginTime));
      log.element("end-time", null, df.format(new Date()));
      log.element("total-tasks", null, String.format("%d", deployTaskCount));
      log.element("failures", null, String.format("%d", deployTaskCount - successCount));
      
      // A nonzero mask gives "FAILED" with the numeric mask as the exitcode attribute.
      log.status(exitStatus == 0 ? StatusLog.SUCCESS : StatusLog.FAILURE, exitStatus);

      log.endSection("summary"); ////////////////////////////////////////////
      //// END SUMMARY info ///////////////////////////////////////////////////

      log.endSection("ojdeploy-log");  //////////////////////////////////////////
      
      //// CLOSE LOGGER /////////////////////////////////////////////////////////
      log.close();
      
      //// release
      engine.release();
      
    }
    
    //// DONE w/ the whole build //////////////////////////////////////////////
    
    starter_.exit(exitStatus);
  }

  /////// LOGGING utiltities to generate status log //////////////////////////////

  static class StatusLog
  {
    /**
     * Text written into the summary's status element.
     */
    static String SUCCESS = "SUCCESS";
    static String FAILURE = "FAILED";
    
    /**
     * Stays null when no status file was requested or the file could not be opened; every public
     * logging method checks it first.
     */
    OutputStream os_;
    URL statusLogFileUrl_;
    PrintWriter writer_;
    /**
     * Stack of open section names: startSection pushes and endSection pops, while endSection
     * writes the name it is given.
     */
    ArrayList<String> lastSection_   = new ArrayList<String>();
    /**
     * Grows by two spaces for each open section, so nested XML is indented by depth.
     */
    String indent_ = "";

    void open (String[] arguments)
    {
      String statusLogFileName = null;

      // Only the first "-statuslogfile" counts; when it is the last argument it has no value and
      // is ignored, because of the bound check below.
      for (int i=0; i < arguments.length; i++)
      {
        if (i < arguments.length-1)
        {
          if ("-statuslogfile".equals(arguments[i]))
          {
            statusLogFileName = arguments[i+1];
            break;
          }
        }
      }
      
      if (statusLogFileName != null)
      {
        // A value that still contains "${" is rejected and no log is written.
        if (statusLogFileName.indexOf("${") != -1)
        {
          System.err.println("WARNING: Macros not allowed in status log parameter. No log will be generated");
          return;
        }
        statusLogFileUrl_ = URLFactory.newFileURL(statusLogFileName);  

          // If opening fails, os_ stays null and the run goes on without a status log.
          try
          {
            os_ = URLFileSystem.openOutputStream(statusLogFileUrl_);
            writer_ = new PrintWriter(os_);
            write("<?xml version=\"1.0\"?>");
          }
          catch(Exception e)
          {
            System.err.println("Cannot open file for output " + statusLogFileName);
            System.err.println(e.getMessage());
          }
      }
    }
    
    void startSection (String section, String[] attribs)
    {   
      if (os_ == null) return;
      
      write("<"+section + attrToString(attribs) +">");
      indent_ += "  ";
      lastSection_.add (section);
    }
    
    /**
     * Takes alternating name/value entries; for example {"exitcode","3"} gives ` exitcode="3"`
     * with the value escaped, and null gives "".
     */
    String attrToString(String[] attribs)
    {
      if (attribs == null) return "";
      StringBuffer sb = new StringBuffer(" ");
      for (int i=0; i < attribs.length; i+=2)
      {
        sb.append(attribs[i]+"=\""+escape(attribs[i+1])+"\"");
      }
      return sb.toString();
    }
    
    void endSection (String section)
    {
      if (os_ == null) return;
      
      if (lastSection_.size() > 0)
        lastSection_.remove(lastSection_.size()-1);
      
      // Undoes the two spaces added in startSection, so the closing tag lines up with its opening
      // tag.
      indent_ = indent_.substring(0, indent_.length()-2);      
      write("</"+section + ">");
    } 
    
    void status (String s, int exitcode)
    {
      if (os_ == null) return;
      
      // For example status("FAILED", 3) writes <status exitcode="3">FAILED</status>.
      element("status", new String[] {"exitcode", String.format("%d",exitcode)}, s);
    }
    
    void exception (Throwable t)
    {
      if (os_ == null) return;
      
      write("<exception msg=\""+escape(t.getMessage())+"\">");
      StringWriter sw = new StringWriter();
      // The stack trace is placed inside a CDATA block so its characters need no escaping.
      t.printStackTrace(new PrintWriter(sw));
      write("<![CDATA[");
      write(sw.toString());
      write("]]>");
      write("</exception>");
    }
    
    void write(String s)
    {    
      // Assumes writer_ is set; only open and the methods guarded by the os_ check call it.
      writer_.println(indent_ + s);
    }
    
    void close()
    {
      if (os_ == null) return;

      try
      {
        // Closing the writer flushes any buffered XML to the stream before the stream itself is
        // closed.
        writer_.close();
        os_.close();

        System.out.println("Status summary written to " + statusLogFileUrl_.getPath());
      }
      catch(IOException e)  
      { /* nothing we can do here */ }
    }
          
    void element (String elementName, String[] attribs, String value)
    {
      if (os_ == null) return;

      // A null value gives a self-closing element such as <x/>; a non-null value is appended
      // without escaping.
      StringBuffer sb = new StringBuffer();

      sb.append("<");
      sb.append(elementName);
      sb.append(attrToString(attribs));

      if (value != null)
      {
        sb.append(">");    
        sb.append(value);
        sb.append("</");
        sb.append(elementName);
        sb.append(">");
      }
      else
      {
        sb.append("/>");
      }


      write(sb.toString());
    }

    /**
     * One buffer is reused by every escape call and cleared at the start of each call; the result
     * is copied out with toString.
     */
    StringBuffer escbuf = new StringBuffer();
    
    String escape(String s)
	  {
		// String.valueOf turns a null message into the text "null" instead of throwing.
		String ss = String.valueOf(s);
		escbuf.delete(0,escbuf.length());

		int l = ss.length();		
		for ( int i = 0; i < l; ++i )
		{
			char c = ss.charAt(i);
      switch (c)
      {
        // For example `a<b & "c"` becomes `a&lt;b &amp; &quot;c&quot;`.
        case '&':   escbuf.append(AMP); break;
        case '<':   escbuf.append(LT);  break;
        case '>':   escbuf.append(GT);  break;
        case '\"':  escbuf.append(QT);  break;
        case '\'':  escbuf.append(AP);  break;
        default:    escbuf.append(c);   break;
      }
		}
    
		return escbuf.toString( );
	  }

    static String LT  = "&lt;";   // "<"
    static String GT  = "&gt;";  // ">"
    static String QT  = "&quot;";  // "\""
    static String AP  = "&apos;";  // "\'"
    static String AMP = "&amp;";   // "&"
                      
  }
}

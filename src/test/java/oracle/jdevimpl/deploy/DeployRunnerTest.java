/*
 * Each test runs the deploy runner in a child JVM on a fresh copy of the example workspace. It
 * then checks the files, console text and exit status the runner leaves. The status log is parsed
 * as XML, and text() reads the first element with a given tag.
 */
package oracle.jdevimpl.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Status log, output file, output capture, timeout, options, failures and Japanese messages,
 * each run on the example workspace.
 */
class DeployRunnerTest
{
  @TempDir
  Path dir;

  /**
   * Runs before each test, so every test starts on an unchanged example in its own temporary
   * folder.
   */
  @BeforeEach
  void copyExample()
    throws Exception
  {
    ChildRun.copyExample(dir);
  }

  /**
   * Returns the text of the first matching element anywhere in the log; a missing tag makes
   * item(0) null.
   */
  private String text(Document log, String path)
  {
    return log.getElementsByTagName(path).item(0).getTextContent();
  }

  @Test
  void statusLogRecordsEachTaskAndTheSummary()
    throws Exception
  {
    ChildRun run = ChildRun.run(dir, "-workspace", "Example.jws", "-project", "App.jpr", "-profile", "app",
      "-statuslogfile", "status.xml");

    assertEquals(0, run.exit, run.err);
    Document log = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("status.xml").toFile());
    assertEquals("app", text(log, "profile"));
    // The log holds the workspace as an absolute real path, not the relative name given on the
    // command line.
    assertEquals(dir.resolve("Example.jws").toRealPath().toString(), text(log, "workspace"));
    assertEquals("App.jpr", text(log, "project"));
    // One task gives two status elements; the one at index 1 is the summary's, checked below.
    assertEquals(2, log.getElementsByTagName("status").getLength());
    assertEquals("1", text(log, "total-tasks"));
    assertEquals("0", text(log, "failures"));
    assertEquals("SUCCESS", log.getElementsByTagName("status").item(1).getTextContent());

    // A ${...} macro in the status log path is refused, and no file with that literal name is
    // made.
    ChildRun refused = ChildRun.run(dir, "-workspace", "Example.jws", "-profile", "docs", "-statuslogfile", "${x}.xml");
    assertTrue(refused.err.contains("Macros not allowed"), refused.err);
    assertFalse(Files.exists(dir.resolve("${x}.xml")));
  }

  @Test
  void outputFileReplacesTheArchiveAndKeepsItsExtension()
    throws Exception
  {
    ChildRun.run(dir, "-workspace", "Example.jws", "-profile", "docs", "-outputfile", "out/named.zip",
      "-statuslogfile", "status.xml");
    assertTrue(Files.exists(dir.resolve("out/named.zip")));
    // The log names the output file by its absolute real path.
    assertTrue(Files.readString(dir.resolve("status.xml")).contains("<output-file>" + dir.resolve("out/named.zip").toRealPath()));

    // "out/plain" has no extension, so the profile's ".jar" is appended. The profile's usual
    // deploy/docs.jar is not written either.
    ChildRun.run(dir, "-workspace", "Example.jws", "-profile", "docs", "-outputfile", "out/plain");
    assertTrue(Files.exists(dir.resolve("out/plain.jar")));
    assertFalse(Files.exists(dir.resolve("deploy/docs.jar")));
  }

  @Test
  void outputIsAppendedToFilesThenTheConsoleComesBack()
    throws Exception
  {
    // The "*" profile deploys every profile of App.jpr: app succeeds and webapp reports "No
    // controller".
    ChildRun run = ChildRun.run(dir, "-workspace", "Example.jws", "-project", "App.jpr", "-profile", "*",
      "-stdout", "logs/out.txt", "-stderr", "logs/err.txt", "-statuslogfile", "status.xml");

    String out = Files.readString(dir.resolve("logs/out.txt"));
    assertTrue(out.contains("Deployed profile app"), out);
    assertTrue(Files.readString(dir.resolve("logs/err.txt")).contains("No controller"));
    // Errors sent to -stderr do not reach the console as well. The summary line comes after
    // capture ends, so it is on the console and not in the file.
    assertFalse(run.err.contains("No controller"), run.err);
    assertTrue(run.out.contains("Status summary written"), run.out);
    assertFalse(out.contains("Status summary written"));
  }

  @Test
  void timeoutAbortsAnOverrunningDeployment()
    throws Exception
  {
    long start = System.nanoTime();
    // A quick deployment with a 30-second timeout must end in under 20 seconds, so the runner does
    // not wait out the timeout.
    ChildRun quick = ChildRun.run(dir, "-workspace", "Example.jws", "-profile", "docs", "-timeout", "30");
    assertEquals(0, quick.exit, quick.err);
    assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(20), "a finished deployment waited for its timeout");

    try (RandomAccessFile big = new RandomAccessFile(dir.resolve("docs/big.bin").toFile(), "rw"))
    {
      // 64L << 30 is 64 × 2^30 bytes, 64 GiB, so archiving docs runs past the 2-second timeout.
      big.setLength(64L << 30);
    }
    ChildRun run = ChildRun.run(dir, "-workspace", "Example.jws", "-profile", "docs", "-timeout", "2");

    assertEquals(1, run.exit);
    assertTrue(run.err.contains("Deployment forcefully aborted. Exceeded timeout of 2 seconds."), run.err);
  }

  @Test
  void optionFlagsReachTheDeployment()
    throws Exception
  {
    // Flags with no value are passed through, and the deployment prints their resulting settings.
    ChildRun run = ChildRun.run(dir, "-workspace", "Example.jws", "-profile", "docs", "-nocompile", "-nodependents",
      "-nodatasources", "-forcerewrite", "-clean");

    assertEquals(0, run.exit, run.err);
    assertTrue(run.out.contains("compile=false, dependents=false, datasources=false, forcerewrite=true, clean=true"),
      run.out);
  }

  @Test
  void failuresAreReported()
    throws Exception
  {
    ChildRun noController = ChildRun.run(dir, "-workspace", "Example.jws", "-project", "App.jpr", "-profile", "webapp");
    // A profile that fails to deploy gives exit status 4.
    assertEquals(4, noController.exit);
    assertTrue(noController.err.contains("This profile could not be deployed. No controller."), noController.err);

    Files.writeString(dir.resolve("Broken.jws"), "<workspace><profile name='lost' type='jar' dir='missing' jar='lost.jar'/></workspace>");
    ChildRun failed = ChildRun.run(dir, "-workspace", "Broken.jws", "-profile", "lost", "-statuslogfile", "status.xml");
    assertEquals(4, failed.exit);
    assertTrue(Files.readString(dir.resolve("status.xml")).contains("<exception msg=\"Profile lost: no folder"));

    // A workspace that matches nothing is not a failure. The exit status is 0, and the log records
    // zero tasks.
    ChildRun unmatched = ChildRun.run(dir, "-workspace", "Nothing.jws", "-profile", "docs", "-statuslogfile", "none.xml");
    assertEquals(0, unmatched.exit);
    assertTrue(unmatched.err.contains("No workspaces matched criteria [Nothing.jws]"), unmatched.err);
    assertTrue(Files.readString(dir.resolve("none.xml")).contains("<total-tasks>0</total-tasks>"));

    // Configures java.util.logging so the "deploy.messages" logger writes to messages.log; -logger
    // sends the runner's messages there.
    Files.writeString(dir.resolve("logging.properties"), "deploy.messages.handlers=java.util.logging.FileHandler\n" +
      "java.util.logging.FileHandler.pattern=" + dir.resolve("messages.log") + "\n");
    ChildRun logged = ChildRun.run(dir, List.of("-Djava.util.logging.config.file=logging.properties"),
      "-workspace", "Example.jws", "-project", "App.jpr", "-profile", "webapp", "-logger", "deploy.messages");
    assertEquals(4, logged.exit);
    assertTrue(Files.readString(dir.resolve("messages.log")).contains("No controller"));
  }

  @Test
  void japaneseLocaleGivesJapaneseMessages()
    throws Exception
  {
    // The child is started with a Japanese locale, and standard error must contain the given
    // Japanese text.
    ChildRun run = ChildRun.run(dir, List.of("-Duser.language=ja"),
      "-workspace", "Example.jws", "-project", "App.jpr", "-profile", "webapp");

    assertEquals(4, run.exit);
    assertTrue(run.err.contains("\u30b3\u30f3\u30c8\u30ed\u30fc\u30e9\u304c\u3042\u308a\u307e\u305b\u3093"), run.err);
  }
}

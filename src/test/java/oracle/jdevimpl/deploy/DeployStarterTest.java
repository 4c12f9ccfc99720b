/*
 * Starts the runner in a child JVM with command-line options or a build script. It checks which
 * archives and output files appear, and that bad starts print an error and exit non-zero.
 */
package oracle.jdevimpl.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Command-line deploy, build-script deploy and start errors.
 */
class DeployStarterTest
{
  @TempDir
  Path dir;

  @Test
  void commandLineDeploysTheMatchingProjectProfile()
    throws Exception
  {
    ChildRun.copyExample(dir);
    // "App*" matches App.jpr and "ap*" matches its app profile. The archive goes under App/deploy
    // and holds the project's hello/hello.txt.
    ChildRun run = ChildRun.run(dir, "-workspace", "Example.jws", "-project", "App*", "-profile", "ap*");

    assertEquals(0, run.exit, run.err);
    try (JarFile jar = new JarFile(dir.resolve("App/deploy/app.jar").toFile()))
    {
      assertTrue(jar.getEntry("hello/hello.txt") != null);
    }
    assertTrue(Files.notExists(dir.resolve("deploy/docs.jar")), "the workspace's own profile is not deployed");
  }

  /**
   * The build script sits in scripts/ and the workspace in scripts/ws, so ${base.dir} is the
   * script's own folder. Each task starts from the defaults, and its own parameters override them:
   * the first task's profile "app" replaces "nothing". For that task the outputfile expands to
   * scripts/out/Example.jws-App.jpr-app.jar. The second task has no project, so ${deploy.dir} and
   * ${workspace.dir} resolve under ws.
   */
  @Test
  void buildScriptExpandsDefaultsVariablesAndMacrosPerTask()
    throws Exception
  {
    Path scripts = Files.createDirectories(dir.resolve("scripts"));
    ChildRun.copyExample(Files.createDirectory(scripts.resolve("ws")));
    Files.writeString(scripts.resolve("build.xml"),
      "<build>\n" +
      "  <defaults>\n" +
      "    <variable name='out' value='${base.dir}/out'/>\n" +
      "    <parameter name='workspace' value='ws/Example.jws'/>\n" +
      "    <parameter name='profile' value='nothing'/>\n" +
      "  </defaults>\n" +
      "  <deploy>\n" +
      "    <parameter name='project' value='App.jpr'/>\n" +
      "    <parameter name='profile' value='app'/>\n" +
      "    <parameter name='outputfile' value='${out}/${workspace.name}-${project.name}-${profile.name}.jar'/>\n" +
      "    <parameter name='stdout' value='${project.dir}/logs/out.txt'/>\n" +
      "  </deploy>\n" +
      "  <deploy>\n" +
      "    <parameter name='profile' value='docs'/>\n" +
      "    <parameter name='outputfile' value='${deploy.dir}/${profile.name}-copy.jar'/>\n" +
      "    <parameter name='stdout' value='${workspace.dir}/logs/out.txt'/>\n" +
      "  </deploy>\n" +
      "</build>\n");

    // The build file path is resolved against the child's working folder.
    ChildRun run = ChildRun.run(dir, "-buildfile", "scripts/build.xml");

    assertEquals(0, run.exit, run.err);
    assertTrue(Files.exists(scripts.resolve("out/Example.jws-App.jpr-app.jar")));
    assertTrue(Files.exists(scripts.resolve("ws/deploy/docs-copy.jar")));
    assertTrue(Files.readString(scripts.resolve("ws/App/logs/out.txt")).contains("Deployed profile app"));
    assertTrue(Files.readString(scripts.resolve("ws/logs/out.txt")).contains("Deployed profile docs"));
  }

  @Test
  void startErrorsExitNonZero()
    throws Exception
  {
    ChildRun.copyExample(dir);
    // Without -profile or -buildfile the usage is printed and the run exits non-zero.
    ChildRun missingProfile = ChildRun.run(dir, "-workspace", "Example.jws");
    assertNotEquals(0, missingProfile.exit);
    assertTrue(missingProfile.err.contains("Usage:"), missingProfile.err);

    // Unclosed XML makes BuildScript.read throw, which ends in "Error: Cannot read build file" and
    // a non-zero exit.
    Files.writeString(dir.resolve("broken.xml"), "<build><deploy>");
    ChildRun brokenScript = ChildRun.run(dir, "-buildfile", "broken.xml");
    assertNotEquals(0, brokenScript.exit);
    assertTrue(brokenScript.err.contains("Error: Cannot read build file broken.xml"), brokenScript.err);
  }
}

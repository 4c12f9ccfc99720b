/*
 * Test helper that starts DeployStarter in a separate JVM with a chosen working folder and gives
 * back its exit status, standard output and standard error. copyExample prepares that folder
 * beforehand.
 */
package oracle.jdevimpl.deploy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import oracle.jdevimpl.deploy.boot.DeployStarter;

/**
 * Runs the deploy runner as a user runs it: a child JVM on DeployStarter, in a folder that holds a
 * copy of the README's example workspace (stubs/example).
 */
final class ChildRun
{
  final int exit;
  final String out;
  final String err;

  private ChildRun(int exit, String out, String err)
  {
    this.exit = exit;
    this.out = out;
    this.err = err;
  }

  /**
   * Files.walk lists each folder before its contents, so folders are made before their files are
   * copied into them. Any path containing "deploy" is left out, so no archive from an earlier run
   * is there at the start.
   */
  static void copyExample(Path target)
    throws Exception
  {
    Path example = Paths.get("stubs", "example");
    try (Stream<Path> files = Files.walk(example))
    {
      for (Path file : (Iterable<Path>)files::iterator)
      {
        if (!file.equals(example) && !file.toString().contains("deploy"))
          Files.copy(file, target.resolve(example.relativize(file).toString()));
      }
    }
  }

  static ChildRun run(Path dir, String... args)
    throws Exception
  {
    return run(dir, List.of(), args);
  }

  /**
   * The child uses the test's own java.home and the code location of DeployStarter as its
   * classpath. The caller's jvmOptions come after the English default, so a test can pass
   * -Duser.language=ja to change it.
   */
  static ChildRun run(Path dir, List<String> jvmOptions, String... args)
    throws Exception
  {
    List<String> command = new ArrayList<String>();
    command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    command.add("-Dfile.encoding=UTF-8");
    command.add("-Duser.language=en");
    command.addAll(jvmOptions);
    command.add("-cp");
    command.add(Paths.get(DeployStarter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
    command.add(DeployStarter.class.getName());
    command.addAll(Arrays.asList(args));
    // The child's output goes to temporary files, which are read only after it ends.
    Path out = Files.createTempFile("stdout", ".txt");
    Path err = Files.createTempFile("stderr", ".txt");
    Process process = new ProcessBuilder(command).directory(dir.toFile())
      .redirectOutput(out.toFile()).redirectError(err.toFile()).start();
    // A child that runs past 60 seconds is killed; the second waitFor then returns its exit
    // status.
    if (!process.waitFor(60, TimeUnit.SECONDS))
      process.destroyForcibly();
    return new ChildRun(process.waitFor(), Files.readString(out, StandardCharsets.UTF_8),
      Files.readString(err, StandardCharsets.UTF_8));
  }
}

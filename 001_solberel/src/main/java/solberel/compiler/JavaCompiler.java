package solberel.compiler;

import java.io.File;

import javax.tools.ToolProvider;

/**
 * Compiles one Java source file with the JDK's compiler. The class files are written beside the
 * sources, under the root that the class's package names: for "out/pkg/A.java" and class
 * "pkg.A" the root is "out". That root is also the source path, so sources next to it that the
 * file uses are compiled too; the class path is this VM's.
 */
public class JavaCompiler
{
  public boolean compile(String javaFile, String className) throws Exception
  {
    javax.tools.JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    if (javac == null) {
      throw new Exception("No Java compiler in this VM (a JDK is needed): " + javaFile);
    }
    // The package of className, as a path, is taken off the file's folder to give the root.
    File root = new File(javaFile).getAbsoluteFile().getParentFile();
    int dot = className.lastIndexOf('.');
    if (dot > 0) {
      String[] pkg = className.substring(0, dot).split("\\.");
      for (int i = 0; i < pkg.length; i++) {
        root = root.getParentFile();
      }
    }
    String classPath = System.getProperty("java.class.path") + File.pathSeparator + root.getPath();
    // Errors go to the standard error stream.
    int rc = javac.run(null, null, null, new String[] { "-nowarn", "-encoding", "UTF-8",
        "-classpath", classPath, "-sourcepath", root.getPath(), "-d", root.getPath(), javaFile });
    if (rc != 0) {
      throw new Exception("Compiling " + javaFile + " failed (" + rc + ")");
    }
    return true;
  }
}

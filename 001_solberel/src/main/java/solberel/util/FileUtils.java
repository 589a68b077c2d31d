package solberel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Some utility functions to deal with files
 */
public class FileUtils
{
    private static int BUFFER_SIZE = 2048;

    public static String encode(String unencoded)
    {
        String encoded = unencoded.replace('/','_');
        encoded = encoded.replace('\\', '_');
        encoded = encoded.replace(':','_');
        return encoded;
    }

    /**
     * Copy the fromFile content to the toFile
     * @param fromFile file to copy from
     * @param toFile file ot copy to, does not have to exist, however all but the last 
     * name in the path do.
     * @throws java.io.IOException
     */
    public static void copyFile(File fromFile, File toFile) throws IOException
    {
        FileInputStream fileInputStream = new FileInputStream(fromFile);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(toFile);
        
            int bytesRead = 0;
            byte[] bytes = new byte[BUFFER_SIZE];
            // read returns -1 only at end of stream; only bytesRead bytes are written, since the last
            // read may fill just part of the buffer.
            while ( (bytesRead = fileInputStream.read(bytes)) != -1 ) {
                fileOutputStream.write(bytes, 0, bytesRead); 
            }        
        } finally {
            // The streams are closed whether the copy succeeds or not.
            fileInputStream.close();
            if (fileOutputStream != null)
                fileOutputStream.close();
        }
    }
    /**
     * Copy the fromDir content to the toDir
     * @param fromDir directory to copy from
     * @param toDir directory ot copy to, does have to exist or be created by this method.
     * @return Number of files copied
     * @throws java.io.IOException
     */
    public static int copyDir(File fromDir, File toDir) throws IOException
    {

        int fileCount = 0;
        File [] fs = fromDir.listFiles();
        // fs is null when fromDir is not a readable directory; nothing is created then.
        if (fs == null)
            throw new FileNotFoundException(fromDir.getAbsolutePath());
        if (!toDir.exists()) {
            
            if (!toDir.mkdirs()) {
                throw new IOException(RB.getString(FileUtils.class,"FileUtils.DirCreateFailed",toDir.getAbsolutePath()));
            }
        }
        
        for(int i = 0; i < fs.length; i++) {
            File toFile = new File(toDir, fs[i].getName());
            if(fs[i].isDirectory()) {
                // Subdirectories add the files they copied; directories themselves are not
                // counted.
                fileCount = fileCount + copyDir(fs[i], toFile);
            } else {
                fileCount++;
                copyFile(fs[i], toFile);
            }
        }
        
        return fileCount;
    }
    
    private static File createTempFile(String fileName, File directory)
        throws IOException
    {
        File file;

        int index = fileName.lastIndexOf(".");
        // index > 0 treats a leading dot, as in ".cfg", as part of the name rather than a suffix.
        if (index > 0) {
            String suffix = fileName.substring(index,fileName.length());
            file = java.io.File.createTempFile(fileName.substring(0,index),
                suffix, directory);
        } else {
            file = java.io.File.createTempFile(fileName, null, directory);
        }

        return file;
    }
/**
 * Lists the available filesystem roots. A particular Java platform may
 * support zero or more hierarchically-organized file systems. Each file
 * system has a top-level root directory. In UNIX platforms, for example,
 * the top-level root of the os file system is the "/" (slash) directory name.
 * In Windows platforms, each file system has its own root directory, such
 * as "C:\", "D:\", and so on.
 * @return java.io.File[]
 */
    public static File[] listRoots(){
        return listRoots(0L);
    }
/**
 * Lists the available filesystem roots. A particular Java platform may
 * support zero or more hierarchically-organized file systems. Each file
 * system has a top-level root directory. In UNIX platforms, for example,
 * the top-level root of the os file system is the "/" (slash) directory name.
 * In Windows platforms, each file system has its own root directory, such
 * as "C:\", "D:\", and so on.
 * @param  millisTimeout Number of milliseconds to search during
 * @return java.io.File[]
 */

    public static File[] listRoots(long millisTimeout){
        File[] roots = null;
        Vector v = new Vector();
        long start = System.currentTimeMillis();
        String osname = System.getProperty("os.name").toLowerCase();
        if(osname.startsWith("windows")){
            // Drives A and B are never probed. With a positive timeout the scan stops early and
            // may leave out later drives; 0 means no limit.
            for(char drive = 'C'; drive <= 'Z'; ++ drive){
                File f = new File(drive + ":\\");
                if(f.exists()){
                    v.addElement(f);
                }
                if(millisTimeout > 0 && System.currentTimeMillis() - start > millisTimeout){
                    break;
                }
            }
        } else {
            File f = new File("/");
            v.addElement(f);
        }

        roots = new File[v.size()];

        for(int i = 0; i<roots.length; i++){
            roots[i] = (File)v.elementAt(i);
        }

        return roots;
    }
    
/**
 * Returns an array of abstract pathnames representing the files and
 * directories contained in the directory named by this abstract pathname.
 * @param   path    Pathname of directory
 */
    public static File[] listFiles(File path) throws SecurityException {
        File[] files = null;
        Vector v = new Vector();
        try{
            
            // listFiles is looked up by reflection so the code still runs where File lacks it; the
            // path.list() branch is the fallback for that case.
            Method listFilesMethod = File.class.getMethod("listFiles",null);
            files = (File[])listFilesMethod.invoke(path, null);

        } catch (NoSuchMethodException nsme) {
            String[] fileList = path.list();
            // Throws NullPointerException when path is not a readable directory, because list()
            // then returns null.
            files = new File[fileList.length];
            for(int i = 0; i < fileList.length; i++){
                files[i] = new File(path.getAbsolutePath()+java.io.File.separator+fileList[i]);
            }
        } catch (IllegalAccessException iae){

        } catch (InvocationTargetException ite){

        }
        
        return files;
    }

    /**
    * delete a directory
    * @param directory 
    * @return Number of files deleted
    * @throws java.lang.SecurityException
    */
    public static int deleteDirectory(File directory)
        throws SecurityException
    {
        if (directory == null)
            return 0;

        if (!directory.isDirectory()) {
            return 0;
        }

        // The count starts at 1 for the directory itself; deleted subdirectories add their own
        // counts.
        int count = 1;
        File[] contents = listFiles(directory);
        for (int i = 0; i < contents.length; i++) {
            File oneFile = contents[i];
            if (oneFile.isDirectory()) {
                count = count + deleteDirectory(oneFile);
            } else {
                count++;
                oneFile.delete();
            }
        }
        // Deleted last, because a directory only goes once it is empty; a delete that fails is not
        // reported.
        directory.delete();

        return count;
    }

    /**
    * extract the prefix of a module name based on the extenstion
    * @param moduleName 
    * @return String
    */
    public static String extractPrefix(String moduleName)
    {
        String prefix = moduleName;
        // Only a dot extension after the first character counts; the first match in the order jar,
        // ear, rar, war, zip wins, and the cut is at its last occurrence.
        if (moduleName.indexOf(".jar") > 0)
            prefix = moduleName.substring(0,moduleName.lastIndexOf(".jar"));
        else if (moduleName.indexOf(".ear") > 0)
            prefix = moduleName.substring(0,moduleName.lastIndexOf(".ear"));
        else if (moduleName.indexOf(".rar") > 0)
            prefix = moduleName.substring(0,moduleName.lastIndexOf(".rar"));
        else if (moduleName.indexOf(".war") > 0)
            prefix = moduleName.substring(0,moduleName.lastIndexOf(".war"));
        else if (moduleName.indexOf(".zip") > 0)
            prefix = moduleName.substring(0,moduleName.lastIndexOf(".zip"));

        return prefix;
    }

    /**
    * normalize the relative URL (hierarchical parts only)
    * @param path
    * @return The normalazed form of the original path.
    * null is returned when the path (after normalization) `breaks out` 
    * of the root directory (/) of the hierarchical structure.
    */
    public static String normalize(String path)
    {
        String newPath = path;
        // replace '\' with '/'
        newPath = normalizeSeparator(newPath);
        // replace /./ with /
        int index;
        // Removing two characters turns "/./" into "/"; the loop repeats so "/././" also
        // collapses.
        while ((index = newPath.indexOf("/./")) >= 0)
            newPath = newPath.substring(0,index) + newPath.substring(index+2);
        // remove trailing ...
        while (newPath.endsWith("...")) 
            newPath = newPath.substring(0,newPath.length()-1);

        // collapse /x/../ with /
        int index1, index2;
        // Each pass drops "/../" together with the segment before it: "/a/b/../c" gives "/a/c". A
        // "/../" at index 0 climbs above the root, so null is returned.
        while ((index1 = newPath.indexOf("/../")) >= 0) {
            if (index1 == 0)
                return null;
            index2 = newPath.lastIndexOf('/', index1-1);
            // A first segment with no slash before it ("a/../b") goes with its "/../".
            newPath = index2 < 0 ? newPath.substring(index1+4)
                                 : newPath.substring(0,index2) + newPath.substring(index1+3);
        }

        // check for trailing{/}..

        if (newPath.endsWith("/.."))
            return null;

        return newPath;
    }

    /**
    * replace '\' with '/'
    * @param path 
    * @return String
    */
    public static String normalizeSeparator(String path)
    {
        int index;
        path = path.replace('\\', '/');
        // Repeated until no "//" remains, so any run of slashes becomes one; a leading "//" is
        // also reduced.
        while ((index = path.indexOf("//")) >= 0)
            path = path.substring(0,index) + path.substring(index+1);
        return path;
    }

    /**
    * is the File a zip file
    * @param file The File
    * @return boolean
    */
    public static boolean isZipFile(File file)
    {
        boolean isZip = false;
        java.util.zip.ZipFile zip = null;
        try
        {

            // Any failure to open the file as a zip, including a missing file, returns false.
            zip = new java.util.zip.ZipFile(file);
            isZip = true;
        }
        catch (Exception ex)
        {
        }
        finally
        {
            try
            {
                if (zip != null)
                    zip.close();
            }
            catch (Exception ex)
            {
                ;
            }
        }

        return isZip;

    }
    /**
     * Get the path information from the file
     * @param f   The file
     * @return String  A normalized version of the path
     */
    public static String getPath(File f)
    {
        String s = "";
        try {
            s = f.getCanonicalPath();
        }
        catch(java.io.IOException e)
        {
            // Fallback to absolute path
            s = f.getAbsolutePath();
        }

        // Replace all backslashs with forward ones
        return s.replace('\\', '/');
    }

    public static String getExtension(String name) {
        int lastDot;
        String ext = null;
        if (name != null) {
            lastDot = name.lastIndexOf('.');
            if (lastDot != -1) {
               // The text after the last dot, lower-cased; "a.TAR.GZ" gives "gz". A trailing dot
               // gives "" and no dot gives null.
               ext = name.substring(lastDot+1).toLowerCase();
            }
        }
        return ext;
    }

    
    public static ArrayList getJars(File libDir)
    {
        ArrayList list = new ArrayList();
        String libDirName = libDir.toString()+File.separator;
        // collect the .jar and .zip files of the directory
        if (libDir.isDirectory())
        {
            String [] libFiles = libDir.list();
            for (int i = 0; i < libFiles.length; i++)
            {
                String fileName = libFiles[i];
                if (fileName.endsWith(".jar") || fileName.endsWith(".zip"))
                {
                    list.add(libDirName + fileName);
                }
            }
            return list;
        }
        else
            return list;
    }

    public static String getVirtualPath(Map virtualMappings, String path)
    {
        if (virtualMappings ==null || path == null)
            return path;

        int additionalPathPos = 0;
        String p = FileUtils.normalizeSeparator(path);
        String origPath = p;
        String systemPath = null;
        String resourcePath = null;

        for (Iterator iterator = virtualMappings.keySet().iterator(); iterator.hasNext();)
        {
            resourcePath = (String)iterator.next();
            // The first "*" key met wins and maps every path with nothing cut off; key order is
            // whatever the map's key set yields, so with several matching keys the winner depends
            // on the map type.
            if (resourcePath.equals("*"))
            {
                systemPath = (String)virtualMappings.get(resourcePath);
                break;
            }
            else if (resourcePath.endsWith("*"))
            {
                if (p.startsWith(resourcePath.substring(0,resourcePath.length()-1)))
                {
                    additionalPathPos = resourcePath.length() - 1;
                    systemPath = (String)virtualMappings.get(resourcePath);
                    if (p.charAt(additionalPathPos - 1) == '/')
                        additionalPathPos--;
                    break;
                }
                else if (resourcePath.endsWith("/*") && (p.equals(resourcePath.substring(0,resourcePath.length()-2))))
                {
                    additionalPathPos = resourcePath.length() - 2;
                    systemPath = (String)virtualMappings.get(resourcePath);
                    if (p.charAt(additionalPathPos - 1) == '/')
                        additionalPathPos--;
                    break;
                }
            }
            else if (p.equals(resourcePath))
            {
                additionalPathPos = p.length();
                systemPath = (String)virtualMappings.get(resourcePath);
                break;
            }
            else if (p.startsWith(resourcePath) && (p.charAt(resourcePath.length()) == '/'))
            {
                additionalPathPos = resourcePath.length();
                systemPath = (String)virtualMappings.get(resourcePath);
                break;
            }
        }
        // check for trailing slash in new path
        if (systemPath != null)
        {
            // The cut is taken from the original path, not from the normalized p, so the offsets
            // only line up when normalizing did not shorten the path, for example by collapsing
            // "//".
            path = systemPath + path.substring(additionalPathPos);
            path = FileUtils.normalizeSeparator(path);
            // test for existing subpath
            File f = new File(path);
            // test subpath existance
            if (f.exists())
            {
                path = FileUtils.getPath(f);
                if (f.isDirectory())
                    path += "/";
                return path;
            }
            // test subpath existance for first parent
            File parent = f.getParentFile();
            // When only the parent exists, its canonical form is used and the last name is
            // appended as is.
            if (parent != null && parent.exists())
            {
                path = FileUtils.getPath(parent);
                path += "/" + f.getName();
            }

            // A trailing slash on the request is kept even when the target does not exist.
            if (origPath.endsWith("/") && !path.endsWith("/"))
                path += "/";
        }

        return path;
    }

}

package weblogic.tools.maven.plugins.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.plugin.logging.Log;

/**
 * Base class that has installation support for individual types of installation (ex: zip, bin)
 *
 */
public abstract class Installer {

    /**
     * The type of install.
     */
    public static enum Type {
        ZIP, BIN
    }
    protected File installHome;
    protected Log log;
    /**
     * Create a abstract installer.
     *
     * @param installDir The installation directory.
     * @param log The maven log.
     */
    public Installer(File installDir, Log log) {
        this.installHome = installDir;
        this.log = log;
    }
    /**
     * Create the installer for the given type.
     *
     * @param installHome The installation directory.
     * @param type The type of install.
     * @param log The maven log.
     *
     * @return an {@link Installer}.
     */
    public static Installer getInstaller(File installHome, Type type, Log log) {
        // Each type maps to one subclass, so the throw below is reached only for a null type.
        if (Type.ZIP.equals(type))
            return new ZipInstaller(installHome, log);
        else if (Type.BIN.equals(type))
            return new BinaryInstaller(installHome, log);

        throw new UnsupportedOperationException("Installer type not recognized: " + type);
    }

    /**
     * Perform the maven install operation.
     *
     * @param installer Path to the artifact being used for install
     * @param installCmd Command to be used for install operation if the install is type 'executable'.
     *
     * @throws IOException
     */
    public abstract void install(File installer, String installCmd) throws IOException;

    /**
     * Perform the maven uninstall operation.
     *
     * @throws IOException
     */
    public abstract void uninstall() throws IOException;
    /**
     * Deletes the contents but not the directory itself, which remove() then deletes. It keeps
     * going after a failure and returns false if any deletion failed.
     */
    private static boolean removeDir(File directory) throws IOException {
        if (!directory.isDirectory()) {
           throw new IOException("Not a dir");
        }
        boolean returnIsSuccess = true;
        File[] files = directory.listFiles();
        // listFiles gives null when the directory cannot be read, e.g. through missing
        // permissions.
        if (files == null) {
           throw new IOException("Unable to list contents of " + directory.getPath() +
                 "please check its ownership and permissions." );
        }
        for (int i = 0; i < files.length; i++) {
           File f = files[i];
           final boolean isEachFileSuccess;
           if (f.isDirectory()) {
                 isEachFileSuccess = remove(f);
           } else {
                 isEachFileSuccess = f.delete();
           }
           if (returnIsSuccess && !isEachFileSuccess) {
                 returnIsSuccess = false;
           }
        }
        return returnIsSuccess;
     }

     /**
      * Removes directory or file and returns true in case of success,
      * else false. In case of a directory being passed in, all the
      * sub-directories and files are removed prior removing the top level directory
      * passed, which will then be empty, and therefore able to be removed itself.
      * @param fileOrDirectory
      * @return true if file or directory recursive delete is success else false.
      * @throws IOException
      */
     public static boolean remove(File fileOrDirectory) throws IOException {
        boolean returnIsSuccess = true;
        // Contents must go first, since File.delete fails on a non-empty directory.
        if (fileOrDirectory.isDirectory()) {
           returnIsSuccess = removeDir(fileOrDirectory);
        }
        // A path that no longer exists also fails to delete and makes the result false.
        if (!fileOrDirectory.delete()) {
           returnIsSuccess = false;
        }
        return returnIsSuccess;
     }

    protected static void extractZip(File zip, File dest) throws IOException {
        ZipFile zfile = new ZipFile(zip);
        try {
            // Canonical paths resolve ".." and links, so the prefix test compares real locations.
            // The trailing separator stops "/opt/mw2/x" from matching the prefix of "/opt/mw".
            String destPath = dest.getCanonicalPath();
            String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
            Enumeration e = zfile.entries();

            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();
                // Zip entry names always use '/', so they are converted to the local separator.
                String fileName = ze.getName().replace('/', File.separatorChar);
                File destFile = new File(dest, fileName);
                String destFilePath = destFile.getCanonicalPath();
                // One entry resolving outside dest aborts the extraction; files already written
                // remain.
                if (!destFilePath.equals(destPath) && !destFilePath.startsWith(destPrefix)) {
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    destFile.mkdirs();
                    continue;
                }
                InputStream is = zfile.getInputStream(ze);
                try {
                    writeToFile(is, destFile);
                } finally {
                    is.close();
                }
            }
        } finally {
            zfile.close();
        }
    }

    public static void writeToFile(InputStream is, File to) throws IOException {

        // Parents are created here because an archive may list files before their directory
        // entries, or omit those entries.
        String parent = to.getParent();
        if (parent != null) {
            new File(parent).mkdirs();
        }

        OutputStream os = new FileOutputStream(to);

        try {
            byte[] buf = new byte[65536];
            int r;
            // Only -1 ends the loop; a zero-length read just repeats.
            while ((r = is.read(buf, 0, buf.length)) > -1) {
                os.write(buf, 0, r);
            }
            os.flush();
        } finally {
            os.close();
        }
    }
}

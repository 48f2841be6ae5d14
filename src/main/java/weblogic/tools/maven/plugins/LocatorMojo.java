package weblogic.tools.maven.plugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.maven.plugin.MojoExecutionException;

import weblogic.tools.maven.plugins.annotations.Parameter;

/**
 * This abstract class is used by all the Mojos which need to locate and download a file to be used
 * by the Mojo when it is executed.
 *
 */
public abstract class LocatorMojo extends BaseMojo {

    @Parameter(description = "The address of the artifact. This can be one of the following - " +
            "1) A ':' separated maven coordinates of the form (groupId:artifactId:packaging:classifier:version) " +
            "2) A file on the local system (/home/user/myapps/helloworld.war)" +
            "3) A remote http url (http://foo/a/b.zip) ",
            required = true,
            expression = "${artifactLocation}"
    )
    public String artifactLocation;

    /**
     * Tried in order: an existing local file, then Maven coordinates, then a URL. Each failure is
     * logged and the next form is tried, and an exception is thrown only when all three fail.
     */
    protected File getArtifactFile ()
     throws MojoExecutionException {


        File f = new File(artifactLocation);
        if (f.exists()) {
            return f;
        }

        try {
            // Any exception here, including too few coordinate parts, falls through to the URL
            // attempt.
            return getArtifactFromRepo (artifactLocation);
        }
        catch (Exception e) {
            getLog().info("Attempt to download artifact from maven repo failed - " + e.getMessage());
            getLog().debug(e);
        }

        getLog().info("Attempt to download the weblogic server instance directly from url.");
        try {
            // A string that is neither a file nor a URL fails here, and the error is logged rather
            // than thrown.
            URL url = new URL (artifactLocation);
            return saveURLtoFile(url);
        }
        catch (Exception e) {
            getLog().info ("Attempt to download artifact as a url failed", e);
        }


        throw new MojoExecutionException("Attempt to download artifact failed - " + artifactLocation);
    }


    /*
     * This method downloads the file into the temp directory and returns the downloaded file. The
     * parameter is the URL of the item which needs to be downloaded.
     *
     */
    private File saveURLtoFile(URL url)
        throws IOException
    {
        getLog().info("Downloading the file ...");
        URLConnection con = url.openConnection();

        String tempDir = System.getProperty("java.io.tmpdir");
        String name = new File(url.getFile()).getName();

        File fileDst = new File(tempDir, name);

        if (fileDst.exists()) {
            fileDst.delete();
        }

        FileOutputStream fos = new FileOutputStream(fileDst);
        try {
            InputStream is = con.getInputStream();
            try {
                byte[] buf = new byte[8192];
                int r;
                // Copies in 8 KB chunks until read returns -1, writing only the bytes actually read
                // each time.
                while ((r = is.read(buf)) != -1) {
                    fos.write(buf, 0, r);
                }
            } finally {
                is.close();
            }
        } finally {
            fos.close();
        }
        return fileDst;
    }
}

/*
 * Copies an archive from a URL into the deploy folder under the file name of the URL's path, and
 * deletes that file on undeploy. Whether that file exists decides whether the archive counts as
 * deployed. Deploy writes to a ".part" file and renames it into place, all under the service's
 * lock, so a second deploy of the same file name waits and is then refused. Any failure while
 * copying removes the part file and is thrown as a DeploymentException.
 */
package jrun.deployment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import solberel.cluster.ClusterableServiceAdapter;
import solberel.util.RB;

/**
 * The server's deployer service, clustered: peers and the cluster deployer offer it archives by
 * URL. It fetches an archive into the server's deploy folder (deployDirectory, by default the
 * server's root directory) under the URL's file name, refuses one it has there already, and
 * deletes it on undeploy.
 */
public class DeployerService extends ClusterableServiceAdapter implements DeployerServiceMBean, DeployerServiceRemote
{
  private String deployDirectory;

  public String getDeployDirectory()
  {
    // The first read while unset falls back to the server's root directory and keeps that value.
    if (deployDirectory == null) {
      deployDirectory = getServerProperties().getProperty("jrun.server.rootdir");
    }
    return deployDirectory;
  }

  public void setDeployDirectory(String directory)
  {
    this.deployDirectory = directory;
  }

  private File getFile(URL url)
  {
    return new File(getDeployDirectory(), new File(url.getPath()).getName());
  }

  public void deploy(URL url) throws AlreadyDeployedException, DeploymentException
  {
    File file = getFile(url);
    synchronized (this) {
      if (file.exists()) {
        throw new AlreadyDeployedException(RB.getString(this, "DeployerService.AlreadyDeployed", url, getServerName()));
      }
      // The final name appears only after a complete copy, so the folder never holds a
      // half-written archive under it.
      File part = new File(file.getPath() + ".part");
      try {
        InputStream in = url.openStream();
        try {
          OutputStream out = new FileOutputStream(part);
          try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
              out.write(buffer, 0, n);
            }
          } finally {
            out.close();
          }
        } finally {
          in.close();
        }
        // renameTo reports failure by returning false rather than throwing.
        if (!part.renameTo(file)) {
          throw new DeploymentException(RB.getString(this, "DeployerService.NotStored", file));
        }
      } catch (DeploymentException e) {
        part.delete();
        throw e;
      } catch (Exception e) {
        part.delete();
        throw new DeploymentException(e);
      }
    }
    getLogger().logInfo(RB.getString(this, "DeployerService.Deployed", url, file));
  }

  public void undeploy(URL url) throws DeploymentException
  {
    File file = getFile(url);
    // A file that is not there makes delete return false, which is reported as not deployed.
    if (!file.delete()) {
      throw new DeploymentException(RB.getString(this, "DeployerService.NotDeployed", url, getServerName()));
    }
    getLogger().logInfo(RB.getString(this, "DeployerService.Undeployed", url, file));
  }
}

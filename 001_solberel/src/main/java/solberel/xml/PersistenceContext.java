/*
 * Works out which descriptor file a module's metadata is written to and has the attached
 * XMLMetaData export it there. persist reads the deployment origin as a URL and returns without
 * exporting if no such file exists. For a directory deployment with a descriptor URL, or an
 * exterior descriptor that exists, the old file is first copied to a "-backup" sibling. Otherwise
 * the file is named from the module name, minus its archive extension, plus the stored extension.
 * persist relies on setXMLMetaData having been called first; otherwise reaching the export raises
 * ExportFailedException.
 */
package solberel.xml;

import java.io.File;
import java.net.URL;

import solberel.util.FileUtils;
import solberel.util.URLUtil;

/**
 * Class for holding context information about the persistence of metadata
 */
public class PersistenceContext {
    private URL url;
    private URL descriptorURL;
    private String deploymentOrigin;
    private String moduleName;
    private String interiorDescriptor;
    private String extension;
    private XMLMetaData xmlMetaData;

    public PersistenceContext(URL url, URL descriptorURL, String deploymentOrigin,
        String moduleName, String interiorDescriptor, String extension)
    {
        this.url = url;
        this.descriptorURL = descriptorURL;
        this.deploymentOrigin = deploymentOrigin;
        this.moduleName = moduleName;
        this.interiorDescriptor = interiorDescriptor;
        this.extension = extension;
    }

    public void setXMLMetaData(XMLMetaData xmlMetaData)
    {
        this.xmlMetaData = xmlMetaData;
    }

    public void persist()
        throws MetaDataException
    {
        File descriptorFile = null;
        try
        {
            URL deploymentURL = new URL(this.deploymentOrigin);
            File file = new File(deploymentURL.getFile());
            // A deployment origin naming no existing file ends persist quietly: nothing is
            // exported and no exception is thrown.
            if (!file.exists())
            {
                return;
            }
            // check to see if the deployed module is in directory format
            if (file.isDirectory())
            {
                // Without a descriptor URL, the interior descriptor path is resolved against the
                // module URL's file part, and no backup is made.
                if (this.descriptorURL == null)
                    descriptorFile = new File(this.url.getFile(), this.interiorDescriptor);                
                else
                {
                    descriptorFile = new File(this.descriptorURL.getFile());
                    if (descriptorFile.exists())
                    {
                        // The backup name appends "-backup" to the full path, so /app/web.xml
                        // becomes /app/web.xml-backup, and copyFile overwrites any earlier backup.
                        File backupFile = new File(descriptorFile + "-backup");
                        FileUtils.copyFile(descriptorFile, backupFile);
                    }
                }
            }
            else if (this.descriptorURL == null)
            {
                URL urlDirectory = URLUtil.generateURLDirectory(this.url,
                    this.deploymentOrigin);
                // extractPrefix strips the first matching archive extension it checks, so
                // "shop.war" gives "shop", and an extension of ".x" names the file "shop.x".
                String webAppModuleNamePrefix = FileUtils.extractPrefix(this.moduleName);
                descriptorFile = new File(urlDirectory.getFile(), 
                    webAppModuleNamePrefix + this.extension);
            }
            // the descriptor is exterior
            else
            {
                // when the module url is the deployment url, use the
                // descriptor url directly
                if (this.url.equals(deploymentURL))
                    descriptorFile = new File(this.descriptorURL.getFile());
                else
                {
                    // Here the descriptor sits beside the deployed archive, in the archive's
                    // parent directory.
                    String moduleNamePrefix = FileUtils.extractPrefix(this.moduleName);
                    descriptorFile = new File(file.getParent(), moduleNamePrefix +
                        this.extension);
                }

                if (descriptorFile.exists())
                {
                    File backupFile = new File(descriptorFile + "-backup");
                    FileUtils.copyFile(descriptorFile, backupFile);
                }
                else
                {
                    // An absent exterior descriptor falls back to the same derived directory used
                    // when there is no descriptor URL.
                    URL urlDirectory = URLUtil.generateURLDirectory(this.url,
                    this.deploymentOrigin);
                    String webAppModuleNamePrefix = FileUtils.
                        extractPrefix(this.moduleName);
                    descriptorFile = new File(urlDirectory.getFile(), 
                        webAppModuleNamePrefix + this.extension);
                }
            }

            this.xmlMetaData.setMetaDataSource(descriptorFile);
            this.xmlMetaData.exportDocument();
        }
        catch (Exception exception)
        {
            // Any failure, including a malformed deployment origin or a failed export, is wrapped.
            // The descriptor path is reported only if it was chosen before the failure.
            if (descriptorFile != null)
                throw new ExportFailedException(descriptorFile.toString(),
                    exception);
            else
                throw new ExportFailedException("", exception);
        }
    }

    public static class ExportFailedException
        extends MetaDataException
    {
        /**
         * Path of the descriptor being written when the export failed, or an empty string if no
         * descriptor had been chosen yet.
         */
        public String descriptor;

        public ExportFailedException(String descriptor, Exception e)
        {
            super(e);
            this.descriptor = descriptor;
        }
    }
}

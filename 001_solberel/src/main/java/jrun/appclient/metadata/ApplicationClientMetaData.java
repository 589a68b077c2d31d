package jrun.appclient.metadata;

import jrun.j2ee.metadata.J2EEMetaData;

/**
 * The naming environment of an application client, declared in its jrun-application-client.xml.
 */
public class ApplicationClientMetaData extends J2EEMetaData
{
}

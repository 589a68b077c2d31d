package jrun.servlet.metadata;

import jrun.j2ee.metadata.J2EEMetaData;

/**
 * The naming environment of a web application, declared in its jrun-web.xml.
 */
public class WebAppMetaData extends J2EEMetaData
{
}

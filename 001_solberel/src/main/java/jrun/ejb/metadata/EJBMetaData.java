package jrun.ejb.metadata;

import jrun.j2ee.metadata.J2EEMetaData;

/**
 * The naming environment of an EJB module, declared in its jrun-ejb-jar.xml.
 */
public class EJBMetaData extends J2EEMetaData
{
}

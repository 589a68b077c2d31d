package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * NESConfEditor
 *
 * For editing the netscape obj.conf file
 */
class NESConfEditor {
    private File m_confFile;
    private Vector m_data;
    private String m_wsType;
	
    /**
     * These hold exact lines from m_data and serve as insertion anchors through indexOf, so they
     * must stay equal to the stored strings.
     */
    private String lastInitLine = "";
    private String defaultObjectLine = "";
    private String lastPathCheckLine = "";
    private String lastObjectTypeLine = "";
    private String servletMappingLine = "";
    private File jrunDir;
    /**
     * Prefix for directives JRun disables; readFile strips it again, so rewriting the read data
     * restores the original line.
     */
    private final String JRUN_COMMENT = "#JRun ";


    public NESConfEditor(String wsType, File objconf)
    	throws ConnectorInstallerException
    {
        // A null or missing obj.conf is rejected here, so later reads and writes can assume the
        // file exists.
        if (objconf != null && objconf.exists()) {
			this.m_confFile = objconf;
			this.m_data = new Vector(50, 25);
			this.m_wsType = wsType;
        } else {
			throw new ConnectorInstallerException(
						RB.getString(this, "ConnectorInstaller.FileNotFound", objconf));
        }
    }

    /**
     *  remove
     *
     * Remove the JRun-specific config entries in the NES conf file by writing
     * back the lines read without them
     */

    public File remove() throws IOException, ConnectorInstallerException {
		// Relies on readFile having filled m_data without JRun directives; writing it back removes
		// them. Returns null if no JRun load-modules line was seen.
		writeFile();
		CIUtil.logDebug(RB.getString(this, "CI.RemoveConfig", m_wsType, m_confFile));
		return jrunDir;
    }

    public void insert(OrderedProperties properties)
    	throws IOException, ConnectorInstallerException
    {
        boolean dataChanged = false;
		
		// add JRun directives to the default object
		if (defaultObjectLine.length() > 0) {
			int defaultObjectLineNum;
			// The NameTrans goes directly after the default object's opening tag, ahead of
			// existing NameTrans lines.
			defaultObjectLineNum = m_data.indexOf(defaultObjectLine);
			
			if (defaultObjectLineNum >= 0) {
				// 1. add NameTrans directive
				m_data.insertElementAt("NameTrans fn=\"jrunfilter\"",
											defaultObjectLineNum + 1);
											
				// 2. get list of mappings from properties
				boolean typeByExt = false;
				try {
					int i = 0; 
					// Mappings must be numbered map0, map1, ... without gaps; the first missing
					// index ends the list.
					while (properties.getProperty("map"+i) != null) {
						
						// add ObjectType directive
						m_data.insertElementAt("ObjectType fn=type-by-exp exp=*" + 
									properties.getProperty("map"+i) + " type=\"jrun-internal/\"", 
										m_data.indexOf(lastPathCheckLine) + 1 + i);
						// remember for using special "Service" directive later on	
						typeByExt = true;			
						i++;
					}
					// add Service directive only if there are mappings for ext
					if (typeByExt) {
						// Placed after the last non-JRun ObjectType line, which readFile recorded.
						m_data.insertElementAt("Service method=(GET|POST) type=\"jrun-internal/\"" + 
										" fn=\"jrunservice\"", 
											m_data.indexOf(lastObjectTypeLine) + 1);
					}
				} catch (Exception e) {
					// Failures here are only logged; the jrun object and Init lines are still
					// added.
					CIUtil.logDebug("NES insert: could not add directives to handle JRun extension mappings");
				}
		
				// 3. add <Object name=jrun> with PathCheck and Service directives
				m_data.addElement("<Object name=\"jrun\">");
				m_data.addElement("PathCheck fn=\"jrunfilter\"");
				m_data.addElement("Service fn=\"jrunservice\"");
				m_data.addElement("</Object>");
		
				dataChanged = true;
			}
		}

		// insert jrun Init directives into obj.conf file
		if (lastInitLine.length() > 0) {
			int lastInitLineNum;
			lastInitLineNum = m_data.indexOf(lastInitLine);
						
			if (lastInitLineNum >= 0) {
				// extract properties passed in
				String shlib = properties.getProperty("shlib");
				String serverstore = properties.getProperty("serverstore");
			
				if (File.separatorChar == '\\') { // on Windows, normalize the path separators
					shlib = FileUtils.normalizeSeparator(shlib);
					serverstore = FileUtils.normalizeSeparator(serverstore);
				}
				
				ObjLineProperties loadModules = new ObjLineProperties();
				loadModules.put("shlib", shlib);
				loadModules.put("funcs", properties.getProperty("funcs", "jruninit,jrunfilter,jrunservice"));
				// load-modules must come before the jruninit Init line, because jruninit is one of
				// the functions it loads.
				m_data.insertElementAt("Init fn=\"load-modules\" " + loadModules.toString(), 
										lastInitLineNum + 1);
		
				ObjLineProperties jrunInit = new ObjLineProperties();
				jrunInit.put("fn", properties.getProperty("fn", "jruninit"));
				jrunInit.put("serverstore", serverstore);
				jrunInit.put("bootstrap", properties.getProperty("bootstrap"));
				jrunInit.put("verbose", properties.getProperty("verbose"));
				jrunInit.put("apialloc", properties.getProperty("apialloc"));
				jrunInit.put("ssl", properties.getProperty("ssl"));
				jrunInit.put("ignoresuffixmap", properties.getProperty("ignoresuffixmap"));
		
				m_data.insertElementAt("Init " + jrunInit.toString(), lastInitLineNum + 2);
		
				dataChanged = true;
			}
		}
		
		// comment out the servlet mapping directive
		if (servletMappingLine.length() > 0)
		{
			int i = m_data.indexOf(servletMappingLine);
			if (i >= 0) {
				String comment = (String)m_data.elementAt(i);
				// Disabled rather than deleted, so remove can restore it through the prefix
				// stripping in readFile.
				m_data.setElementAt(JRUN_COMMENT + comment, i);
				dataChanged = true;
			}
		}
		
		// The file is rewritten only if some anchor was found.
		if (dataChanged) {
			writeFile();
			CIUtil.logDebug(RB.getString(this, "CI.AddConfig", m_wsType, m_confFile));
		}
    }

	/*
     * readFile
     *
     * Read the NES obj.conf file and parse out relevant configuration parameters
     * from it, leaving out existing JRun directives
     */

    public boolean readFile() throws IOException {
		// m_data only grows, so each instance should read the file once.
		boolean jrunConfigured = false;
		CIUtil.logDebug(RB.getString(this, "CI.ParseConfig", m_wsType, m_confFile));
		
		BufferedReader reader = new BufferedReader(new FileReader(m_confFile));

		String line = null;
		try {
			while ((line = reader.readLine()) != null){
			// look for top level init directive //
			if (line.startsWith("Init")){
				ObjLineProperties props = new ObjLineProperties();
				props.fromString(line.substring(4, line.length()));
				if (props.getProperty("fn", "").equals("load-modules")){
					String funcs = props.getProperty("funcs");
					// we are the property line //
					if (funcs != null && funcs.indexOf("jruninit") != -1) {
						jrunConfigured = true;
						// For shlib=/a/b/libjrun.so the JRun directory is /a/b; the line itself is
						// dropped.
						jrunDir = new File(props.getProperty("shlib"));
						jrunDir = jrunDir.getParentFile();
						continue;
					}
				}else if (props.getProperty("fn", "").equals("jruninit")){
					jrunConfigured = true;
					continue;
				}
				// Only non-JRun Init lines become the anchor, so the last one wins.
				lastInitLine = line;	// remember for adding new Init directives
			// look for <Object> blocks and grab the object name
			} else if (line.trim().startsWith("<")){
				String opentag = line.trim();
				opentag = opentag.substring(1, opentag.length()).trim();
				if (opentag.toLowerCase().startsWith("object")) {
					StringTokenizer st = new StringTokenizer(
							opentag.substring(6, opentag.length() - 1), "=");
					st.nextToken(); // name
					String name = st.nextToken().trim();
					if (name.startsWith("\"") && name.endsWith("\""))
						name = name.substring(1, name.length()-1);
					// The opening tag of an old jrun object is dropped; its body and closing tag
					// are dropped below.
					if (!name.equals("jrun"))
						m_data.addElement(line);
					while ((line = reader.readLine()) != null &&
							line.toLowerCase().indexOf("</object>") < 0) {
						// Lines inside objects are stored trimmed, which is why later anchors
						// match only the trimmed form.
						line = line.trim();
						if (name.equals("default")) { // <Object name=default> found
							if (defaultObjectLine.length() == 0) {
								// At the first body line, the last element is still this object's
								// opening tag.
								defaultObjectLine = (String)m_data.lastElement();	// remember for adding new directives
							}
							
							// check for commented directives
							if (line.startsWith(JRUN_COMMENT)) {
								line = line.substring(JRUN_COMMENT.length(), line.length());
							}
						
							// look for NameTrans lines //
							if (line.toLowerCase().startsWith("nametrans")) {
								if ((line.indexOf(" ") >= 0)) {
									ObjLineProperties defLine = new ObjLineProperties();
									defLine.fromString(line.substring(line.indexOf(" "),
										line.length()));
									 if (defLine.getProperty("name", "").equals("jrun")) {
										 jrunConfigured = true;
										 continue; // drop existing JRun directive
									 } else if ((defLine.getProperty("fn", "").equals("pfx2dir")) &&
											(defLine.getProperty("from", "").indexOf("servlet") >= 0)) {
									 	servletMappingLine = line;
									 } else if (defLine.getProperty("fn", "").equals("jrunfilter")) {
										 jrunConfigured = true;
										 continue; // drop existing JRun directive
									 }
								}
							}
							// look for PathCheck and ObjectType lines //
							else if (line.toLowerCase().startsWith("pathcheck")) {
								lastPathCheckLine = line;   // remember for adding new ObjectType directives
							}
							else if (line.toLowerCase().startsWith("objecttype")) {
								ObjLineProperties props = new ObjLineProperties();
								props.fromString(line.substring(10, line.length()));
                            	if (props.getProperty("fn", "").equals("type-by-exp") && 
									props.getProperty("type", "").indexOf("jrun-internal") >= 0) {
                            	    jrunConfigured = true;
                            	    continue;
                            	} else {
                                	lastObjectTypeLine = line; // remember for adding new Service directive
                            	}
							}
							// look for Service lines //
							else if (line.toLowerCase().startsWith("service")) {
								ObjLineProperties props = new ObjLineProperties();
								props.fromString(line.substring(6, line.length()));
								if (props.getProperty("fn", "").equals("jrunservice")) {
									jrunConfigured = true;
									continue;
								}
							}
						} else if (name.equals("jrun")) {
							jrunConfigured = true;
							continue;
						}

						m_data.addElement(line);
					
					}
					// Keeps the closing tag for every object except jrun; a file that ends inside
					// the object has none.
					if (line != null && !(line.toLowerCase().startsWith("</object>")
											&& name.equals("jrun"))) {
				 		m_data.addElement(line);
					}
				 	continue;
				}
			}
			m_data.addElement(line);
		}
		}catch (IndexOutOfBoundsException e) {
			if (Trace.ci && line != null) {
				Trace.trace("parse error in line: "+line);
			}
			// The offending line is traced, then the error still propagates.
			throw e;
		} finally {
			// The reader is closed on every path, the exceptions above included.
			try {
				reader.close();
			}
			
			catch (IOException io)
			{
				CIUtil.logDebug(io.getMessage());
			
			}
		}
		
		// True if any JRun directive, object or jruninit line was found and left out.
		return jrunConfigured;
    }

    private void writeFile() throws IOException {
		PrintWriter out = new PrintWriter(
								new BufferedWriter(
									new FileWriter(m_confFile)));

		for (int i = 0; i < m_data.size(); i++)
			out.println((String) m_data.elementAt(i));

		out.close();
		// PrintWriter keeps write errors to itself, so a partly written file is reported here.
		if (out.checkError())
			throw new IOException(RB.getString(this, "ConnectorInstaller.CommitFileErr", m_confFile));
		
		CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile", m_confFile));
    }

}

/*
 * Reads a WSDL document from a URL and takes the names of its first portType, binding and service,
 * plus the first port inside that service. Axis then generates Java sources into outDir, with the
 * WSDL target namespace mapped to the mapNS package. The portType interface, the service Locator
 * and the binding Stub are then compiled. The names are kept in fields, so the accessor methods
 * give useful values only after getWsdl2JavaProxy has run; before that, stubName returns
 * "nullStub".
 */
package util;

import java.net.URL;
import java.util.HashMap;

import solberel.compiler.JavaCompiler;

import org.apache.axis.utils.XMLUtils;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaGeneratorFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  WSDL からプロキシーを生成 wsdl2java and Compile
 */
public class ProxyGen {
    private String pTypeName;
    private String bdgName;
    private String svcName;
    private String portName;

    public boolean getWsdl2JavaProxy(String serviceURL,
                                     String mapNS,
                                     String outDir)
            throws Exception {

        // Axis Emitter の設定
        JavaGeneratorFactory wFactory = new JavaGeneratorFactory();
        Emitter emitter = new Emitter();
        emitter.setFactory(wFactory);
        wFactory.setEmitter(emitter);

        // namespace の map を作成
        new URL(serviceURL);
        HashMap nsMap = new HashMap();

        try {
            // org.w3c.dom.Document に WSDL を読み込む
            Document wsdl = XMLUtils.newDocument(serviceURL);

            // DOM を経由し、名前属性を取得
            Element svcDef = wsdl.getDocumentElement();
            String serviceDescName
                    = getElementAttribute(svcDef, "targetNamespace");
            NodeList nlist = svcDef.getElementsByTagNameNS
                    ("http://schemas.xmlsoap.org/wsdl/", "portType");
            // Only the first match is used. If the WSDL has no portType, item(0) is null, the cast
            // in getElementAttribute fails, and the catch returns false.
            pTypeName = getElementAttribute(nlist.item(0), "name");
            pTypeName = cleanDot(pTypeName);

            nlist = svcDef.getElementsByTagNameNS
                    ("http://schemas.xmlsoap.org/wsdl/", "binding");
            bdgName = getElementAttribute(nlist.item(0), "name");
            bdgName = cleanDot(bdgName);

            nlist = svcDef.getElementsByTagNameNS
                    ("http://schemas.xmlsoap.org/wsdl/", "service");
            svcName = getElementAttribute(nlist.item(0), "name");
            svcName = cleanDot(svcName);

            // Ports are looked up only under the first service element, so ports of any other
            // service are never seen.
            nlist = ((Element) nlist.item(0)).
                    getElementsByTagNameNS
                    ("http://schemas.xmlsoap.org/wsdl/", "port");
            // Unlike the other three names, the port name is not passed through cleanDot.
            portName = getElementAttribute(nlist.item(0), "name");

            // namespace の map の生成
            nsMap.put(serviceDescName, mapNS);
            emitter.setNamespaceMap(nsMap);

            // 出力ディレクトリの設定
            emitter.setOutputDir(outDir);

            // java クラスの生成
            emitter.emit(serviceURL);

            // コンパイル JavaCompiler を用いる
            JavaCompiler compiler = new JavaCompiler();
            // The paths are built by plain concatenation, so outDir must end with a separator. For
            // example, outDir "out/", mapNS "proxy" and portType "Hello" give the file
            // "out/proxy/Hello.java" and the class "proxy.Hello".
            compiler.compile(outDir + mapNS + "/" + pTypeName + ".java",
                    mapNS + "." + pTypeName);
            compiler.compile(
                    outDir + mapNS + "/" + svcName + "Locator.java",
                    mapNS + "." + svcName + "Locator");
            compiler.compile(
                    outDir + mapNS + "/" + bdgName + "Stub.java",
                    mapNS + "." + bdgName + "Stub");
            return true;
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace(System.out);
            return false;
        }
    }

    public String portTypeName() {
        return pTypeName;
    }

    public String stubFactoryName() {
        return svcName + "Locator";
    }

    public String stubName() {
        return bdgName + "Stub";
    }

    public String portName() {
        return portName;
    }

    private static String getElementAttribute(Node current, String attrName) {
        return ((Element) current).getAttribute(attrName);
    }

    /**
     * 最初の '.' を削除し、その直後の文字を大文字にします。
     */
    private String cleanDot(String name) {
        // Only the first dot is handled. For example, "my.svc" becomes "mySvc", while "abc." is
        // returned unchanged because nothing follows the dot.
        int dotPos = name.indexOf('.');
        if (dotPos > -1 && dotPos + 1 < name.length()) {
            char afterDot = name.charAt(dotPos + 1);
            return name.substring(0, dotPos) + Character.toUpperCase(afterDot)
                    + name.substring(dotPos + 2);
        }
        return name;
    }

}

/*
 * Parses the framework configuration XML with DOM and maps each action's url attribute to an
 * ActionConfig holding its class name and its forward and parameter name/value pairs. The map is
 * built fresh on each call; nothing is cached.
 */
package framework.action;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * フレームワーク設定ファイル framework-config.xml を読み込む。
 * <pre>
 * &lt;framework-config&gt;
 *   &lt;action url="/xxx" class="アクションクラス名"&gt;
 *     &lt;parameter name="bean" value="Bean クラス名"/&gt;
 *     &lt;forward name="論理名" path="/view/xxx.jsp"/&gt;
 *   &lt;/action&gt;
 * &lt;/framework-config&gt;
 * </pre>
 */
public class Config {

    /**
    設定ファイルを読み、url と ActionConfig の対応を返す。
    */
    public static HashMap load(String filePath) throws ConfigException {
        HashMap actionConfigs = new HashMap();
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(new File(filePath));
            // getElementsByTagName matches at any depth, here and in the nested lookups below.
            NodeList actions = document.getElementsByTagName("action");
            for (int i = 0; i < actions.getLength(); i++) {
                Element action = (Element) actions.item(i);
                HashMap forwards = new HashMap();
                NodeList list = action.getElementsByTagName("forward");
                for (int j = 0; j < list.getLength(); j++) {
                    Element forward = (Element) list.item(j);
                    // A repeated name overwrites the earlier entry, so the last in document order
                    // wins; the same holds for parameters and for repeated urls.
                    forwards.put(forward.getAttribute("name"), forward.getAttribute("path"));
                }
                HashMap parameters = new HashMap();
                list = action.getElementsByTagName("parameter");
                for (int j = 0; j < list.getLength(); j++) {
                    Element parameter = (Element) list.item(j);
                    parameters.put(parameter.getAttribute("name"), parameter.getAttribute("value"));
                }
                actionConfigs.put(action.getAttribute("url"),
                        new ActionConfig(action.getAttribute("class"), forwards, parameters));
            }
        } catch (Exception e) {
            // Any parse or file error, or other exception in the loop, is wrapped so callers
            // handle one checked type.
            throw new ConfigException(e);
        }
        return actionConfigs;
    }
}

/*
 * Holds one action entry built by Config.load: the class name to run plus forward and parameter
 * maps keyed by name.
 */
package framework.action;

import java.util.HashMap;

/**
 * framework-config.xml の action 一つ分（クラス名、転送先、パラメータ）
 */
public class ActionConfig {
    // アクションクラス名
    String actionClassName;
    // 論理名と転送先パスの対応
    HashMap forwards;
    // パラメータ名と値の対応
    HashMap parameters;

    public ActionConfig(String actionClassName, HashMap forwards, HashMap parameters) {
        this.actionClassName = actionClassName;
        this.forwards = forwards;
        this.parameters = parameters;
    }

    public String getActionClassName() {
        return actionClassName;
    }

    /**
    論理名から転送先パスを得る。無ければ null。
    */
    public String getForward(String name) {
        // A null result passed to Dispatcher.forward makes it throw ServletException.
        return (String) forwards.get(name);
    }

    /**
     * Returns the map itself, so changes made through it are seen by later callers.
     */
    public HashMap getParameters() {
        return parameters;
    }
}

/*
 * Implements setActionConfig by storing it in actionConfig, leaving perform to subclasses.
 */
package framework.action;

/**
 * Bean を使わない単純なアクションの基底クラス
 */
public abstract class DefaultAction implements Action {

    // フレームワーク設定
    protected ActionConfig actionConfig;

    public void setActionConfig(ActionConfig actionConfig) {
        this.actionConfig = actionConfig;
    }
}

package framework.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ActionController から呼び出されるアクション
 */
public interface Action {
    /**
    フレームワーク設定の自分のエントリを受け取る。
    */
    public void setActionConfig(ActionConfig actionConfig) throws ServletException;

    /**
    要求を処理して転送先を返す。
    */
    public String perform(HttpServletRequest request, HttpServletResponse response)
            throws ServletException;
}

package framework.action;

import framework.util.Log;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import evritec.domain.CustomerBean;

/**
 * ログオン認証用アクションクラス。
 * 単純なアクションクラス。
 * setBeanProperties を必要としないので DefaultAction を継承する
 */
public class ValidateLogonAction extends DefaultAction {
    /**
    アクションクラスのメインメソッド。
    */
    public String perform(HttpServletRequest request,
                          HttpServletResponse response) throws ServletException {
        // CustomerBean をセットアップ
        CustomerBean customer = new CustomerBean();

        // CustomerBean の customerId プロパティをリクエストパラメータから設定
        String customerId = request.getParameter("customerId");
        // customerId is null when the parameter is absent; retrieve then decides the outcome.
        customer.setCustomerId(customerId);

        // validated フラグの初期値は false
        boolean validated = false;

        // HttpSessionオブジェクトを取得
        HttpSession session = request.getSession();

        // customer から DB のレコード情報を取得して、
        // それを自分自身に展開する

        try {
            // Any failure here, such as no matching record, goes to the catch and counts as a
            // failed logon.
            customer.retrieve();

            // ここまでくると自分自身 Bean プロパティが入っている
            // ID とリクエストから来たパスワードとの整合性を調べる
            String password = request.getParameter("password");

            // A missing password parameter throws NullPointerException, which the catch turns into
            // a failed logon.
            if (password.equals(customer.getPassword())) {
                // 整合性があると分かったので、認証前のセッション ID を替えてから
                // 認証用の Session パラメータをセット
                request.changeSessionId();
                // changeSessionId keeps the same session object and changes only its id, so the
                // reference taken earlier stays usable.
                session.setAttribute("customerId", customerId);
                validated = true;
            }
        } catch (Exception e) {
            // 例外はログに取るだけにして妥当フラグを更新しない
            // 認証失敗と同じ動きになる
            Log.write(e);
        }

        // ログオン成功か失敗かで分岐

        if (validated) {
            // Session に forwardValidLogon があればそこへ、
            // 無ければ設定の valid の転送先へ転送

            String forwardValidLogon = (String) session.getAttribute("forwardValidLogon");
            // 後片付け
            session.removeAttribute("forwardValidLogon");

            // A target stored earlier in the session takes precedence and is removed first, so it
            // is used only once.
            return (forwardValidLogon == null ? actionConfig.getForward("valid")
                    : forwardValidLogon);
        } else {
            // データベースの情報とリクエストパラメータの不整合でエラー

            // 遷移先のページで message 属性を使って
            // ユーザにメッセージを表示するためのリクエストセットアップ
            request.setAttribute("message", "無効なユーザー ID またはパスワード");
            // An unknown id and a wrong password both get this same message.
            return actionConfig.getForward("invalid");
        }
    }
}

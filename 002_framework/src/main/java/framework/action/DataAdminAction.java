/*
 * Handles a data-editing form. A new bean is filled from session attributes and then from request
 * parameters. One of retrieve, insert, update or delete is chosen by which button parameter is
 * present, and the outcome picks a configured forward name plus mode and message request
 * attributes for the next page. The bean is also stored as a request attribute named after its
 * class, and when no forward was chosen the "default" forward is used.
 */
package framework.action;

import framework.domain.DataBean;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * データ変更用アクション
 */
public class DataAdminAction extends BeanMappedAction {
    /**
    データ処理用デフォルト要求処理。
    */
    public String perform(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        // BeanMappedAction
        // Bean のプロパティを設定する（リクエストパラメータ版,セッション属性版）。
        // をつかう

        DataBean dataBean = (DataBean) getBeanInstance();
        setBeanProperties(dataBean, request.getSession());
        // Parameters are applied after session attributes, so a non-empty parameter wins over an
        // attribute of the same name.
        setBeanProperties(dataBean, request);


        // 次の jsp へ渡すメッセージ
        String message = "";

        // これもリクエスト属性として jsp へ渡す
        String mode = "edit";

        String forward = null;

        try {
            request.setCharacterEncoding("UTF-8");
        } catch (Exception e) {
            forward = actionConfig.getForward("encodingFailed");
            message = e.getMessage();
        }

        // An image submit button sends name.x and name.y instead of name, so both forms are
        // checked. Branches are tried in the order retrieve, insert, update, delete, and only the
        // first match runs, so a request carrying both insert and delete inserts.
        if ((request.getParameter("retrieve") != null) ||
                (request.getParameter("retrieve.x") != null)) {
            try {
                retrieve(request, response, dataBean);
                // A successful retrieve leaves message empty. Failures here use getMessage, while
                // the other operations use toString, which adds the exception class name.
                forward = actionConfig.getForward("afterRetrieve");
            } catch (Exception e) {
                forward = actionConfig.getForward("afterRetrieveFailed");
                message = e.getMessage();
            }
        } else if ((request.getParameter("insert") != null) ||
                (request.getParameter("insert.x") != null)) {

            try {
                insert(request, response, dataBean);
                forward = actionConfig.getForward("afterInsert");
                message = "挿入に成功";
            } catch (Exception e) {
                forward = actionConfig.getForward("afterInsertFailed");
                message = e.toString();
            }
        } else if ((request.getParameter("update") != null) ||
                (request.getParameter("update.x") != null)) {

            try {
                update(request, response, dataBean);
                forward = actionConfig.getForward("afterUpdate");
                message = "更新に成功";
            } catch (Exception e) {
                forward = actionConfig.getForward("afterUpdateFailed");
                message = e.toString();
            }
        } else if ((request.getParameter("delete") != null) ||
                (request.getParameter("delete.x") != null)) {

            try {
                delete(request, response, dataBean);
                forward = actionConfig.getForward("afterDelete");
                message = "削除に成功";
                mode = "deleted";
            } catch (Exception e) {
                forward = actionConfig.getForward("afterDeleteFailed");
                message = e.toString();
            }
        } else {
            mode = "new";
            forward = actionConfig.getForward("new");
        }

        // Class.toString yields "class " plus the full name, so cutting after the last dot gives
        // the simple name. For framework.domain.DataBean that is DataBean, trimmed below to Data,
        // giving the attribute name theData.
        String className = dataBean.getClass().toString();
        className = className.substring(className.lastIndexOf(".") + 1);

        if (className.endsWith("Bean")) {
            className = className.substring(0, className.length() - 4);
        }

        // setBeanProperties で分かった Beanの情報をセット
        // （SessionまたはRequestの属性に含まれていた情報）

        request.setAttribute("the" + className, dataBean);
        request.setAttribute("mode", mode);
        request.setAttribute("message", message);

        // forward String の取得
        // 直前に試みたBeanへの操作（retrieve, insert, delete, update）の
        // 結果で決まった転送先が forward String にセットされている

        if (forward == null) {
            // 転送先が決まっていなければデフォルトの転送先を使う
            forward = actionConfig.getForward("default");
        }

        // forward String は ActionController に渡される
        return forward;
    }

    /**
     * Each of the four operation methods only delegates to the DataBean method of the same name.
     * Request and response are unused here but available to an override. Any exception propagates
     * to perform, which then selects the matching failed forward.
     */
    public void insert(HttpServletRequest request,
                       HttpServletResponse response, DataBean dataBean)
            throws Exception {
        dataBean.insert();
    }

    public void update(HttpServletRequest request,
                       HttpServletResponse response, DataBean dataBean)
            throws Exception {
        dataBean.update();
    }

    public void delete(HttpServletRequest request,
                       HttpServletResponse response, DataBean dataBean)
            throws Exception {
        dataBean.delete();
    }

    public void retrieve(HttpServletRequest request,
                         HttpServletResponse response, DataBean dataBean)
            throws Exception {
        dataBean.retrieve();
    }
}

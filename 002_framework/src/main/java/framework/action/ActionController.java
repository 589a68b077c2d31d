/*
 * Front servlet that turns the request path info into an action. init loads the config map from
 * WEB-INF/framework-config.xml and creates an empty cache. Each GET or POST then looks up the
 * ActionConfig for its path, reuses or creates one Action for that path, calls perform, and passes
 * the returned forward name to Dispatcher. init must finish before any request, because both maps
 * are set there. Both maps are shared by all request threads: the config map is only read after
 * init, while the cache is read and filled under a lock.
 */
package framework.action;

import framework.util.Dispatcher;
import framework.util.Log;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Model2 フレームワークのエントリポイント
 */
public class ActionController extends javax.servlet.http.HttpServlet {
    // 設定ファイル（構造：{url,class,forward:[logical,path]}）
    HashMap actionConfigs;

    // 生成されたアクションオブジェクトをここへキャッシュ（構造：{url,object}）
    HashMap actions;

    /**
    設定ファイルを取り込み、アクションのキャッシュ領域を用意する
    */
    public void init() throws javax.servlet.ServletException {
        try {
            // このアプリケーションの設定ファイルの実パスを取得する
            String configFilePath = getServletContext().getRealPath("WEB-INF/framework-config.xml");

            // 設定読み込み
            actionConfigs = Config.load(configFilePath);

        } catch (ConfigException e) {
            Log.write(e);
            // A ServletException thrown from init keeps the container from putting the servlet
            // into service, so a bad config file stops every action rather than failing one
            // request at a time.
            throw new javax.servlet.ServletException(
                    "設定例外:" + e);
        }

        // アクションキャッシュの領域
        actions = new HashMap();
    }

    /**
    GET要求をprocessRequestで処理する。
    */
    protected void doGet(javax.servlet.http.HttpServletRequest request,
                         javax.servlet.http.HttpServletResponse response)
            throws javax.servlet.ServletException, java.io.IOException {

        processRequest(request, response);
    }

    /**
    POST要求をprocessRequestで処理する。
    */
    protected void doPost(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
            throws javax.servlet.ServletException, java.io.IOException {

        processRequest(request, response);
    }


    /**
    要求処理。
    <br>
    <ol>
      <li>PathInfo の値に対応
      <li>アクションの存在確認
      <li>アクションクラス名の実在確認
      <li>アクションクラスをHashMapにキャシュして使う
      <li>アクションの実行
      <li>フォワード先をDispatcherクラスが実行
    </ol>
    */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, java.io.IOException {


        // 要求URLからアクションを判定するため PathInfo を抽出
        String actionName = request.getPathInfo();

        // アクションプロパティを取り出す
        ActionConfig actionConfig = (ActionConfig) actionConfigs.get(actionName);

        if (actionConfig == null) {
            // アクションが定義されていないようだ
            // フレームワーク設定ファイルに記述が無い
            String errorMessage = "アクションが定義されていません:" + actionName;
            Log.write(errorMessage);
            throw new ServletException(errorMessage);
        }

        // フレームワーク設定ファイルからクラス名を抜き出す（このクラス名は要求PathInfoと対応）
        String actionClassName = actionConfig.getActionClassName();
        if (actionClassName == null) {
            // アクションクラスが定義されていないようだ
            // フレームワーク設定ファイルframework-config.xmlに記述が無い
            String errorMessage = "アクションクラスが定義されていません:" + actionName;
            Log.write(errorMessage);
            throw new ServletException(errorMessage);
        }

        // アクションクラスの生成
        // キャッシュはすべての要求スレッドが共有するので、取り出しと登録を同期する
        Action action;
        // One instance is created per path and then shared by all threads, so actions must keep
        // per-request data out of their fields. Locking the whole lookup stops two first requests
        // from building two instances, at the cost of briefly serializing every request at this
        // point.
        synchronized (actions) {
            action = (Action) actions.get(actionName);
            if (action == null) {
                // actionsキャッシュの中にこのアクションクラスのインスタンスが
                // 無いので、クラスローダ経由でコンストラクタを呼び出してインスタンス化して
                // キャッシュにぶち込む
                // この処理は、ここで行う必要はない、Factory を使ってもよい

                try {
                    // アクションクラスをロードする
                    Class actionClass = Class.forName(actionClassName);

                    // 引数なしのコンストラクタを使ってアクションクラスのインスタンスを生成
                    action = (Action) actionClass.newInstance();

                    // 判明した要求URL名 actionName とアクションコンフィグレーションの
                    // ペアの関連づけ
                    // アクションクラスから、アクションコンフィグオブジェクトに
                    // サクっとアクセスするため
                    action.setActionConfig(actionConfig);

                    // カレント actions HashMap に actionName と アクションオブジェクトを登録
                    actions.put(actionName, action);
                    // The put comes after setActionConfig, so if that throws (for example a
                    // bean-mapped action without a bean parameter), nothing is cached and the next
                    // request to the path tries again.
                    Log.write("アクションクラス" + actionClassName + "作成とマップ先" + actionName);
                } catch (Exception e) {
                    // Any failure here reaches the client as a ServletException holding only the
                    // message, and the stack trace goes only to the log. Such failures include an
                    // unknown class, a class that is not an Action, no usable no-arg constructor,
                    // or a throwing setActionConfig.
                    Log.write(e);
                    throw new ServletException(e.getMessage());
                }
            }
        }

        // ここまで来れば、取り出したアクションコンフィグとそれを含む Hashmap を
        // 使用して、アクションのエントリポイントを呼び出す

        try {
            // アクションメソッドを呼び出し、アクションから出てくる forward String を受け取る
            String forward = action.perform(request, response);

            // forward String を使って転送するための処理は
            // Dispatcher というクラスにまかせる
            Dispatcher.forward(request, response, forward);
        } catch (ServletException e) {
            Log.write(e);
            throw new ServletException(e);
        }
    }

}

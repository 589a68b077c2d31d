/*
 * Action base that binds a JavaBean class to an action and copies request or session data into new
 * instances of it. setActionConfig must run first: it reads the "bean" config parameter, loads
 * that class and keeps each introspected property descriptor by name. getBeanInstance and both
 * setBeanProperties methods rely on the beanClass and properties fields it sets. The controller
 * calls it once per cached instance, so these fields are shared by all request threads and only
 * read afterwards. Subclasses build a bean per request and then fill it; each property that cannot
 * be converted or set is printed and skipped rather than failing the request.
 */
package framework.action;

import framework.util.Log;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Action を実装して bean.class を処理できるようにした BeanMappedAction 抽象クラス。
 * Bean の読み込みとプロパティの設定を行う。
 *
 * HttpServletRequest 及び HttpSession から property 名と同じ名前の
 * 属性が入っているかどうかチェックし、
 * 入っていればその属性を Bean のプロパティとして設定するメソッド
 */
public abstract class BeanMappedAction implements Action {

    // フレームワーク設定
    protected ActionConfig actionConfig;
    // 対象の Bean クラス
    protected Class beanClass;
    // プロパティ名と PropertyDescriptor の対応
    protected HashMap properties = new HashMap();


    public void setActionConfig(ActionConfig actionConfig) throws ServletException {
        this.actionConfig = actionConfig;

        // The "bean" entry is the only parameter read here; its value must be a fully qualified
        // class name that this class's loader can find.
        HashMap parameters = actionConfig.getParameters();

        // Bean クラス名を読み込む
        String beanClassName = (String) parameters.get("bean");
        if (beanClassName == null) {
            throw new ServletException("framework-config.xml 内で bean が定義されていません");
        }


        try {
            // このクラスは抽象クラスであり、bean の指定を受け取る側
            // なので、自分のクラスローダ経由で bean classname から実際のクラスの存在を確認
            beanClass = Class.forName(beanClassName);
            Log.write("-> bean: " + beanClass);

            // Bean のプロパティが何であるかを知るために JavaBeans の Introspector を使用
            BeanInfo info = Introspector.getBeanInfo(beanClass);

            // プロパティの情報（PropertyDescriptor）を取得
            PropertyDescriptor[] pd = info.getPropertyDescriptors();

            // PropertyDescriptorの情報をハッシュテーブルにコピー
            for (int i = 0; i < pd.length; i++) {
                // Introspector also reports read-only properties, such as class from Object, and
                // they are stored too. Their write method is null, so a matching parameter or
                // attribute later makes invoke throw, and the per-property catch absorbs that.
                try {
                    // プロパティ名をキーに PropertyDescriptor を保管
                    properties.put(pd[i].getName(), pd[i]);
                } catch (Exception e) {
                } // 何もしない
            }
        } catch (ClassNotFoundException e) {
            Log.write(e);
            throw new ServletException(e);
        } catch (IntrospectionException e) {
            Log.write(e);
            throw new ServletException(e);
        }
    }

    //
    // ここまでくると、
    // 1. フレームワーク設定ファイルからアクションクラスの情報を集めた
    // 2. 唯一の引数として bean と言う名前で Bean のクラス名が渡ってくる
    // 3. bean で指定されたものがもし実際に呼び出されるなら、注入すべき
    // プロパティーの一覧を作る
    //

    /**
    Bean のインスタンスを取得。
    bean クラス名から Bean のインスタンスを生成する
    */
    protected Object getBeanInstance() throws ServletException {
        Object bean = null;

        // A new bean is built on each call, so beans are never shared between requests. The class
        // needs an accessible no-arg constructor, and any failure, including one thrown by the
        // constructor, becomes a ServletException naming the class.
        try {
            // 引数なしのコンストラクタでインスタンスを生成
            bean = beanClass.newInstance();
        } catch (Exception e) {
            String errorMessage = "bean のインスタンスを生成する際のエラー" + beanClass.getName() + ": " + e;
            Log.write(e);
            throw new ServletException(errorMessage);
        }

        return bean;
    }

    /**
    Bean のプロパティを設定する（リクエストパラメータ版）。
    ページパラメータを Bean のプロパティとして設定する
    @param bean 設定対象の Bean
    @param request HttpServletRequestオブジェクト
    */
    protected void setBeanProperties(Object bean, HttpServletRequest request) {

        try {
            // Under the servlet rules, the encoding only affects parameter decoding if it is set
            // before the first parameter is read in this request. A failure here is printed and
            // processing continues with whatever encoding applies.
            request.setCharacterEncoding("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parameter の名前一つ一つの値が HttpServletRequest内にあるかどうか調べて、あるなら
        // プロパティの setXXX() を呼び出す。JavaBeans の Introspector を使って
        // プロパティの一覧をはじめに作ったから、このようなことができる

        // HttpServletRequest 内のパラメータ名の一覧を取得
        Enumeration parameterNames = request.getParameterNames();

        // 上記一覧を一つずつチェックしていく
        while (parameterNames.hasMoreElements()) {
            // getParameter returns only the first value, so for a multi-valued parameter the rest
            // are ignored. Empty values and names with no matching property are skipped, so a
            // blank form field leaves the bean's current value unchanged, for example one copied
            // from the session.
            String parameterName = (String) parameterNames.nextElement();
            // パラメーターの一つを取り出す

            String parameterValue = request.getParameter(parameterName);
            // パラメーターの値があるか調べる
            // Beanのプロパティと等しい属性が存在するか調べる

            if (parameterValue.equals("") || (!properties.containsKey(parameterName)))
                continue;

            try {
                // そのプロパティの PropertyDescriptor を properties から取り出す

                PropertyDescriptor pd = (PropertyDescriptor) properties.get(parameterName);
                Method method = pd.getWriteMethod();
                Class propertyType = pd.getPropertyType();

                Object value = null;
                // プロパティの型がプリミティブ型か参照型かチェック

                if (propertyType.isPrimitive()) {
                    // プリミティブ型のプロパティには、文字列を対応するラッパー型へ変換して渡す

                    if (propertyType.getName().equals("int")) {
                        // Each conversion parses the whole string: "12" becomes Integer 12, while
                        // "12.5" or "abc" throws NumberFormatException. The catch below prints
                        // that and leaves the property unset.
                        value = Integer.valueOf(parameterValue);
                    } else if (propertyType.getName().equals("double")) {
                        value = Double.valueOf(parameterValue);
                    } else if (propertyType.getName().equals("float")) {
                        value = Float.valueOf(parameterValue);
                    } else if (propertyType.getName().equals("short")) {
                        value = Short.valueOf(parameterValue);
                    } else if (propertyType.getName().equals("long")) {
                        value = Long.valueOf(parameterValue);
                    } else if (propertyType.getName().equals("byte")) {
                        value = Byte.valueOf(parameterValue);
                    } else if (propertyType.getName().equals("boolean")) {
                        // Boolean.valueOf gives true only for "true" in any letter case, so "on"
                        // or "1" sets false.
                        value = Boolean.valueOf(parameterValue);
                    } else if (propertyType.getName().equals("char")) {
                        // Only the first character is used: "xyz" sets 'x'.
                        value = new Character(parameterValue.charAt(0));
                    }
                } else {
                    // プロパティの型が参照型なので、String を引数に取るコンストラクタで
                    // リクエストに乗っかってきた文字列からオブジェクトを生成する
                    // この下で setXXX() に格納する

                    // コンストラクタの引数型を示すクラスオブジェクトを用意する
                    Class[] parameterTypes = {String.class};

                    // プロパティの型に対してコンストラクタを要求
                    Constructor constructor = propertyType.getDeclaredConstructor(parameterTypes);

                    // 引数が文字列だから
                    String[] constructorArgs = {parameterValue};

                    // The property type must declare a constructor taking one String, as String
                    // and the numeric wrappers do; otherwise getDeclaredConstructor throws and
                    // this parameter is skipped.
                    value = constructor.newInstance(constructorArgs);
                }

                // bean.setProperty(value); を呼び出す

                // 引数はすべてオブジェクト
                Object[] args = {value};
                // Reflection unwraps a wrapper value to match a primitive setter, so an Integer
                // can be passed to a setter taking int.
                method.invoke(bean, args);

                Log.write(beanClass.getName() + "プロパティ" + parameterName + "設定" + parameterValue + "ページパラメータを使用");
            } catch (Exception e) {
                // ＊以下、例外はほっとく
                System.out.println(e);
            }
        }
    }

    /**
    Bean のプロパティを設定する（セッション属性版）。
    @param bean 設定対象の Bean
    @param session HttpSessionオブジェクト
    */
    protected void setBeanProperties(Object bean, HttpSession session) {

        // 属性の名前一つ一つについて同名のプロパティがあるかどうか調べて、あるなら
        // プロパティの setXXX() を呼び出す。JavaBeans の Introspector を使って
        // プロパティの一覧をはじめに作ったから、このようなことができる

        // HTTPセッション属性の一覧を取得
        Enumeration attributes = session.getAttributeNames();

        while (attributes.hasMoreElements()) {
            // Unlike the request version, the attribute value is passed without conversion and
            // without an empty-value check. If its type does not fit the setter, invoke throws
            // IllegalArgumentException and the property is skipped.
            String attributeName = (String) attributes.nextElement();
            // それがセットするべきプロパティかどうか
            if (properties.containsKey(attributeName)) {
                try {
                    // そのプロパティの PropertyDescriptor を properties から取り出す
                    PropertyDescriptor pd = (PropertyDescriptor) properties.get(attributeName);
                    Method method = pd.getWriteMethod();

                    // セッション属性の値をそのまま使う
                    Object value = session.getAttribute(attributeName);

                    // bean.setProperty(value); を呼び出す
                    Object[] args = {value};
                    method.invoke(bean, args);

                    Log.write(beanClass.getName() + "プロパティ" + attributeName + " 設定" + value + "セッション属性を使用");
                } catch (Exception e) {
                    // ＊以下、例外はほっとく
                    System.out.println(e);
                }
            }
        }
    }

    /**
    アクションクラスであるために要求される抽象メソッド。
    */
    abstract public String perform(HttpServletRequest request,
                                   HttpServletResponse response)
            throws javax.servlet.ServletException;
}

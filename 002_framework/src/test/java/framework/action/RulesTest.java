/*
 * Checks, without a server, the rules the jobs lean on: how DataAdminAction copies request
 * parameters or session attributes into a bean's typed properties, which operation and forward
 * each button name selects, and how CDList filters and pages its rows. Requests and sessions are
 * dynamic proxies over Hashtables, and each action gets an ActionConfig whose forward names map to
 * a slash plus the name.
 */
package framework.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import evritec.domain.CDValue;
import evritec.list.CDList;
import framework.domain.DataBean;

/**
 * ジョブが頼る規則：パラメータから Bean への変換、DataAdminAction のボタン名、CDList の条件とページ
 */
public class RulesTest {

    // 操作を記録するだけの DataBean
    public static class RecorderBean implements DataBean {
        /**
         * Static because the action builds its own bean from the class name in the config, so the
         * test cannot reach the instance.
         */
        static String done;
        public void retrieve() { done = "retrieve"; }
        public void insert() { done = "insert"; }
        public void update() { done = "update"; }
        /**
         * Always throws, so the delete button exercises the failure path.
         */
        public void delete() throws Exception { throw new Exception("消せない"); }
    }

    // パラメータと属性を Hashtable に持つ要求（セッションは session の属性を持つ）
    static HttpServletRequest request(final Hashtable params, final Hashtable session) {
        // Request attributes, filled by setAttribute and read back by getAttribute.
        final Hashtable attributes = new Hashtable();
        final HttpSession httpSession = (HttpSession) proxy(HttpSession.class, session, null);
        return (HttpServletRequest) proxy(HttpServletRequest.class, params, new Object[] {attributes, httpSession});
    }

    static Object proxy(Class type, final Hashtable values, final Object[] extra) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                // && binds tighter than ||, so getParameterNames always answers from values, while
                // getAttributeNames does so only for the session proxy, whose extra is null.
                if (name.equals("getParameterNames") || name.equals("getAttributeNames") && extra == null)
                    return values.keys();
                if (name.equals("getParameter") || name.equals("getAttribute") && extra == null)
                    return values.get(args[0]);
                // getSession returns the session proxy kept in extra[1]; any method not handled
                // here returns null.
                if (name.equals("getSession"))
                    return extra[1];
                if (name.equals("setAttribute"))
                    ((Hashtable) extra[0]).put(args[0], args[1]);
                if (name.equals("getAttribute"))
                    return ((Hashtable) extra[0]).get(args[0]);
                return null;
            }
        });
    }

    static Hashtable table(Object[] pairs) {
        Hashtable t = new Hashtable();
        // Pairs alternate key and value, so the array needs an even length or pairs[i + 1] runs
        // past its end.
        for (int i = 0; i < pairs.length; i += 2)
            t.put(pairs[i], pairs[i + 1]);
        return t;
    }

    static ActionConfig config(Class bean, String[] forwards) {
        HashMap paths = new HashMap();
        for (int i = 0; i < forwards.length; i++)
            paths.put(forwards[i], "/" + forwards[i]);
        HashMap parameters = new HashMap();
        parameters.put("bean", bean.getName());
        return new ActionConfig(DataAdminAction.class.getName(), paths, parameters);
    }

    @Test
    public void requestParametersConvertToPropertyTypes() throws Exception {
        DataAdminAction action = new DataAdminAction();
        action.setActionConfig(config(CDValue.class, new String[0]));
        CDValue cd = new CDValue();
        cd.setTitle("before");
        cd.setCdId(4);
        // Price 1999.5 becomes a double and categoryId 7 an int; the empty title, the unparsable
        // cdId x1 and nosuch, which matches no property, leave the bean as it was, so title stays
        // before and cdId stays 4.
        action.setBeanProperties(cd, request(table(new Object[] {
            "price", "1999.5", "categoryId", "7", "title", "", "cdId", "x1", "nosuch", "1"}), null));
        assertEquals(1999.5, cd.getPrice(), 0);
        assertEquals(7, cd.getCategoryId());
        assertEquals("before", cd.getTitle());
        assertEquals(4, cd.getCdId());
        // From the session, the String title T is set, but the String 5 is not turned into the int
        // artistId, which stays 0.
        action.setBeanProperties(cd, request(null, table(new Object[] {"title", "T", "artistId", "5"})).getSession());
        assertEquals("T", cd.getTitle());
        assertEquals(0, cd.getArtistId());
    }

    @Test
    public void buttonNamesPickTheOperation() throws Exception {
        DataAdminAction action = new DataAdminAction();
        action.setActionConfig(config(RecorderBean.class, new String[] {"afterRetrieve", "afterInsert",
            "afterUpdate", "afterDeleteFailed", "new"}));
        String[] buttons = {"retrieve", "insert.x", "update"};
        String[] forwards = {"/afterRetrieve", "/afterInsert", "/afterUpdate"};
        for (int i = 0; i < buttons.length; i++) {
            RecorderBean.done = null;
            HttpServletRequest req = request(table(new Object[] {buttons[i], "1"}), new Hashtable());
            assertEquals(forwards[i], action.perform(req, null));
            // insert.x starts with insert, so an image button's coordinate name selects the same
            // operation as its plain name.
            assertTrue(buttons[i].startsWith(RecorderBean.done));
            assertEquals("edit", req.getAttribute("mode"));
        }
        HttpServletRequest req = request(table(new Object[] {"delete.x", "1"}), new Hashtable());
        // The exception from delete is caught; its toString goes into the message attribute, and
        // the afterDeleteFailed forward is returned.
        assertEquals("/afterDeleteFailed", action.perform(req, null));
        assertEquals("java.lang.Exception: 消せない", req.getAttribute("message"));
        // save is not a known button, so the action returns the new forward and sets mode to new.
        req = request(table(new Object[] {"save", "1"}), new Hashtable());
        assertEquals("/new", action.perform(req, null));
        assertEquals("new", req.getAttribute("mode"));
    }

    static int count(CDList list) {
        int n = 0;
        // The update clause advances the iterator, so each element adds one to n.
        for (Iterator i = list.iterator(); i.hasNext(); i.next())
            n++;
        return n;
    }

    @Test
    public void cdListFiltersAndHasMoreRows() throws Exception {
        CDList list = new CDList();
        list.setArtistName("evans");
        list.setTitle("w");
        list.find();
        assertEquals(1, count(list));
        assertEquals("Waltz for Debby", ((CDValue) list.iterator().next()).getTitle());
        assertFalse(list.isHasMoreRows());
        list = new CDList();
        list.setCategoryId(2);
        list.find();
        assertEquals(1, count(list));
        list = new CDList();
        list.setArtistId(1);
        list.setMaxRows(3);
        // Artist 1 with maxRows 3 gives three rows with more waiting; from row 4 only one row is
        // left, so artist 1 has four CDs.
        list.find();
        assertEquals(3, count(list));
        assertTrue(list.isHasMoreRows());
        list = new CDList();
        list.setArtistId(1);
        list.setStartRow(4);
        list.find();
        assertEquals(1, count(list));
        assertFalse(list.isHasMoreRows());
        list = new CDList();
        // Starting at row 9 with no filter finds nothing, so fewer than nine CDs are stored in
        // all.
        list.setStartRow(9);
        list.find();
        assertEquals(0, count(list));
        assertFalse(list.isHasMoreRows());
    }
}

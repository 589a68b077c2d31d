/*
 * Four persistence calls on a bean's own fields; CustomerBean implements them over its customer
 * table.
 */
package framework.domain;

/**
 * DataAdminAction で作成・取得・更新・削除できる Bean
 */
public interface DataBean {
    public void retrieve() throws Exception;

    public void insert() throws Exception;

    public void update() throws Exception;

    public void delete() throws Exception;
}

/*
 * Base for paged searches: a subclass's find runs its query and appends rows with add, and a page
 * is described by startRow and maxRows, five rows from row 1 by default.
 */
package framework.list;

import framework.action.ListException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ページ単位で検索結果を保持するリスト
 */
public abstract class ListBean {
    // 検索に使う SQL
    protected String sql;
    // ページの最初の行（1 から数える）
    protected int startRow = 1;
    // 一つのページの行数
    protected int maxRows = 5;
    // 次のページがあるかどうか
    protected boolean hasMoreRows;
    // 検索結果
    protected ArrayList list = new ArrayList();

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public boolean isHasMoreRows() {
        return hasMoreRows;
    }

    /**
     * Appends without checks; nothing here clears the list, so it grows with every add.
     */
    public void add(Object item) {
        list.add(item);
    }

    public Iterator iterator() {
        return list.iterator();
    }

    // 一致する行を検索してリストに加える
    public abstract void find() throws ListException;
}

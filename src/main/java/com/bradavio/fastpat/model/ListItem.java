/*
 * A tagged row for a mixed list. Both fields are settable, and type defaults to 0 until setType is
 * called.
 */
package com.bradavio.fastpat.model;

/**
 * One row of the task center lists: data is a header String or a TaskInfo.Task, as type says.
 */
public class ListItem {

    private int type;
    /**
     * Because the type is Object, readers cast it after checking type, and a mismatch throws
     * ClassCastException.
     */
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

package com.oblanix.tasker.network.Entity;

/**
 * One choice of a pick list: the id sent to the server, the name shown, and whether it is the
 * chosen one.
 */
public class BeanSelect {
    private String id;
    private String name;
    private boolean isSelect;

    public BeanSelect(String id, String name) {
        this(id, name, false);
    }

    public BeanSelect(String id, String name, boolean isSelect) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }
}

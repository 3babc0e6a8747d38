/*
 * Serializable base that carries a server status code, starting at 0, and an error text, starting
 * null; most entities in this package extend it, though ErroType and HomeInfo do not.
 */
package com.oblanix.tasker.network.Entity;

import java.io.Serializable;

/**
 * 基础数据实体。
 */
public class BaseEntity implements Serializable {
    /* 服务器返回的标识 */
    private int error = 0;

    /**
     * 设置标识。
     * @param e:标识值。
     */
    public void setError(int e) {
        error = e;
    }

    /**
     * 获取标识。
     * @return 标识值。
     */
    public int getError() {
        return error;
    }

    /* 错误信息 */
    private String errortext;

    public void setErrorText(String t) {
        errortext = t;
    }

    public String getErrorText() {
        return errortext;
    }
}

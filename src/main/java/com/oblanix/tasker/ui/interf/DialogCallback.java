/*
 * Confirm and cancel callback pair, each taking any number of strings, possibly none.
 */
package com.oblanix.tasker.ui.interf;

/**
 * 自定义对话框回调接口
 * @param <T>
 */
public interface DialogCallback<T> {

    void ok(String... type);

    void cancel(String... type);
}

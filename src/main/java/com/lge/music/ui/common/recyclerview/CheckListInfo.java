/*
 * Holds the check state of one list row: an item id, whether it is checked, and optional views for
 * the check area, a drag handle and a view stub. The id is given directly or taken from a
 * Component, which is then kept as well. Every field can be changed afterwards through setters.
 */
package com.lge.music.ui.common.recyclerview;

import android.view.View;
import android.view.ViewStub;

import com.lge.music.playback.model.Component;

public class CheckListInfo {
    private long mId;
    private boolean mChecked;
    private View mCheckLayout;
    private Component mComponent;
    private View mHandlerLayout;
    private ViewStub mViewStub;

    public ViewStub getViewStub() {
        return mViewStub;
    }

    public void setViewStub(ViewStub viewStub) {
        mViewStub = viewStub;
    }

    public View getHandlerLayout() {
        return mHandlerLayout;
    }

    public void setHandlerLayout(View handlerLayout) {
        mHandlerLayout = handlerLayout;
    }

    /**
     * Without a component, getComponent returns null until setComponent is called.
     */
    public CheckListInfo(long id, boolean checked) {
        this(id, checked, null);
    }

    public CheckListInfo(long id, boolean checked, View checkLayout) {
        mId = id;
        mChecked = checked;
        mCheckLayout = checkLayout;
    }

    public CheckListInfo(Component component, boolean checked) {
        this(component, checked, null);
    }

    /**
     * The id is copied from component.getId() once, so a null component throws
     * NullPointerException; a later setId or setComponent does not keep the id and the component
     * in step.
     */
    public CheckListInfo(Component component, boolean checked, View checkLayout) {
        mId = component.getId();
        mChecked = checked;
        mCheckLayout = checkLayout;
        mComponent = component;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public View getCheckLayout() {
        return mCheckLayout;
    }

    /**
     * Unlike the other setters, this returns this so it can be chained.
     */
    public CheckListInfo setCheckLayout(View checkLayout) {
        mCheckLayout = checkLayout;
        return this;
    }

    public void setComponent(Component component) {
        mComponent = component;
    }

    public Component getComponent() {
        return mComponent;
    }

    @Override
    public String toString() {
        // The component and view stub are left out of the text.
        return "CheckListInfo{" +
                "mId=" + mId +
                ", mChecked=" + mChecked +
                ", mCheckLayout=" + mCheckLayout +
                ", mHandlerLayout=" + mHandlerLayout +
                '}';
    }
}

package com.prisarix.mdlmobile.controller.fragment;

import android.support.v4.app.Fragment;

/**
 * A screen shown in a tab of MainTabs. The tab tells its content when it is shown or left, and a
 * content can show another in its place within the same tab; back returns to it.
 */
public abstract class Content extends Fragment {
    protected boolean isvisible = false;
    private Content previous;

    public void onVisible() {
        isvisible = true;
        getActivity().setTitle(getActionTitle());
    }

    public void onInvisible() {
        isvisible = false;
    }

    public abstract String getActionTitle();

    public void transitionTo(Content next) {
        onInvisible();
        next.previous = this;
        getFragmentManager().beginTransaction().hide(this).add(getId(), next).commitNow();
        next.onVisible();
    }

    /**
     * Shows again the content this one replaced; false when this is the first of its tab.
     */
    public boolean goBack() {
        if (previous == null) {
            return false;
        }
        onInvisible();
        getFragmentManager().beginTransaction().remove(this).show(previous).commitNow();
        previous.onVisible();
        return true;
    }
}

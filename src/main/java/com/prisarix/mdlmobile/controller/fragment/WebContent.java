/*
 * The web tab's content: a web view rooted at the configured web path. It calls load() each time
 * it becomes visible, whether from a tab switch, a resume after pause or a return from a pushed
 * content.
 */
package com.prisarix.mdlmobile.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.view.MdlWebView;

/**
 * The web tab: the dealer's web pages, loaded each time the tab is shown.
 */
public class WebContent extends Content {
    private MdlWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new MdlWebView(getActivity()).setRootPath(getString(R.string.path_web_root));
        return webView;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The view exists by now: MainTabs adds the fragment with commitNow before any selectTab
        // calls onVisible.
        webView.load();
    }

    @Override
    public String getActionTitle() {
        return getString(R.string.tab_web);
    }
}

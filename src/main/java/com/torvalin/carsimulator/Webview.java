package com.torvalin.carsimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.configureit.citapp.BaseFragment;
import com.hiddenbrains.lib.utils.common.ConfigTags;

/**
 * The web view screen: shows the page kept in strings.xml as webview_ followed by the session value
 * "webview", such as webview_feedback.
 */
public class Webview extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setV(inflater.inflate(R.layout.webview, container, false));
        return getV();
    }

    @Override
    public void onScreenLoad() {
        super.onScreenLoad();
        String page = "webview_" + getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "webview");
        int url = getResources().getIdentifier(page, "string", getActivity().getPackageName());
        ((WebView) getV().findViewById(R.id.WEB_VIEW)).loadUrl(getString(url));
    }
}

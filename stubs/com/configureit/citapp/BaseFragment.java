package com.configureit.citapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.configureit.screennavigation.CITCoreActivity;
import com.hiddenbrains.lib.uicontrols.CITControl;
import com.hiddenbrains.lib.utils.common.ConfigTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app-builder framework's screen, which no registry serves. Once a screen's view
 * exists it loads the screen (onScreenLoad, then onLoad for each control that asks for it) and
 * routes clicks on the layout's buttons to onClickEvent. It also gives screens the session, alerts,
 * navigation and the outside apps that open addresses and share.
 */
public class BaseFragment extends Fragment {

    private View v;
    private View loadedView;
    private List<Object> inputParams = Collections.emptyList();

    public View getV() {
        return v;
    }

    public void setV(View v) {
        this.v = v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A screen that keeps its view gets it back from the back stack already loaded.
        if (view != loadedView) {
            loadedView = view;
            onScreenLoad();
            loadControls(view);
        }
    }

    private void loadControls(View view) {
        if (view instanceof Button) {
            view.setOnClickListener(button -> onClickEvent(new CITControl(button), button.getId(), button, new ArrayList<>()));
        }
        if (view.getId() != View.NO_ID) {
            String tag = getResources().getResourceEntryName(view.getId());
            if (isControlLoadEventConfigured(tag)) {
                onLoad(tag, view.getId(), new ArrayList<>());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                loadControls(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onViewWillAppear();
    }

    @Override
    public void onResume() {
        super.onResume();
        onViewDidAppear();
    }

    @Override
    public void onPause() {
        super.onPause();
        onViewWillDisAppear();
    }

    public void onScreenLoad() {
    }

    public void onViewWillAppear() {
    }

    public void onViewDidAppear() {
    }

    public void onViewWillDisAppear() {
    }

    public boolean isControlLoadEventConfigured(String tag) {
        return false;
    }

    public void onLoad(String tag, int controlId, ArrayList<Object> controlData) {
    }

    public void onClickEvent(CITControl citControl, int id, View view, ArrayList<Object> inputParams) {
    }

    public void alertButtonClicked(CITControl citControl, String alertTag, String response, int responseIndex, ArrayList<Object> inputParams) {
    }

    public CITCoreActivity getCitCoreActivity() {
        return (CITCoreActivity) getActivity();
    }

    public void setInputParams(List<Object> inputParams) {
        this.inputParams = inputParams;
    }

    /** A session value, or a value of the last input parameters; "" when there is none. */
    public String getStringValueFromType(ConfigTags.SOURCE_TYPE type, String key) {
        if (type == ConfigTags.SOURCE_TYPE.SESSION) {
            return getCitCoreActivity().getSessionValue(key);
        }
        for (Object param : inputParams) {
            if (param instanceof Map && ((Map<?, ?>) param).containsKey(key)) {
                return String.valueOf(((Map<?, ?>) param).get(key));
            }
        }
        return "";
    }

    public void removeSession(String key) {
        getCitCoreActivity().removeSessionValue(key);
    }

    public void changeObjectProperty(int id, ConfigTags.PROPERTY_TYPE property, String value) {
        v.findViewById(id).setVisibility("1".equals(value) ? View.GONE : View.VISIBLE);
    }

    /** The control of the view whose id is named tag. */
    public CITControl findControlByID(String tag) {
        int id = getResources().getIdentifier(tag, "id", getActivity().getPackageName());
        return new CITControl(v.findViewById(id));
    }

    /**
     * Shows an alert with the comma-separated buttons, the first as the negative button and the
     * last as the positive one. A press reports the button's name and index to alertButtonClicked.
     */
    public void showAlert(int id, String title, String message, String buttons) {
        String alertTag = getResources().getResourceEntryName(id);
        String[] names = buttons.split(",");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        for (int i = 0; i < names.length; i++) {
            int index = i;
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                ArrayList<Object> params = new ArrayList<>();
                params.add(Collections.singletonMap("selectedButtonIndex", String.valueOf(index)));
                alertButtonClicked(findControlByID(alertTag), alertTag, names[index], index, params);
            };
            if (i == names.length - 1) {
                builder.setPositiveButton(names[i], listener);
            } else if (i == 0) {
                builder.setNegativeButton(names[i], listener);
            } else {
                builder.setNeutralButton(names[i], listener);
            }
        }
        builder.show();
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Leaves this screen for the previous one, or closes the app when there is none. */
    public void onBack(String layout, boolean... options) {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Shows fragment in this screen's place; "push" keeps this screen on the back stack. This screen
     * leaves before the new one enters, so a screen may clear its container as it goes.
     */
    public void redirect(String layout, Fragment fragment, String mode, boolean... options) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction().setReorderingAllowed(false).replace(getId(), fragment);
        if ("push".equals(mode)) {
            transaction.addToBackStack(layout);
        }
        transaction.commit();
    }

    /** Opens url; "EXTERNAL" hands it to an outside app. */
    public void openURL(String url, String target) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Offers text and url to a share chooser. */
    public void openShareActivity(int id, String text, String url, String extra) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text + url);
        startActivity(Intent.createChooser(share, null));
    }
}

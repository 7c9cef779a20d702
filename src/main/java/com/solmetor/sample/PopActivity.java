/*
 * Hosts one fragment in R.id.container under an action bar header of view-mode radios. With the
 * ToFragment action, it instantiates the fragment class named in the "bundel.name" extra and
 * passes all the extras plus "bundle.init" = true. Otherwise it shows a WebviewFragment for
 * BUNDLE_EXTRA_URL. The fragment is added only on a fresh start. Mode choices go to ModeManager,
 * which MainActivity reads when this screen returns with REFRESH.
 */
package com.solmetor.sample;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.solmetor.common.ModeManager;
import com.solmetor.event.ModeEvent;
import com.solmetor.webview.WebviewFragment;

import de.greenrobot.event.EventBus;

public class PopActivity extends Activity {

    /**
     * Intent action that selects the named-fragment path in onCreate.
     */
    public static String ToFragment = "to.fragment";

    public static String BUNDLE_EXTRA_URL = "com.nineyi.extra.url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        CustomMenu();
        setContentView(R.layout.webview_main);

        // A restored activity skips this, so the fragment is not added a second time.
        if (savedInstanceState == null) {
            Fragment fragment;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Bundle args = getIntent().getExtras();

            if (getIntent().getAction() != null && getIntent().getAction().equals(ToFragment)) {
                args.putBoolean("bundle.init", true);
                fragment = Fragment.instantiate(this, args.getString("bundel.name"), args);

            } else {
                String url = args.getString(BUNDLE_EXTRA_URL);
                fragment = WebviewFragment.newInstance(url);
            }
            // The custom animations apply to this one add.
            ft.setCustomAnimations(R.anim.toleft, R.anim.toright);
            ft.add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen and returns to the caller; any other item returns false.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Hides the add and edit buttons, which only MainActivity uses. Each radio posts its ModeEvent
     * and stores the mode. The radio for the stored mode is checked at start: 1 for list, 2 for
     * grid, any other value for single. Its event is posted again so listeners start in step.
     */
    private void CustomMenu() {

        View headView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
        ViewGroup RadioGroupView = (ViewGroup) headView.findViewById(R.id.radioGroup);

        for (int i = 0; i < RadioGroupView.getChildCount(); i++) {
            RadioGroupView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.listview_mode) {
                        EventBus.getDefault().post(new ModeEvent(1));
                        ModeManager.getDefault().setMode(1);
                    } else if (v.getId() == R.id.gridview_mode){
                        EventBus.getDefault().post(new ModeEvent(2));
                        ModeManager.getDefault().setMode(2);
                    }else if (v.getId() == R.id.singleview_mode){
                        EventBus.getDefault().post(new ModeEvent(3));
                        ModeManager.getDefault().setMode(3);
                    }
                }
            });
        }

        headView.findViewById(R.id.add_feed_btn).setVisibility(View.GONE);

        headView.findViewById(R.id.edit_btn).setVisibility(View.GONE);

        if (ModeManager.getDefault().getMode() == 1) {
            ((RadioButton) headView.findViewById(R.id.listview_mode)).setChecked(true);
            EventBus.getDefault().post(new ModeEvent(1));
        } else if (ModeManager.getDefault().getMode() == 2) {
            ((RadioButton) headView.findViewById(R.id.gridview_mode)).setChecked(true);
            EventBus.getDefault().post(new ModeEvent(2));
        } else {
            ((RadioButton) headView.findViewById(R.id.singleview_mode)).setChecked(true);
            EventBus.getDefault().post(new ModeEvent(3));
        }

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(headView, lp);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowCustomEnabled(true);
    }
}

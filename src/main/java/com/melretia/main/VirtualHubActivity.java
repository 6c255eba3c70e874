/*
 * Screen for the virtual hub. It loads the run-as-service flag and the service frequency from
 * preferences, saves them back on Apply, and starts or stops UploadDataService to match. It also
 * copies the database out on demand and shows status text and a device message list held by
 * Common. onCreate wires the views, then initialization registers this activity and its adapter
 * with Common, and onDestroy removes both. New status messages arrive through update from
 * IUpdateMessageListener.
 */
package com.melretia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.adapter.VirtualHubDeviceListAdapter;
import com.melretia.common.preferences;
import com.melretia.services.UploadDataService;
import com.jalnoria.main.R;
import com.zendeto.androidlelibrary.Utils;

import java.io.File;

public class VirtualHubActivity extends Activity implements IUpdateMessageListener {
    private TextView statusTextView;
    private ListView hubList;
    private VirtualHubDeviceListAdapter mHubListAdapter;

    /**
     * The lint check for newer APIs is silenced because the status-bar calls below sit behind a
     * runtime SDK check.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_hub);

        final CheckBox chk_runservice = (CheckBox) findViewById(R.id.chk_runservice);
        chk_runservice.setChecked(preferences.getRunAsService(getApplicationContext()));

        final EditText edt_servicefrequency = (EditText) findViewById(R.id.edt_servicefrequency);
        // The stored frequency is shown as text so the user can edit it.
        edt_servicefrequency.setText(preferences.getServiceFrequency(getApplicationContext()) + "");

        final Button btn_applyandsave = (Button) findViewById(R.id.btn_applyandsave);
        btn_applyandsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // An empty field shows a warning and stops before anything is written.
                if(TextUtils.isEmpty(edt_servicefrequency.getText())){
                    Toast.makeText(getApplicationContext(), "Please fill service frequency value.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final int serviceFrequency;
                // Non-numeric text, or a number outside int range such as "99999999999", throws
                // and aborts without saving. Zero and negatives such as "-5" pass.
                try {
                    serviceFrequency = Integer.parseInt(edt_servicefrequency.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Please fill a valid service frequency value.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Validation has passed by this point, so the keyboard is dismissed before the
                // settings are applied.
                hideSoftKeyboard(v);
                preferences.setRunAsService(getApplicationContext(), chk_runservice.isChecked());
                // When enabled, stopping first and then starting replaces a running instance
                // instead of leaving it as is. When disabled, the service is only stopped.
                if(chk_runservice.isChecked()){
                    getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                    getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));
                }
                else{
                    getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                }

                // Every apply turns the continuous-run flag off, whatever its previous value.
                preferences.setRunContinuously(getApplicationContext(), false);
                preferences.setServiceFrequency(getApplicationContext(), serviceFrequency);

                Toast.makeText(getApplicationContext(), "Setting saved successfully.", Toast.LENGTH_LONG).show();
            }
        });

        final Button btn_dbbackup = (Button) findViewById(R.id.btn_dbbackup);
        btn_dbbackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                hideSoftKeyboard(v);

                // copyDBToLocal yields the copied file or null, and on null no message appears.
                File obj = Utils.copyDBToLocal(getApplication());
                if (obj != null)
                    Toast.makeText(getApplicationContext(), "DB Backup successfully on => " + obj.getPath(), Toast.LENGTH_LONG).show();
            }
        });

        statusTextView = (TextView) findViewById(R.id.virtualHub_status);
        // Seeds the label with the last message kept in Common, so a status sent before this
        // screen opened is still visible.
        statusTextView.setText(Common.lastUpdatedMessage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar color only takes effect with this flag set, and both calls exist from
            // API 21 on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        // Must run after statusTextView is assigned, because registering the listener lets
        // update() write to it.
        initialization();
    }

    /**
     * Hides the keyboard for the caller's window. A null caller is ignored.
     */
    private void hideSoftKeyboard(final View caller) {
        if (caller != null) {
            try {
                // Posting defers the hide until the view's message queue runs it, after the
                // current click handling returns. Exceptions are printed, not rethrown.
                caller.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initialization() {
        // The adapter is built on the list Common returns, and Common is then given this adapter,
        // so Common and the ListView share it.
        mHubListAdapter = new VirtualHubDeviceListAdapter(Common.getVirtualHubMessageList(), this);

        Common.addVirtualHubStatusListener(this);
        Common.setVirtualHubListAdapter(mHubListAdapter);

        hubList = (ListView) findViewById(R.id.main_activity_hubList);
        hubList.setAdapter(mHubListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Items that open a submenu go straight to the default handling.
        if (item.getSubMenu() != null) {
            result = super.onOptionsItemSelected(item);

        } else {
            switch (item.getItemId()) {
                // The action bar's home button closes this screen.
                case android.R.id.home:
                    finish();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps Common from holding or calling a finished
        // activity and its adapter.
        Common.removeVirtualHubStatusListener(this);
        Common.setVirtualHubListAdapter(null);

        super.onDestroy();
    }

    @Override
    public void update(String message) {
        statusTextView.setText(message);
    }
}

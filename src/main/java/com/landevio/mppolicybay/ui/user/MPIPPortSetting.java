/*
 * Lets the user edit and store server connection settings: a combined address, a separate IP and
 * port, and an API key, each saved through MPUtils.saveKey under the PREF_KEY constants. initView
 * fills each field from its stored value, or from a built-in default when that value is empty, so
 * a first launch shows the defaults. Saving requires all four fields to be non-empty and then
 * closes the screen. A second button turns MPCommon.DEBUG_NET off, which switches
 * MPRegistPresenter.userRegist to local-only registration.
 */
package com.landevio.mppolicybay.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.sdk.mpbasecore.util.MPUtils;

public class MPIPPortSetting extends Activity{

    /**
     * These keys are public so other code can read the same preferences; renaming one leaves
     * values already saved under the old name unreachable.
     */
    public static final String PREF_KEY_IPPORT = "serverIpPort";
    public static final String PREF_KEY_IP = "serverIp";
    public static final String PREF_KEY_PORT = "serverPort";
    public static final String PREF_KEY_APIKEY = "Apikey";
    /**
     * Defaults shown when no stored value exists; they are saved only if the user presses OK.
     */
    private static final String IPPort = "10.2.33.34:8090";
    private static final String IP = "203.0.113.10";
    private static final String PORT = "1010";
    private static final String APIKEY = "YOUR_API_KEY";


    private Button btnOK;
    private EditText etServer;
    private EditText etApikey;
    private EditText etIp;
    private EditText etPort;
    private Button btnShutNet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mp_setting_server);
        initView();
    }

    private void initView() {
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MPIPPortSetting.this.finish();
            }
        });

        btnShutNet = (Button) findViewById(R.id.btnShutNet);
        btnShutNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the in-memory static flag; nothing is written to preferences here.
                MPCommon.DEBUG_NET = false;
                Toast.makeText(MPIPPortSetting.this, "关闭成功", Toast.LENGTH_SHORT).show();
            }
        });

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditText fields are assigned later in initView, which works because a click
                // can arrive only after initView has returned.
                String ipport = etServer.getText().toString().trim();
                String key = etApikey.getText().toString().trim();
                String ip = etIp.getText().toString().trim();
                String port = etPort.getText().toString().trim();

                // Checks run in order and only the first failure is toasted: an empty IP or port
                // is reported before an empty combined address or key.
                if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
                    Toast.makeText(MPIPPortSetting.this, "ip或端口为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(ipport)) {
                    Toast.makeText(MPIPPortSetting.this, "服务器地址为空", Toast.LENGTH_SHORT).show();
                }  else if (TextUtils.isEmpty(key)) {
                    Toast.makeText(MPIPPortSetting.this, "APIKey为空", Toast.LENGTH_SHORT).show();
                } else {
                    // All four values are written only after every check passes, so no partial set
                    // of settings is saved.
                    MPUtils.saveKey(getApplicationContext(), PREF_KEY_IP, ip);
                    MPUtils.saveKey(getApplicationContext(), PREF_KEY_PORT, port);
                    MPUtils.saveKey(getApplicationContext(), PREF_KEY_IPPORT, ipport);
                    MPUtils.saveKey(getApplicationContext(), PREF_KEY_APIKEY, key);
                    MPIPPortSetting.this.finish();
                }
            }
        });

        etServer = (EditText) findViewById(R.id.et_ipport);
        // An empty or null stored value falls back to the default constant; the same pattern
        // repeats below for the key, IP and port.
        String ipport = MPUtils.readKey(this, PREF_KEY_IPPORT);
        if (TextUtils.isEmpty(ipport)) {
            etServer.setText(IPPort);
        } else {
            etServer.setText(ipport);
        }
        etApikey = (EditText) findViewById(R.id.et_key);
        String apikey = MPUtils.readKey(this, PREF_KEY_APIKEY);
        if (TextUtils.isEmpty(apikey)) {
            etApikey.setText(APIKEY);
        } else {
            etApikey.setText(apikey);
        }
        etIp = (EditText) findViewById(R.id.et_server_ip);
        String ip = MPUtils.readKey(this, PREF_KEY_IP);
        if (TextUtils.isEmpty(ip)) {
            etIp.setText(IP);
        } else {
            etIp.setText(ip);
        }
        etPort = (EditText) findViewById(R.id.et_server_port);
        String port = MPUtils.readKey(this, PREF_KEY_PORT);
        if (TextUtils.isEmpty(port)) {
            etPort.setText(PORT);
        } else {
            etPort.setText(port);
        }
    }
}

/*
 * Exposes barcode-scanner and screen-brightness functions to a web-view page as jsmethod_ calls,
 * each answering through moduleContext with a JSONObject. initScanner picks one of three scanner
 * back ends by the pdaModel string, keeps it in static fields and records the choice in pdaName.
 * Results arrive asynchronously, through ScannerResultReceiver broadcasts or mHandler messages
 * from ScanThread, and land in the shared static ScannerCode, which the page polls with
 * getScannerCode. buttonToScanner and scanMethod trigger scans on the back end pdaName names, and
 * the brightness methods check WRITE_SETTINGS through SoulPermission, which soulPermissionInit
 * sets up.
 */
package com.hn.sdk.modulePdaScanner;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pda.scan.ScanThread;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Special;
import com.qw.soul.permission.callbcak.GoAppDetailCallBack;
import com.qw.soul.permission.callbcak.SpecialPermissionListener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class pdaScanner extends UZModule {
    /**
     * Accepted pdaModel values; initScanner compares the page argument against them and stores the
     * match in pdaName, which routes every later scan call.
     */
    private static String IDATA = "idata";
    private static final String RES_ACTION = "android.intent.action.SCANRESULT";
    private static String RFIDSCAN = "rfid";
    private static final String RFIDSCAN_ACTION = "com.rfid.SCAN";
    private static final String SCAN_ACTION = "android.intent.ACTION_DECODE_DATA";
    /**
     * Action the receiver matches for the urovo back end; starts as SCAN_ACTION and is replaced in
     * initScanner when the scanner reports its own configured action.
     */
    private static String scanAction = SCAN_ACTION;
    /**
     * Latest decoded barcode, written by the receiver and the handler and read by getScannerCode;
     * an empty string means no new code since the last successful read.
     */
    private static String ScannerCode = "";
    private static String UROVO = "urovo";
    /**
     * Kept as the string "true" or "false" because it is returned to the page unchanged;
     * buttonToScanner sets it and getScannerCode resets it.
     */
    static String isScannerButton = "false";
    /**
     * Back ends are static so they outlive a module instance; the null checks in initScanner use
     * them to avoid opening a scanner twice.
     */
    private static ScanManager mScanManager;
    private static String pdaName;
    private static BroadcastReceiver scanReceiver;
    private static ScanThread scanThread;
    private static ScannerInterface scanner;
    /**
     * One Toast is reused so a new message replaces the shown text instead of queueing another
     * toast.
     */
    private static Toast toast;
    /**
     * Receives what ScanThread posts; message 1001 carries the decoded bytes under "dataBytes",
     * anything else is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                byte[] barcode = msg.getData().getByteArray("dataBytes");
                if (barcode != null && barcode.length != 0) {
                    // Bytes are turned into text with the platform default charset.
                    String barcodeStr = new String(barcode, 0, barcode.length);
                    if (barcodeStr.equals("")) {
                        return;
                    }
                    pdaScanner.ScannerCode = barcodeStr;
                    Log.e("GlobalUtilsModule", "机型:汉德霍尔 接收到扫码结果:" + pdaScanner.ScannerCode);
                }
            }
        }
    };

    public pdaScanner(UZWebView webView) {
        super(webView);
    }

    /**
     * The toast is created with the first context passed in; later calls reuse it and only change
     * the text.
     */
    private static void Toast(Context mContext, String message) {
        if (toast == null) {
            toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    /**
     * Shows msg and always answers code 0, even if msg is empty.
     */
    public void jsmethod_toast(UZModuleContext moduleContext) {
        String msg = moduleContext.optString("msg");
        Toast(moduleContext.getContext(), msg);
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * Changes only this activity window's brightness, so the context must be an Activity for the
     * cast.
     */
    public void jsmethod_setBrightness(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        int value = moduleContext.optInt("value");
        Window localWindow = ((Activity) moduleContext.getContext()).getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // -1 means full brightness, 1.0.
        if (value == -1) {
            localLayoutParams.screenBrightness = 1.0f;
        } else {
            // Maps 0..255 to 0..1 with a floor of 10/255; for example 128 gives about 0.502, while
            // 5 gives about 0.0196 and is raised to about 0.039.
            float brightness = value / 255.0f;
            if (brightness < 10.0f / 255.0f) {
                brightness = 10.0f / 255.0f;
            }
            localLayoutParams.screenBrightness = brightness;
        }
        localWindow.setAttributes(localLayoutParams);
        try {
            ret.put("value", localLayoutParams.screenBrightness);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /**
     * Requests WRITE_SETTINGS if needed, then writes the system brightness as an int (200.7
     * becomes 200) while reporting value/255 (200.7/255 is about 0.787); on refusal it shows a
     * toast and calls error with an empty object.
     */
    public void jsmethod_setSystemBrightness(final UZModuleContext moduleContext) {
        SoulPermission.getInstance().checkAndRequestPermission(Special.WRITE_SETTINGS, new SpecialPermissionListener() {
            @Override
            public void onGranted(Special permission) {
                JSONObject ret = new JSONObject();
                Double value = moduleContext.optDouble("value");
                Activity activity = (Activity) moduleContext.getContext();
                Float brightness = Float.valueOf(value.floatValue() / 255.0f);
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value.intValue());
                try {
                    ret.put("value", brightness);
                } catch (Exception e) {
                }
                moduleContext.success(ret, true);
            }

            @Override
            public void onDenied(Special permission) {
                JSONObject ret = new JSONObject();
                pdaScanner.Toast(moduleContext.getContext(), "请开启系统设置权限以供APP提亮");
                moduleContext.error(ret, true);
            }
        });
    }

    /**
     * Only reports the WRITE_SETTINGS outcome: success when granted, requesting it first if
     * needed, and error when refused.
     */
    public void jsmethod_getSystemSettings(final UZModuleContext moduleContext) {
        SoulPermission.getInstance().checkAndRequestPermission(Special.WRITE_SETTINGS, new SpecialPermissionListener() {
            @Override
            public void onGranted(Special permission) {
                JSONObject ret = new JSONObject();
                moduleContext.success(ret, true);
            }

            @Override
            public void onDenied(Special permission) {
                JSONObject ret = new JSONObject();
                moduleContext.error(ret, true);
            }
        });
    }

    /**
     * Initialises SoulPermission with the application so the permission methods here can use
     * SoulPermission.getInstance().
     */
    public void jsmethod_soulPermissionInit(UZModuleContext moduleContext) {
        SoulPermission.init((Application) moduleContext.getContext().getApplicationContext());
        moduleContext.success(new JSONObject(), true);
    }

    /**
     * Checks WRITE_SETTINGS without prompting and returns the result under "bool".
     */
    public void jsmethod_hasSystemSettingsPermission(UZModuleContext moduleContext) {
        boolean canWriteSettings = SoulPermission.getInstance().checkSpecialPermission(Special.WRITE_SETTINGS);
        JSONObject ret = new JSONObject();
        try {
            ret.put("bool", canWriteSettings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * Opens the app's settings screen; success is sent only once the user comes back from it.
     */
    public void jsmethod_goApplicationSettings(final UZModuleContext moduleContext) {
        SoulPermission.getInstance().goApplicationSettings(new GoAppDetailCallBack() {
            @Override
            public void onBackFromAppDetail(Intent intent) {
                JSONObject ret = new JSONObject();
                moduleContext.success(ret, true);
            }
        });
    }

    /**
     * Reads the system setting, not the window value set by setBrightness; if reading fails, 255
     * is returned.
     */
    public void jsmethod_getBrightness(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        int systemBright = 255;
        try {
            systemBright = Settings.System.getInt(moduleContext.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }
        try {
            ret.put("value", systemBright);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /**
     * Switches the system to manual brightness mode, so values written to SCREEN_BRIGHTNESS are
     * not overridden by automatic adjustment.
     */
    public void jsmethod_closeAutoBrightness(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        Settings.System.putInt(moduleContext.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        moduleContext.success(ret, true);
    }

    /**
     * An unrecognised pdaModel does nothing, and this method never calls success or error for any
     * model.
     */
    public void jsmethod_initScanner(UZModuleContext moduleContext) {
        String pdaModel = moduleContext.optString("pdaModel");
        Log.e("pdaModel", pdaModel + "     " + UROVO.equals(pdaModel));
        if (IDATA.equals(pdaModel)) {
            if (scanner == null) {
                pdaName = IDATA;
                scanner = new ScannerInterface(moduleContext.getContext());
                scanner.open();
                scanner.setOutputMode(1);
                scanner.enablePlayBeep(true);
                scanner.enableFailurePlayBeep(true);
                // idata results arrive as RES_ACTION broadcasts handled by ScannerResultReceiver.
                scanReceiver = new ScannerResultReceiver();
                IntentFilter filter = new IntentFilter(RES_ACTION);
                moduleContext.getContext().registerReceiver(scanReceiver, filter);
                Log.e("GlobalUtilsModule", "IDATA initScanner:扫码监听已注册!");
            }
        } else if (UROVO.equals(pdaModel)) {
            if (mScanManager == null) {
                pdaName = UROVO;
                mScanManager = new ScanManager();
                mScanManager.openScanner();
                mScanManager.switchOutputMode(0);
                mScanManager.setOutputParameter(1, 1);
                scanReceiver = new ScannerResultReceiver();
                IntentFilter filter = new IntentFilter();
                // Use the scanner's configured broadcast action, falling back to the default one
                String[] strList = mScanManager.getParameterString(new int[]{200000, 200002});
                // strList[0] holds the configured action; when it is null, missing or empty, the
                // default SCAN_ACTION is registered and scanAction keeps that default, so the
                // receiver still matches.
                if (strList == null || strList[0] == null || strList[0].equals("")) {
                    filter.addAction(SCAN_ACTION);
                } else {
                    scanAction = strList[0];
                    filter.addAction(scanAction);
                }
                moduleContext.getContext().registerReceiver(scanReceiver, filter);
                Log.e("GlobalUtilsModule", "优博讯 initScanner:扫码监听已注册!");
            }
        } else if (RFIDSCAN.equals(pdaModel)) {
            // pdaName is set before the thread is created and cleared if that fails, so
            // buttonToScanner then skips this back end.
            pdaName = RFIDSCAN;
            if (scanThread == null) {
                try {
                    // ScanThread reports through mHandler, so results are processed in
                    // handleMessage rather than on the scan thread.
                    scanThread = new ScanThread(this.mHandler);
                    scanThread.start();
                } catch (Exception e) {
                    pdaName = null;
                    Toast(moduleContext.getContext(), "汉德霍尔初始化失败!");
                }
                Log.e("GlobalUtilsModule", "汉德霍尔 initScanner:扫码监听已注册!");
            }
        }
    }

    /**
     * Serves both broadcast back ends; RES_ACTION is tested before scanAction, and any other
     * action is only logged.
     */
    private class ScannerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RES_ACTION.equals(intent.getAction())) {
                // idata sends the text under "value"; an empty string shows a decode-failure toast
                // and leaves ScannerCode as it was.
                String value = intent.getStringExtra("value");
                if (value.length() > 0) {
                    pdaScanner.ScannerCode = value;
                    Log.e("GlobalUtilsModule", "机型:IDATA 接收到扫码结果:" + value);
                } else {
                    pdaScanner.Toast(context, "解码失败!");
                }
            } else if (scanAction.equals(intent.getAction())) {
                // urovo sends bytes plus a "length" extra, and only the first length bytes are
                // decoded; length 0 yields "" and the failure toast.
                byte[] barcode = intent.getByteArrayExtra("barcode");
                int barcodeLength = intent.getIntExtra("length", 0);
                String barcodeStr = new String(barcode, 0, barcodeLength);
                if (barcodeStr.length() > 0) {
                    pdaScanner.ScannerCode = barcodeStr;
                    Log.e("GlobalUtilsModule", "机型:优博讯 接收到扫码结果:" + barcodeStr);
                } else {
                    pdaScanner.Toast(context, "解码失败!");
                }
            } else {
                Log.e("GlobalUtilsModule", " 未知的什么ACTION:" + intent.getAction());
            }
        }
    }

    /**
     * Returns the current code and button flag, then clears both only if a code was present; a
     * poll after buttonToScanner but before any decode returns "" and keeps isScannerButton "true"
     * for the next read.
     */
    public void jsmethod_getScannerCode(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        try {
            // The warning is added when no back end exists, but the call still succeeds with the
            // other fields.
            if (scanner == null && mScanManager == null && scanThread == null) {
                ret.put("message", "没有开启监听!请执行initScanner方法!");
            }
            ret.put("ScannerCode", ScannerCode);
            ret.put("isScannerButton", isScannerButton);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!ScannerCode.equals("")) {
            Log.e("GlobalUtilsModule", "getScannerCode获取返回值ScannerCode:" + isScannerButton + "    " + ScannerCode);
            ScannerCode = "";
            isScannerButton = "false";
        }
        moduleContext.success(ret, true);
    }

    /**
     * Marks the next code as button-triggered before starting a decode; with no recognised pdaName
     * nothing is started, yet success is still sent.
     */
    public void jsmethod_buttonToScanner(UZModuleContext moduleContext) {
        isScannerButton = "true";
        if (IDATA.equals(pdaName)) {
            scanner.scan_start();
        } else if (UROVO.equals(pdaName)) {
            mScanManager.startDecode();
        } else if (RFIDSCAN.equals(pdaName)) {
            scanThread.scan();
        }
        moduleContext.success(new JSONObject(), true);
    }

    /**
     * Invokes a public no-argument method named by methodName through reflection; for urovo,
     * "scan_start" is renamed to "startDecode" so the same name works on both back ends.
     */
    public void jsmethod_scanMethod(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        String scanMethod = moduleContext.optString("methodName");
        try {
            if (IDATA.equals(pdaName)) {
                Method startMethod = scanner.getClass().getMethod(scanMethod);
                startMethod.invoke(scanner);
            } else if (UROVO.equals(pdaName)) {
                String currentScanMethod = scanMethod;
                if ("scan_start".equals(scanMethod)) {
                    currentScanMethod = "startDecode";
                }
                Method startMethod = mScanManager.getClass().getMethod(currentScanMethod);
                startMethod.invoke(mScanManager);
            }
            // Reached with isSuccess true also for rfid or an empty pdaName, where no method is
            // called.
            ret.put("isSuccess", true);
        } catch (Exception e) {
            Toast(moduleContext.getContext(), "该方法不存在!");
            try {
                ret.put("isSuccess", false);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        try {
            Log.e("GlobalUtilsModule", "scanMethod isSuccess:" + ret.get("isSuccess"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }
}

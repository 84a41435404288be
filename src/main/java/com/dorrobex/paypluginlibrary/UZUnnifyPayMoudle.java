/*
 * Exposes payment calls to scripts running in a web view and returns results to the calling script
 * context. jsmethod_init registers a listener on the UnifyPayPlugin singleton that sends each
 * result to the static resultModuleContext, so init has to run before a payment for results to
 * reach the script. jsmethod_pay copies order fields from the script into instance fields and
 * picks msgtype and typetag from payChannel. It then runs GetPrepayIdTask, which posts a body
 * built from those fields to urlStr, parses the JSON reply and passes appPayRequest to the
 * matching pay helper. jsmethod_payWithData skips the server step and dispatches a ready
 * appPayRequest by channel.
 */
package com.dorrobex.paypluginlibrary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dorrobex.paypluginlibrary.utils.LogUtil;
import com.dorrobex.paypluginlibrary.utils.MouleUtil;
import com.chinaums.pppay.R;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UZUnnifyPayMoudle extends BaseUnnifyPayModule {

    /**
     * Static, so it is shared by every instance. Each pay or payWithData call overwrites it, so
     * only the most recent call receives the listener result and the errorCallback reports.
     */
    public static UZModuleContext resultModuleContext;
    private String payChannel = "";
    private String merOrderId = "";
    private String mid = "";
    private String tid = "";
    private JSONObject goods = null;
    private String totalAmount = "";
    private String merchantUserId = "";
    private String mobile = "";
    private String msgSrc = "";
    private String urlStr = "";
    private String MD5Key = "";
    private String notifyUrl = "";
    private String srcReserve = "";
    private String msgtype = "qmf.order";
    /**
     * Sent to the request builders as the string "true" or "false" through String.valueOf.
     */
    private boolean secureTransaction = false;
    private String msgId = "";
    /**
     * Keeps its value between calls. An unknown payChannel leaves type at -1, so no case below
     * matches and the task runs with whatever typetag the last call set (3 on a new instance).
     */
    private int typetag=3;//1-微信;2-支付宝;3-银联;0-UMS
    /**
     * warning: don't delete this.
     */
    public UZUnnifyPayMoudle(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_init(UZModuleContext moduleContext) {
        // The listener reads resultModuleContext when the result arrives, not when it is
        // registered, so results go to whichever call last stored its context.
        UnifyPayPlugin.getInstance(context()).setListener(new UnifyPayListener() {
            @Override
            public void onResult(String resultStr, String error_code) {
                LogUtil.logi("pay result -" + resultStr + "---" + error_code);
                if (resultModuleContext != null) {
                    // Only resultStr reaches the script; error_code is only logged.
                    HashMap map = new HashMap();
                    map.put("resultMsg", resultStr);
                    MouleUtil.succes(resultModuleContext,map,false);
                }
            }
        });
        MouleUtil.succes(moduleContext);
    }

    public void jsmethod_pay(UZModuleContext moduleContext) {
        // Stored first so that the async task's callbacks, and the plugin listener, report to this
        // call.
        resultModuleContext = moduleContext;
        payChannel = moduleContext.optString("payChannel");
        merOrderId = moduleContext.optString("merOrderId");
        mid = moduleContext.optString("mid");
        tid = moduleContext.optString("tid");
        goods = moduleContext.optJSONObject("goods");
        totalAmount = moduleContext.optString("totalAmount");
        merchantUserId = moduleContext.optString("merchantUserId");
        mobile = moduleContext.optString("mobile");
        msgSrc = moduleContext.optString("msgSrc");
        urlStr = moduleContext.optString("urlStr");
        MD5Key = moduleContext.optString("MD5Key");
        notifyUrl = moduleContext.optString("notifyUrl");
        srcReserve = moduleContext.optString("srcReserve");
        secureTransaction = moduleContext.optBoolean("secureTransaction",false);
        msgId = moduleContext.optString("msgId");
        // Reset so a value left by an earlier channel does not carry into a call whose payChannel
        // matches nothing.
        msgtype="qmf.order";
        int type = -1;
        // Maps the script channel name to a local code: posFastPay 0, cloudPay 1, aliPay 2, wxPay
        // 3. The second switch then turns that code into msgtype and typetag, which use a
        // different numbering.
        switch (payChannel){
            case "posFastPay":
                type = 0;
                break;
            case "cloudPay":
                type = 1;
                break;
            case "aliPay":
                type = 2;
                break;
            case "wxPay":
                type = 3;
                break;
        }
        switch (type){
            case 0:
                // When openPermission returns false the method returns before the task starts, so
                // no request is sent.
                if( !openPermission()) {
                    return;
                }
                msgtype="qmf.order";
                typetag=0;
                break;
            case 1:
                msgtype="uac.appOrder";
                typetag=3;
                break;
            case 2:
                msgtype="trade.precreate";
                typetag=2;
                break;
            case 3:
                //微信
                msgtype="wx.unifiedOrder";
                typetag=1;
                break;
        }
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        new GetPrepayIdTask().execute();
    }

    /**
     * Unlike jsmethod_pay, this path neither reads nor changes typetag or the order fields.
     */
    public void jsmethod_payWithData(UZModuleContext moduleContext){
        String channel = moduleContext.optString("channel");
        String appPayRequest = moduleContext.optString("appPayRequest");
        resultModuleContext = moduleContext;
        /**
         * channel惟一的值包括：
         * aliPay: 支付宝
         * wxPay: 微信
         * posFastPay: 刷卡器快捷支付
         * cloudPay: 云闪付
         * aliMiniPay: 支付宝小程序支付
         */
        if (TextUtils.equals(channel, "wxPay")){  //微信支付
            // The channel is compared by exact, case-sensitive equality, so any other spelling
            // falls through to the error branch.
            payWX(appPayRequest);
        } else if (TextUtils.equals(channel, "aliPay")){  //支付宝支付
            payAliPay(appPayRequest);
        } else  if (TextUtils.equals(channel, "cloudPay")){  //云闪付支付
            payCloudQuickPay(appPayRequest);
        } else if (TextUtils.equals(channel, "posFastPay")){  //银联快捷支付
            payUMSPay(appPayRequest);
        } else if (TextUtils.equals(channel, "aliMiniPay")){  //支付宝小程序支付
            payAliPayMiniPro(appPayRequest);
        } else {  //非法的channel
            MouleUtil.error(moduleContext,"channel error");
        }
    }

    /**
     * The four plugin helpers differ only in the payChannel code passed to UnifyPayPlugin: "01",
     * "02", "03" or "04".
     */
    private void payWX(String appPayRequest){  //微信支付
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "01";
        msg.payData = appPayRequest;
        UnifyPayPlugin.getInstance(context()).sendPayRequest(msg);
    }

    private void payAliPay(String appPayRequest){  //支付宝支付
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "02";
        msg.payData = appPayRequest;
        UnifyPayPlugin.getInstance(context()).sendPayRequest(msg);
    }

    private void payUMSPay(String appPayRequest){  //银联快捷支付
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "03";
        msg.payData = appPayRequest;
        UnifyPayPlugin.getInstance(context()).sendPayRequest(msg);
    }

    private void payCloudQuickPay(String appPayRequest){  //银联云闪付支付
        // If appPayRequest is not JSON or has no "tn", the call fails and no activity is started.
        String tn="空";
        try {
            JSONObject json=new JSONObject(appPayRequest);
            tn=json.getString("tn");
        }catch (JSONException e){
            e.printStackTrace();
            MouleUtil.error(resultModuleContext, "tn error");
            return;
        }
        // Unlike the other helpers, this one does not go through UnifyPayPlugin. It starts
        // CloudQuickPayActivity with the extracted tn.
        Intent intent=new Intent(context(), CloudQuickPayActivity.class);
        intent.putExtra("tn",tn);
        startActivity(intent);
    }

    private void payAliPayMiniPro(String appPayRequest){  //支付宝小程序支付
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "04";
        msg.payData = appPayRequest;
        UnifyPayPlugin.getInstance(context()).sendPayRequest(msg);
    }

    /**
     * Reads the outer instance fields when doInBackground runs, not when the task is built, so a
     * later pay call can change the values it sends.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        public GetPrepayIdTask() {

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work. The dialog is dismissed in
            // onPostExecute whatever the outcome.
            dialog = ProgressDialog.show(context(), context().getString(R.string.app_tip), context().getString(R.string.getting_prepayid));
        }

        @Override
        protected void onPostExecute(String result) {
            PackageManager packageManager = null;
            ApplicationInfo applicationInfo = null;
            try {
                packageManager = context().getPackageManager();
                applicationInfo = packageManager.getApplicationInfo(context().getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (dialog != null) {
                dialog.dismiss();
            }
            String errorCallbackFailMsg = "";
            // Null means httpPost gave no usable body: empty URL, a status other than 200, an
            // exception, or an empty response. All of these are reported as 1002.
            if (result == null) {
                errorCallbackFailMsg = "network connect error";
                errorCallback(resultModuleContext, 1002, errorCallbackFailMsg);//网络连接错误
            } else {
                LogUtil.logi( "onPostExecute-->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing errCode throws here and is caught below, where that reply is
                    // reported as 2003.
                    if(json.getString("errCode").equalsIgnoreCase("SUCCESS")) {
                        // This getString runs before the isNull check: a missing appPayRequest
                        // throws and is caught, and a JSON null returns below. Both report 2003.
                        LogUtil.logi("appPayRequest=" +
                            json.getString("appPayRequest"));

                        if (json.isNull("appPayRequest")) {
                            errorCallback(resultModuleContext, 2003, String.format(context().getString(R.string.get_prepayid_fail),
                                    "appPayRequest is null"));
                            return;
                        }

                        // Dispatch follows typetag: 0 goes to payUMSPay, 1 to payWX, 2 to
                        // payAliPay, 3 to payCloudQuickPay.
                        if(typetag==0) {
                            payUMSPay(json.getString("appPayRequest"));
                        } else if(typetag==1) {
                            payWX(json.getString("appPayRequest"));
                        } else if(typetag==2) {
                            payAliPay(json.getString("appPayRequest"));
                        } else if(typetag==3) {
                            payCloudQuickPay(json.getString("appPayRequest"));
                        }
                    } else {
                        // Any errCode other than SUCCESS, compared ignoring case, reports errMsg
                        // as 2003. If errMsg is missing, getString throws and the catch below
                        // reports 2003 with the exception message.
                        errorCallbackFailMsg = String.format(context().getString(R.string.get_prepayid_fail),
                                json.getString("errMsg"));
                        errorCallback(resultModuleContext, 2003, errorCallbackFailMsg);//获取预支付id失败
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorCallback(resultModuleContext, 2003, String.format(context().getString(R.string.get_prepayid_fail),
                            e.getMessage()));
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = urlStr;
            LogUtil.logi("typetag:"+typetag);
            String entity = null;
            // The typetag 2 and 0 builders also take mobile and merchantUserId. The other two do
            // not.
            if(typetag==1) {
                entity = getWeiXinParams(tid,merOrderId,mid,msgId,totalAmount,MD5Key,String.valueOf(secureTransaction),
                        srcReserve,msgtype,msgSrc,notifyUrl);
            } else if(typetag==3) {
                entity = getUnionPayParm(tid,merOrderId,mid,msgId,totalAmount,MD5Key,String.valueOf(secureTransaction),
                        srcReserve,msgtype,msgSrc,notifyUrl);
            }else if(typetag==2) {
                entity = getAliPayParm(tid,merOrderId,mid,msgId,totalAmount,MD5Key,String.valueOf(secureTransaction),
                        srcReserve,msgtype,mobile,merchantUserId,msgSrc,notifyUrl);
            }else if(typetag==0) {
                entity = getAllPayParm(tid,merOrderId,mid,msgId,totalAmount,MD5Key,String.valueOf(secureTransaction),
                        srcReserve,msgtype,mobile,merchantUserId,msgSrc,notifyUrl);
            }

            LogUtil.logi( "doInBackground, url = " + url);
            LogUtil.logi( "doInBackground, entity = " + entity);

            // Blocks the background thread until the POST completes or fails.
            byte[] buf = httpPost(url, entity);
            if (buf == null || buf.length == 0) {
                return null;
            }
            // Decoded with the platform default charset, although the request body is sent as
            // UTF-8.
            String content = new String(buf);
            LogUtil.logi( "doInBackground, content = " + content);
            return content;
        }
    }

    /**
     * Returns the response body only for status 200. Every other status, and any exception while
     * building or running the request, is logged and yields null.
     */
    public static byte[] httpPost(String url, String entity) {
        if (url == null || url.length() == 0) {
            Log.e("SDK_Sample.Util", "httpPost, url is null");
            return null;
        }
        HttpClient httpClient = createHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {
            httpPost.setEntity(new StringEntity(entity, "utf-8"));
            // The body is labelled text/xml even when the builders produce another format, so the
            // server must accept that header.
            httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
            HttpResponse resp = httpClient.execute(httpPost);
            if (resp.getStatusLine().getStatusCode() == 200)
                return EntityUtils.toByteArray(resp.getEntity());
            else {
                Log.e("SDK_Sample.Util", "httpGet fail, status code = " + resp.getStatusLine().getStatusCode());
                return null;
            }

        } catch (Exception e) {
            Log.e("SDK_Sample.Util", "httpPost exception, e = " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new client on each call: HTTP/1.1, UTF-8 content charset, plain sockets on port 80
     * and the default SSL factory on port 443, behind a thread-safe connection manager. Any
     * exception during setup falls back to a default client.
     */
    private static HttpClient createHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * A null context silently drops the report. Otherwise the script receives a map holding the
     * numeric code and the message.
     */
    private void errorCallback(UZModuleContext uzContext, int errorCode, String errorMsg){
        if (uzContext != null){
            HashMap map = new HashMap();
            map.put("code",errorCode);
            map.put("msg",errorMsg);
            MouleUtil.error(uzContext,map,false);
        }
    }
}

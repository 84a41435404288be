/*
 * Builds signed payment request strings for a web-view module and checks or requests the
 * phone-state permission at runtime. Each of the four builder methods puts its arguments, some
 * fixed fields and a freshly formatted timestamp into one map. It passes that map to
 * buildSignString to get a sorted key=value string, signs that string with signWithMd5 using the
 * caller's key, then copies the map values into a request object and returns its toString(). The
 * timestamp is formatted only once and read back from the map, so the signed text and the returned
 * timestamp field are the same. checkPermission and openPermission do not interact with the
 * builders.
 */
package com.dorrobex.paypluginlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dorrobex.paypluginlibrary.model.PostonRequest;
import com.dorrobex.paypluginlibrary.model.WXRequest;
import com.chinaums.pppay.unify.UnifyMd5;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for module classes that need signed request strings; the builders keep no per-request
 * state, so each call stands alone and can be repeated for a new order.
 */
public class BaseUnnifyPayModule extends UZModule {// android api 23以上需要动态申请权限

    public BaseUnnifyPayModule(UZWebView webView) {
        super(webView);
    }

    protected final int ERROR_INTERNET = 1002;
    protected final int ERROR_CANCLE = 1000;
    protected final int ERROR_PARNAMER = 1001;
    protected final int ERROR_CLIENT = 1003;
    protected final int ERROR_ING = 2001;
    protected final int ERROR_ORDER = 2002;
    protected final int ERROR_FAIL = 2003;
    protected final int ERROR_OTHER = 9999;


    /**
     * @param tid             终端号
     * @param merOrderId      上送订单号
     * @param mid             商户号
     * @param msgId           消息id
     * @param totalAmount     交易金额
     * @param key             密钥
     * @param msgType         消息类型
     * @param notifyUrl       异步通知地址
     * @Title: getWeiXinParams
     */
    protected String getWeiXinParams(String tid, String merOrderId, String mid, String msgId,
                                     String totalAmount, String key, String secureTransaction, String srcReserve, String msgType, String msgSrc, String notifyUrl) {
        // A new formatter is made per call, so no instance is shared, which matters because
        // SimpleDateFormat is not thread-safe; it uses the device's default time zone and HH gives
        // a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // instMid and tradeType are both signed and copied onto the request, so the signed value
        // and the sent value come from this one place.
        String instMid = "APPDEFAULT";
        String tradeType = "APP";

        Map<String, String> params = new HashMap<String, String>();
        params.put("instMid", instMid);
        params.put("merOrderId", merOrderId);
        params.put("mid", mid);
        params.put("msgId", msgId);
        params.put("msgSrc", msgSrc);
        params.put("msgType", msgType);
        // Formatted once and stored; the request object reads it back from the map, whereas
        // formatting a second time could cross a second boundary and no longer match the signed
        // text.
        params.put("requestTimestamp", sdf.format(new Date()));
        params.put("tid", tid);
        params.put("totalAmount", totalAmount);
        params.put("tradeType", tradeType);
        params.put("secureTransaction", secureTransaction);
        params.put("srcReserve", srcReserve);
        params.put("notifyUrl", notifyUrl);

        // Signing must come after every field is in the map, or a later field would be sent but
        // not covered. A null or empty argument, say srcReserve, drops out of the signed string
        // but is still copied onto the request.
        String sign = signWithMd5(buildSignString(params), key, "UTF-8");
        // Putting sign into the map cannot change the signature, because buildSignString skips the
        // sign key.
        params.put("sign", sign);

        WXRequest wxRequest = new WXRequest();
        wxRequest.tid = params.get("tid");
        wxRequest.msgSrc = params.get("msgSrc");
        wxRequest.requestTimestamp = params.get("requestTimestamp");
        wxRequest.merOrderId = params.get("merOrderId");
        wxRequest.mid = params.get("mid");
        wxRequest.msgType = msgType;
        wxRequest.msgId = msgId;
        wxRequest.totalAmount = totalAmount;
        wxRequest.instMid = instMid;
        wxRequest.tradeType = tradeType;
        wxRequest.sign = sign;
        wxRequest.secureTransaction = params.get("secureTransaction");
        wxRequest.srcReserve = params.get("srcReserve");
        wxRequest.notifyUrl = params.get("notifyUrl");
        return wxRequest.toString();
    }

    /**
     * @param tid             终端号
     * @param merOrderId      上送订单号
     * @param mid             商户号
     * @param msgId           消息id
     * @param totalAmount     交易金额
     * @param key             密钥
     * @param msgType         消息类型
     * @param notifyUrl       异步通知地址
     * @Title: getUnionPayParm
     */
    protected String getUnionPayParm(String tid, String merOrderId, String mid, String msgId,
                                     String totalAmount, String key, String secureTransaction, String srcReserve, String msgType, String msgSrc, String notifyUrl) {

        // Builds the same fields, fixed values and signature as getWeiXinParams; only the copying
        // differs (some fields from arguments, some from the map), with identical results.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String instMid = "APPDEFAULT";
        String tradeType = "APP";

        Map<String, String> params = new HashMap<String, String>();
        params.put("instMid", instMid);
        params.put("merOrderId", merOrderId);
        params.put("mid", mid);
        params.put("msgId", msgId);
        params.put("msgSrc", msgSrc);
        params.put("msgType", msgType);
        params.put("requestTimestamp", sdf.format(new Date()));
        params.put("tid", tid);
        params.put("totalAmount", totalAmount);
        params.put("tradeType", tradeType);
        params.put("secureTransaction", secureTransaction);
        params.put("srcReserve", srcReserve);
        params.put("notifyUrl", notifyUrl);

        String sign = signWithMd5(buildSignString(params), key, "UTF-8");
        params.put("sign", sign);

        WXRequest wxRequest = new WXRequest();
        wxRequest.tid = tid;
        wxRequest.msgSrc = msgSrc;
        wxRequest.requestTimestamp = params.get("requestTimestamp");
        wxRequest.merOrderId = params.get("merOrderId");
        wxRequest.mid = params.get("mid");
        wxRequest.msgType = params.get("msgType");
        wxRequest.msgId = params.get("msgId");
        wxRequest.totalAmount = totalAmount;
        wxRequest.instMid = params.get("instMid");
        wxRequest.tradeType = params.get("tradeType");
        wxRequest.sign = sign;
        wxRequest.secureTransaction = params.get("secureTransaction");
        wxRequest.srcReserve = params.get("srcReserve");
        wxRequest.notifyUrl = params.get("notifyUrl");
        return wxRequest.toString();
    }

    /**
     * @Title: getAllPayParm
     */
    protected String getAllPayParm(String tid, String merOrderId, String mid, String msgId,
                                   String totalAmount, String key, String secureTransaction, String srcReserve, String msgType, String mobile, String merchantUserId, String msgSrc, String notifyUrl) {

        // Unlike the two builders above, this one adds orderSource NETPAY, mobile and
        // merchantUserId and has no tradeType; the signature covers whichever of these are
        // non-empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间格式

        Map<String, String> params = new HashMap<String, String>();

        params.put("tid", tid);
        params.put("msgSrc", msgSrc);
        params.put("requestTimestamp", sdf.format(new Date()));
        params.put("merOrderId", merOrderId);// 商户测订单号
        params.put("totalAmount", totalAmount);
        params.put("mid", mid);// 商户号
        params.put("msgType", msgType);

        params.put("instMid", "APPDEFAULT");
        params.put("msgId", msgId);

        params.put("orderSource", "NETPAY");
        params.put("mobile", mobile);
        params.put("merchantUserId", merchantUserId);
        params.put("secureTransaction", secureTransaction);
        params.put("srcReserve", srcReserve);
        params.put("notifyUrl", notifyUrl);

        String sign = signWithMd5(buildSignString(params), key, "UTF-8");
        params.put("sign", sign);

        PostonRequest postonRequest = new PostonRequest();
        postonRequest.tid = params.get("tid");
        postonRequest.msgSrc = params.get("msgSrc");
        postonRequest.requestTimestamp = params.get("requestTimestamp");
        postonRequest.merOrderId = params.get("merOrderId");
        postonRequest.totalAmount = params.get("totalAmount");
        postonRequest.mid = params.get("mid");
        postonRequest.msgType = params.get("msgType");
        postonRequest.instMid = params.get("instMid");
        postonRequest.msgId = params.get("msgId");
        postonRequest.orderSource = params.get("orderSource");
        postonRequest.mobile = params.get("mobile");
        postonRequest.merchantUserId = params.get("merchantUserId");
        postonRequest.sign = sign;
        postonRequest.secureTransaction = params.get("secureTransaction");
        postonRequest.srcReserve = params.get("srcReserve");
        postonRequest.notifyUrl = params.get("notifyUrl");

        // Logs the whole request string, sign included, at info level before returning it.
        Log.i("unifypay", "allPay param - " + postonRequest.toString());
        return postonRequest.toString();
    }

    /**
     * @Title: getAliPayParm
     */
    protected String getAliPayParm(String tid, String merOrderId, String mid, String msgId,
                                   String totalAmount, String key, String secureTransaction, String srcReserve, String msgType, String mobile, String merchantUserId, String msgSrc, String notifyUrl) {
        // Same field set as getAllPayParm, put in a different order; that does not change the
        // signature, because buildSignString sorts the keys.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, String> params = new HashMap<String, String>();

        params.put("tid", tid);
        params.put("msgSrc", msgSrc);
        params.put("requestTimestamp", sdf.format(new Date()));
        params.put("merOrderId", merOrderId);// 商户测订单号
        params.put("totalAmount", totalAmount);
        params.put("mid", mid);// 商户号
        params.put("msgType", msgType);
        params.put("instMid", "APPDEFAULT");

        params.put("mobile", mobile);
        params.put("msgId", msgId);
        params.put("orderSource", "NETPAY");
        params.put("merchantUserId", merchantUserId);
        params.put("secureTransaction", secureTransaction);
        params.put("srcReserve", srcReserve);
        params.put("notifyUrl", notifyUrl);

        String sign = signWithMd5(buildSignString(params), key, "UTF-8");
        params.put("sign", sign);

        PostonRequest postonRequest = new PostonRequest();

        postonRequest.tid = params.get("tid");
        postonRequest.msgSrc = params.get("msgSrc");
        postonRequest.requestTimestamp = params.get("requestTimestamp");
        postonRequest.merOrderId = params.get("merOrderId");
        postonRequest.totalAmount = params.get("totalAmount");

        postonRequest.mid = params.get("mid");
        postonRequest.msgType = params.get("msgType");
        postonRequest.instMid = params.get("instMid");
        postonRequest.mobile = params.get("mobile");
        postonRequest.msgId = params.get("msgId");
        postonRequest.orderSource = params.get("orderSource");
        postonRequest.merchantUserId = params.get("merchantUserId");
        postonRequest.sign = sign;
        postonRequest.secureTransaction = params.get("secureTransaction");
        postonRequest.srcReserve = params.get("srcReserve");
        postonRequest.notifyUrl = params.get("notifyUrl");

        // Only notifyUrl is logged here, not the full request.
        Log.i("unifypay", "ali  notifyUrl - " + notifyUrl);
        return postonRequest.toString();
    }

    /**
     * The key is appended straight after the content with no separator, the bytes in the given
     * charset are hashed and the hex digest is uppercased. For content mid=M1&tid=T1 and key K the
     * hashed text is mid=M1&tid=T1K.
     */
    public static String signWithMd5(String content, String key, String charset) {
        String signSrc = content + key;
        return UnifyMd5.md5Hex(getContentBytes(signSrc, charset)).toUpperCase();
    }

    /**
     * A null or empty charset falls back to the platform default encoding. A charset name the JVM
     * does not support is rethrown as an unchecked RuntimeException, so callers do not have to
     * catch UnsupportedEncodingException.
     */
    private static byte[] getContentBytes(String content, String charset) {
        if (charset == null || "".equals(charset)) {
            return content.getBytes();
        }
        try {
            return content.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
        }
    }

    /**
     * @Title: buildSignString
     * @Description: 整理待签名字符串
     */
    public static String buildSignString(Map<String, String> paramsMap) {
        // HashMap iteration order is unspecified, so the keys are first collected and then sorted
        // to make the output deterministic.
        List<String> keys = new ArrayList<String>(paramsMap.size());

        for (String key : paramsMap.keySet()) {
            // sign and sign_type are excluded, so a map that already holds its sign gives the same
            // string as before signing.
            if ("sign".equals(key) || "sign_type".equals(key)) {
                continue;
            }
            if (paramsMap.get(key) == null || paramsMap.get(key).equals("")) {
                // 空值不参与签名
                continue;
            }
            keys.add(key);
        }
        // String.compareTo puts uppercase before lowercase: merOrderId comes before merchantUserId
        // because O sorts before c, and instMid comes before both.
        Collections.sort(keys);

        StringBuilder prestr = new StringBuilder();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String val = paramsMap.get(key);
            // The last pair gets no trailing ampersand, and values are joined as-is with no
            // escaping. For example {tid=T1, mid=M1, msgId=""} yields mid=M1&tid=T1, and a map
            // with nothing signable yields an empty string.
            if (i == keys.size() - 1) {
                prestr.append(key + "=" + val);
            } else {
                prestr.append(key + "=" + val + "&");
            }
        }
        return prestr.toString();
    }

    /**
     * openPermission requests all three together, but only the first entry decides whether it asks
     * at all.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    };

    /**
     * 是否已获得读取手机状态权限
     */
    protected boolean checkPermission() {
        // Checks READ_PHONE_STATE alone, for the calling process or this one; the other two
        // entries in permissions are not consulted.
        return context().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * api23及以上未获得权限时动态申请
     */
    protected boolean openPermission() {
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context(), permissions[0])
                    != PackageManager.PERMISSION_GRANTED) {
                // context() must be an Activity here, or the cast throws ClassCastException. The
                // request is asynchronous: false means the user has just been asked, and the
                // outcome arrives later through the activity's permission-result callback under
                // request code 321.
                ActivityCompat.requestPermissions((Activity) context(), permissions, 321);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}

/*
 * Runs the pay module through ModuleHost against a local PayGateway that is started fresh for each
 * test and signs with merchant-key. Each test compares the exact callback strings the host
 * records. The tests cover paying on four channels, the phone-state permission request, a gateway
 * refusal, an unreachable gateway, payWithData with a ready request, and the static sign helpers.
 */
package com.dorrobex.paypluginlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sun.net.httpserver.HttpServer;

import gateway.PayGateway;
import host.ModuleHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnifyPayTest {

	private static final String PAY = UZUnnifyPayMoudle.class.getName();
	private final ModuleHost host = new ModuleHost();
	private HttpServer gateway;

	@Before
	public void openWindowAndGateway() throws Exception {
		host.open(new File("example"));
		// Port 0 lets the system pick a free port, which order() reads back into urlStr.
		gateway = PayGateway.start(0, "merchant-key");
	}

	@After
	public void stopGateway() {
		gateway.stop(0);
	}

	/**
	 * The key argument must equal the gateway's merchant-key for the signature to pass. Passing
	 * wrong-key drives the refusal case.
	 */
	private String order(String channel, String key) {
		return "{\"payChannel\":\"" + channel + "\",\"merOrderId\":\"1001\",\"mid\":\"m1\",\"tid\":\"t1\",\"totalAmount\":\"1\","
				+ "\"msgSrc\":\"src\",\"mobile\":\"\",\"urlStr\":\"http://127.0.0.1:" + gateway.getAddress().getPort() + "/\",\"MD5Key\":\"" + key + "\"}";
	}

	@Test
	public void payPostsASignedOrderAndSendsTheReplyToEachChannelsSdk() throws Exception {
		host.call(PAY, "init", "{}");
		// Granted before the pay calls so posFastPay posts rather than asking for the permission,
		// which is the other test's path.
		shadowOf(host.window.get().getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		for (String channel : new String[] {"wxPay", "aliPay", "posFastPay", "cloudPay"}) {
			host.call(PAY, "pay", order(channel, "merchant-key"));
		}

		// The expected answers show each channel's SDK replying cancel. wxPay, aliPay and
		// posFastPay wrap that result with payChannel 01, 02 and 03, while cloudPay gives a bare
		// cancel.
		assertEquals(Arrays.asList("UZUnnifyPayMoudle.init success {\"status\":true}",
				"UZUnnifyPayMoudle.pay success {\"resultMsg\":\"{\\\"payChannel\\\":\\\"01\\\",\\\"resultMsg\\\":\\\"cancel\\\"}\"}",
				"UZUnnifyPayMoudle.pay success {\"resultMsg\":\"{\\\"payChannel\\\":\\\"02\\\",\\\"resultMsg\\\":\\\"cancel\\\"}\"}",
				"UZUnnifyPayMoudle.pay success {\"resultMsg\":\"{\\\"payChannel\\\":\\\"03\\\",\\\"resultMsg\\\":\\\"cancel\\\"}\"}",
				"UZUnnifyPayMoudle.pay success {\"resultMsg\":\"cancel\"}"), host.answers);
	}

	@Test
	public void posFastPayWithoutPhoneStateAsksForItAndPostsNothing() throws Exception {
		host.call(PAY, "init", "{}");
		host.call(PAY, "pay", order("posFastPay", "merchant-key"));

		// Only init answered: the pay call sent no callback and instead requested the permission
		// with request code 321.
		assertEquals(1, host.answers.size());
		assertEquals(321, shadowOf(host.window.get()).getLastRequestedPermission().requestCode);
	}

	@Test
	public void payReportsAGatewayRefusalAs2003AndNoGatewayAs1002() throws Exception {
		host.call(PAY, "pay", order("aliPay", "wrong-key"));
		// With the gateway stopped, the next post cannot connect and is reported as 1002. The
		// wrong key before it drew the gateway's sign refusal as 2003.
		gateway.stop(0);
		host.call(PAY, "pay", order("wxPay", "merchant-key"));

		assertEquals(Arrays.asList("UZUnnifyPayMoudle.pay error {\"msg\":\"获取预支付订单失败：sign check failed\",\"code\":2003}",
				"UZUnnifyPayMoudle.pay error {\"msg\":\"network connect error\",\"code\":1002}"), host.answers);
	}

	@Test
	public void payWithDataSendsEachChannelAndRefusesAnUnknownOne() throws Exception {
		host.call(PAY, "init", "{}");
		for (String channel : new String[] {"wxPay", "aliPay", "posFastPay", "aliMiniPay", "cloudPay", "unionPay"}) {
			// appPayRequest is itself a JSON string. unionPay is not among the channels the module
			// accepts, so it is answered with channel error.
			host.call(PAY, "payWithData", "{\"channel\":\"" + channel + "\",\"appPayRequest\":\"{\\\"tn\\\":\\\"9\\\"}\"}");
		}

		// subList skips init's answer. aliMiniPay adds payChannel 04 to the sequence.
		assertEquals(Arrays.asList(
				"UZUnnifyPayMoudle.payWithData success {\"resultMsg\":\"{\\\"payChannel\\\":\\\"01\\\",\\\"resultMsg\\\":\\\"cancel\\\"}\"}",
				"UZUnnifyPayMoudle.payWithData success {\"resultMsg\":\"{\\\"payChannel\\\":\\\"02\\\",\\\"resultMsg\\\":\\\"cancel\\\"}\"}",
				"UZUnnifyPayMoudle.payWithData success {\"resultMsg\":\"{\\\"payChannel\\\":\\\"03\\\",\\\"resultMsg\\\":\\\"cancel\\\"}\"}",
				"UZUnnifyPayMoudle.payWithData success {\"resultMsg\":\"{\\\"payChannel\\\":\\\"04\\\",\\\"resultMsg\\\":\\\"cancel\\\"}\"}",
				"UZUnnifyPayMoudle.payWithData success {\"resultMsg\":\"cancel\"}",
				"UZUnnifyPayMoudle.payWithData error {\"msg\":\"channel error\"}"), host.answers.subList(1, host.answers.size()));
	}

	@Test
	public void signStringSkipsSignAndEmptyValuesAndSortsKeysAndTheMd5IsUpperCaseHex() {
		Map<String, String> params = new HashMap<>();
		params.put("b", "2");
		params.put("sign", "x");
		params.put("sign_type", "MD5");
		params.put("empty", "");
		params.put("a", "1");

		// sign, sign_type and empty values are dropped. The remaining keys are sorted and joined
		// as key=value pairs with &.
		assertEquals("a=1&b=2", BaseUnnifyPayModule.buildSignString(params));
		// Expected MD5 of the sign string combined with the key, written as 32 upper-case hex
		// digits.
		assertEquals("1C123A5DC12E90DEEAA1CD94681F0D88", BaseUnnifyPayModule.signWithMd5("a=1&b=2", "key", "UTF-8"));
	}
}

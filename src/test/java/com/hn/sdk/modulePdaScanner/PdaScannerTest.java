/*
 * Tests the pdaScanner module through ModuleHost: toasts, window and system brightness, the
 * write-settings permission flow, and scanner setup and reads for the idata, urovo and rfid
 * models. Before each test the module's static scanner fields are cleared by reflection. The
 * system properties pda.barcode, pda.action and pda.rfid set what the scanner paths see, and they
 * are cleared after each test. call() returns only the newest answer, so each assertion checks
 * that call's callback.
 */
package com.hn.sdk.modulePdaScanner;

import static org.junit.Assert.assertEquals;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import host.ModuleHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PdaScannerTest {

	private static final String SCANNER = pdaScanner.class.getName();
	private final ModuleHost host = new ModuleHost();

	@Before
	public void openWindowWithNoScannerStarted() throws Exception {
		// field.set(null, null) works because these fields are static. Without the reset, a
		// scanner started in one test would still serve the next.
		for (String name : new String[] {"scanner", "mScanManager", "scanThread", "pdaName", "toast"}) {
			Field field = pdaScanner.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		host.open(new File("example"));
		// The barcode that every scan in these tests is expected to return as ScannerCode.
		System.setProperty("pda.barcode", "6901234567892");
	}

	@After
	public void clearBarcode() {
		System.clearProperty("pda.barcode");
		System.clearProperty("pda.action");
		System.clearProperty("pda.rfid");
	}

	private String call(String method, String params) throws Exception {
		host.call(SCANNER, method, params);
		// Returns the last recorded answer, so a call that sends no callback would return the
		// previous call's answer.
		return host.answers.get(host.answers.size() - 1);
	}

	private void denyWriteSettings() {
		Context app = host.window.get().getApplication();
		// MODE_ERRORED on OP_WRITE_SETTINGS makes the app look as if write-settings permission
		// were refused.
		app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
				app.getPackageName(), AppOpsManager.MODE_ERRORED);
	}

	@Test
	public void toastShowsTheMessage() throws Exception {
		assertEquals("pdaScanner.toast success {\"code\":0}", call("toast", "{\"msg\":\"hello\"}"));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setBrightnessSetsTheWindowFractionFlooredAtTenOf255() throws Exception {
		call("setBrightness", "{\"value\":128}");
		// The window brightness is value/255. For example, 128 gives about 0.502, 1 is raised to
		// the floor of 10/255, and -1 sets the full 1.0.
		assertEquals(128 / 255f, host.window.get().getWindow().getAttributes().screenBrightness, 0.001f);
		call("setBrightness", "{\"value\":1}");
		assertEquals(10 / 255f, host.window.get().getWindow().getAttributes().screenBrightness, 0.001f);
		call("setBrightness", "{\"value\":-1}");
		assertEquals(1f, host.window.get().getWindow().getAttributes().screenBrightness, 0f);
	}

	@Test
	public void setSystemBrightnessIsReadBackByGetBrightnessAndCloseAutoBrightnessSetsManual() throws Exception {
		// soulPermissionInit precedes the settings calls. The 100 written by setSystemBrightness
		// is read back unchanged by getBrightness.
		call("soulPermissionInit", "{}");
		call("setSystemBrightness", "{\"value\":100}");
		assertEquals("pdaScanner.getBrightness success {\"value\":100}", call("getBrightness", "{}"));
		call("closeAutoBrightness", "{}");
		// A screen_brightness_mode of 0 is Settings' manual mode.
		assertEquals(0, Settings.System.getInt(host.window.get().getContentResolver(), "screen_brightness_mode"));
	}

	@Test
	public void hasSystemSettingsPermissionAnswersTheWriteSettingsState() throws Exception {
		assertEquals("pdaScanner.soulPermissionInit success {}", call("soulPermissionInit", "{}"));
		assertEquals("pdaScanner.hasSystemSettingsPermission success {\"bool\":true}", call("hasSystemSettingsPermission", "{}"));
		denyWriteSettings();
		// The same call turns false once the app op is denied, so each answer follows the current
		// permission state.
		assertEquals("pdaScanner.hasSystemSettingsPermission success {\"bool\":false}", call("hasSystemSettingsPermission", "{}"));
	}

	@Test
	public void getSystemSettingsSucceedsWhenGrantedAndOtherwiseAsksAndAnswersOnReturn() throws Exception {
		call("soulPermissionInit", "{}");
		assertEquals("pdaScanner.getSystemSettings success {}", call("getSystemSettings", "{}"));

		denyWriteSettings();
		// With the permission denied, the settings screen the call opens is left at once by the
		// host, and the call answers error.
		assertEquals("pdaScanner.getSystemSettings error {}", call("getSystemSettings", "{}"));
		assertEquals("pdaScanner.setSystemBrightness error {}", call("setSystemBrightness", "{\"value\":100}"));
		// setSystemBrightness also fails and shows a toast asking the user to grant the system
		// settings permission.
		assertEquals("请开启系统设置权限以供APP提亮", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goApplicationSettingsOpensTheAppDetailsAndAnswersOnReturn() throws Exception {
		call("soulPermissionInit", "{}");
		host.call(SCANNER, "goApplicationSettings", "{}");

		// The host leaves the app-details screen at once, and the return is answered with success.
		assertEquals(Arrays.asList("pdaScanner.soulPermissionInit success {}", "pdaScanner.goApplicationSettings success {}"), host.answers);
	}

	@Test
	public void getScannerCodeAsksForInitScannerWhenNoScannerIsStarted() throws Exception {
		// Without initScanner, getScannerCode still succeeds but carries a message asking for
		// initScanner, with an empty code and false.
		assertEquals("pdaScanner.getScannerCode success {\"message\":\"没有开启监听!请执行initScanner方法!\",\"ScannerCode\":\"\",\"isScannerButton\":\"false\"}",
				call("getScannerCode", "{}"));
	}

	@Test
	public void idataButtonScanIsReadOnceThenCleared() throws Exception {
		host.call(SCANNER, "initScanner", "{\"pdaModel\":\"idata\"}");
		assertEquals("pdaScanner.buttonToScanner success {}", call("buttonToScanner", "{}"));

		// The first read returns the button scan. The second finds it cleared, with an empty code
		// and false.
		assertEquals("pdaScanner.getScannerCode success {\"ScannerCode\":\"6901234567892\",\"isScannerButton\":\"true\"}", call("getScannerCode", "{}"));
		assertEquals("pdaScanner.getScannerCode success {\"ScannerCode\":\"\",\"isScannerButton\":\"false\"}", call("getScannerCode", "{}"));
	}

	@Test
	public void urovoScanMethodDecodesAndAnUnknownMethodFails() throws Exception {
		host.call(SCANNER, "initScanner", "{\"pdaModel\":\"urovo\"}");

		assertEquals("pdaScanner.scanMethod success {\"isSuccess\":true}", call("scanMethod", "{\"methodName\":\"scan_start\"}"));
		assertEquals("pdaScanner.getScannerCode success {\"ScannerCode\":\"6901234567892\",\"isScannerButton\":\"false\"}", call("getScannerCode", "{}"));
		// An unknown methodName answers false and toasts that the method does not exist.
		assertEquals("pdaScanner.scanMethod success {\"isSuccess\":false}", call("scanMethod", "{\"methodName\":\"noSuchMethod\"}"));
		assertEquals("该方法不存在!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void urovoSetToAnotherActionStillDeliversTheScan() throws Exception {
		// pda.action sets another broadcast action for the urovo scanner, and the button scan must
		// still arrive.
		System.setProperty("pda.action", "com.example.SCAN");
		host.call(SCANNER, "initScanner", "{\"pdaModel\":\"urovo\"}");
		call("buttonToScanner", "{}");

		assertEquals("pdaScanner.getScannerCode success {\"ScannerCode\":\"6901234567892\",\"isScannerButton\":\"true\"}", call("getScannerCode", "{}"));
	}

	@Test
	public void rfidThatFailsToOpenLeavesButtonScanWithoutAScanner() throws Exception {
		// With pda.rfid set to absent, the rfid open fails and init toasts the failure.
		// buttonToScanner still answers success without a scanner.
		System.setProperty("pda.rfid", "absent");
		host.call(SCANNER, "initScanner", "{\"pdaModel\":\"rfid\"}");
		assertEquals("汉德霍尔初始化失败!", ShadowToast.getTextOfLatestToast());

		assertEquals("pdaScanner.buttonToScanner success {}", call("buttonToScanner", "{}"));
	}

	@Test
	public void rfidButtonScanIsDeliveredThroughTheHandler() throws Exception {
		host.call(SCANNER, "initScanner", "{\"pdaModel\":\"rfid\"}");
		call("buttonToScanner", "{}");

		// The rfid scan reaches getScannerCode through the handler and is flagged as a button
		// scan.
		assertEquals("pdaScanner.getScannerCode success {\"ScannerCode\":\"6901234567892\",\"isScannerButton\":\"true\"}", call("getScannerCode", "{}"));
	}
}

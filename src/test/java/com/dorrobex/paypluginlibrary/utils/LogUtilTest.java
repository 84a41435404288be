/*
 * Checks that LogUtil appends one line per writeToFile call to .timer/info.log under the external
 * storage path. Each line is a timestamp, a colon, then the text. setDebug(false) suppresses
 * writing.
 */
package com.dorrobex.paypluginlibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzkit.UZUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

	@Test
	public void writeToFileAppendsTimedLinesAndWritesNothingAfterSetDebugFalse() throws Exception {
		File log = new File(UZUtility.getExternaStoragePath() + ".timer/info.log");
		// Deleting the file first means the line count covers this run only.
		log.delete();

		LogUtil.writeToFile("first");
		LogUtil.writeToFile("second");
		LogUtil.setDebug(false);
		LogUtil.writeToFile("hidden");
		// setDebug is static, so debug is turned back on to keep it from leaking into later tests.
		LogUtil.setDebug(true);

		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d:first"));
		assertTrue(lines.get(1), lines.get(1).endsWith(":second"));
	}
}

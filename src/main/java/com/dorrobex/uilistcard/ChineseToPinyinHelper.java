/*
 * Converts text to pinyin one char at a time through pinyin4j, with a format set once in the
 * constructor: no tone marks, and ü written as v. A char with several readings contributes only
 * its first. A char pinyin4j can't convert is copied through unchanged.
 */
package com.dorrobex.uilistcard;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns each Chinese character into its first pinyin reading without tone; other characters are
 * kept as they are.
 */
public class ChineseToPinyinHelper {

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public ChineseToPinyinHelper() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public String getPinyin(String text) {
		StringBuilder pinyin = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A non-Chinese char gets null readings, so for example "A1张" becomes "A1zhang".
			pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return pinyin.toString();
	}
}

/*
 * Pins YogaStyleConverter's mappings from int codes to Yoga enums table by table, including the
 * default each table returns for an unknown code such as 9. It also checks the round trip of
 * position types and the parsing of style value strings. map() applies one converter to a list of
 * codes so that each table fits a single assertEquals.
 */
package com.dorrobex.yoga.convert;

import static org.junit.Assert.assertEquals;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaWrap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

public class YogaStyleConverterTest {

	/**
	 * Keeps the order of the codes, so the expected list lines up one to one with the codes given.
	 */
	private static <T> List<T> map(IntFunction<T> converter, int... codes) {
		List<T> values = new ArrayList<>();
		for (int code : codes) {
			values.add(converter.apply(code));
		}
		return values;
	}

	@Test
	public void eachCodeMapsToItsEnumAndAnUnknownCodeToTheDefault() {
		// Code 9 lies outside every table and yields each converter's default. For flex direction
		// that is COLUMN, the same value as code 2.
		assertEquals(Arrays.asList(YogaFlexDirection.ROW, YogaFlexDirection.ROW_REVERSE, YogaFlexDirection.COLUMN,
				YogaFlexDirection.COLUMN_REVERSE, YogaFlexDirection.COLUMN), map(YogaStyleConverter::flexDirectionFromInt, 0, 1, 2, 3, 9));
		assertEquals(Arrays.asList(YogaWrap.NO_WRAP, YogaWrap.WRAP, YogaWrap.WRAP_REVERSE, YogaWrap.NO_WRAP),
				map(YogaStyleConverter::wrapFromInt, 0, 1, 2, 9));
		// alignSelf maps 3 to FLEX_START where alignItems gives BASELINE. alignSelf reaches AUTO
		// at -1, whereas alignItems uses 5.
		assertEquals(Arrays.asList(YogaAlign.FLEX_START, YogaAlign.FLEX_END, YogaAlign.CENTER, YogaAlign.FLEX_START,
				YogaAlign.STRETCH, YogaAlign.AUTO, YogaAlign.FLEX_START), map(YogaStyleConverter::alignSelfFromInt, 0, 1, 2, 3, 4, -1, 9));
		assertEquals(Arrays.asList(YogaAlign.FLEX_START, YogaAlign.FLEX_END, YogaAlign.CENTER, YogaAlign.BASELINE,
				YogaAlign.STRETCH, YogaAlign.AUTO, YogaAlign.FLEX_START), map(YogaStyleConverter::alignItemsFromInt, 0, 1, 2, 3, 4, 5, 9));
		assertEquals(Arrays.asList(YogaJustify.FLEX_START, YogaJustify.FLEX_END, YogaJustify.CENTER, YogaJustify.SPACE_BETWEEN,
				YogaJustify.SPACE_AROUND, YogaJustify.SPACE_EVENLY, YogaJustify.FLEX_START), map(YogaStyleConverter::justifyFromInt, 0, 1, 2, 3, 4, 5, 9));
		// alignContent adds SPACE_BETWEEN at 3 and SPACE_AROUND at 4, which moves STRETCH to 5 and
		// AUTO to 6.
		assertEquals(Arrays.asList(YogaAlign.FLEX_START, YogaAlign.FLEX_END, YogaAlign.CENTER, YogaAlign.SPACE_BETWEEN,
				YogaAlign.SPACE_AROUND, YogaAlign.STRETCH, YogaAlign.AUTO, YogaAlign.FLEX_START),
				map(YogaStyleConverter::alignContentFromInt, 0, 1, 2, 3, 4, 5, 6, 9));
		assertEquals(Arrays.asList(YogaOverflow.VISIBLE, YogaOverflow.HIDDEN, YogaOverflow.SCROLL, YogaOverflow.VISIBLE),
				map(YogaStyleConverter::overflowFromInt, 0, 1, 2, 9));
		assertEquals(Arrays.asList(YogaDisplay.FLEX, YogaDisplay.NONE, YogaDisplay.FLEX), map(YogaStyleConverter::displayFromInt, 0, 1, 9));
		// An unknown position code gives RELATIVE, not STATIC, which is code 0's value.
		assertEquals(Arrays.asList(YogaPositionType.STATIC, YogaPositionType.RELATIVE, YogaPositionType.ABSOLUTE, YogaPositionType.RELATIVE),
				map(YogaStyleConverter::positionTypeFromInt, 0, 1, 2, 9));
	}

	@Test
	public void positionTypeToIntIsTheInverseOfPositionTypeFromInt() {
		// Loops over every enum constant, so any position type that positionTypeToInt maps wrongly
		// fails the round trip.
		for (YogaPositionType type : YogaPositionType.values()) {
			assertEquals(type, YogaStyleConverter.positionTypeFromInt(YogaStyleConverter.positionTypeToInt(type)));
		}
	}

	@Test
	public void styleValuesParseNumbersPercentagesAutoAndUndefined() {
		// A percent sign is dropped, so "50%" parses to 50. "auto" and "undefined" give NaN, which
		// JUnit's float assertEquals counts as equal to NaN.
		assertEquals(12f, YogaStyleConverter.parseFloatValue("12"), 0f);
		assertEquals(12.5f, YogaStyleConverter.parseValue("12.5").value, 0f);
		assertEquals(50f, YogaStyleConverter.parseFloatValue("50%"), 0f);
		assertEquals(Float.NaN, YogaStyleConverter.parseFloatValue("auto"), 0f);
		assertEquals(Float.NaN, YogaStyleConverter.parseValue("undefined").value, 0f);
	}
}

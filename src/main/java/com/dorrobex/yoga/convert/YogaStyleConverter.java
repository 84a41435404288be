/*
 * Translates between small integer style codes and the Yoga layout enums, and parses style strings
 * into Yoga values. Each FromInt method is a pure switch over a fixed range of codes, with a
 * default for any other int, so out-of-range input never throws. Each property has its own code
 * table, and the same int can mean different alignments depending on which method decodes it.
 * positionTypeToInt is the only encoder and is the inverse of positionTypeFromInt.
 */
package com.dorrobex.yoga.convert;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaValue;
import com.facebook.yoga.YogaWrap;

    public class YogaStyleConverter {

        /**
         * 解析样式值字符串，返回其数值
         */
        public static float parseFloatValue(String value) {
            // Keeps only the number and drops the unit that YogaValue.parse detected, so 50% and
            // 50 both give 50.0f; use parseValue when the unit matters.
            return YogaValue.parse(value).value;
        }

        /**
         * 定位类型转为样式整数值，未知类型按 relative 处理
         */
        public static final int positionTypeToInt(
                YogaPositionType position) {
            // Switching on a null enum throws NullPointerException, so a null position is not
            // treated as relative. The codes match positionTypeFromInt, so ABSOLUTE encodes to 2
            // and decodes back to ABSOLUTE.
            switch (position) {
                case ABSOLUTE:
                    return 2;
                case STATIC:
                    return 0;
                case RELATIVE:
                default:
                    return 1;
            }
        }


        public static YogaFlexDirection flexDirectionFromInt(int value) {
            YogaFlexDirection yogaFlexDirection;
            // Codes 0 to 3 select row, row-reverse, column and column-reverse; any other value,
            // such as 7 or -1, gives COLUMN.
            switch (value) {
                case 0:
                    yogaFlexDirection = YogaFlexDirection.ROW;
                    break;
                case 1:
                    yogaFlexDirection = YogaFlexDirection.ROW_REVERSE;
                    break;
                case 2:
                    yogaFlexDirection = YogaFlexDirection.COLUMN;
                    break;
                case 3:
                    yogaFlexDirection = YogaFlexDirection.COLUMN_REVERSE;
                    break;
                default:
                    yogaFlexDirection = YogaFlexDirection.COLUMN;
                    break;
            }
            return yogaFlexDirection;
        }

        public static YogaValue parseValue(String value) {
            // Returns the parsed value with its unit kept, unlike parseFloatValue.
            return YogaValue.parse(value);
        }

        public static YogaWrap wrapFromInt(int value) {
            // 0 to 2 are no-wrap, wrap and wrap-reverse; every other code falls back to NO_WRAP.
            switch (value) {
                case 0:
                    return YogaWrap.NO_WRAP;
                case 1:
                    return YogaWrap.WRAP;
                case 2:
                    return YogaWrap.WRAP_REVERSE;
                default:
                    return YogaWrap.NO_WRAP;
            }
        }

        public static final YogaAlign alignSelfFromInt(
                int value) {
            // This table differs from alignItemsFromInt: 0 and 3 both give FLEX_START, -1 gives
            // AUTO, 4 gives STRETCH and no code yields BASELINE. So 3 decodes to FLEX_START here
            // but to BASELINE there, and 5 falls to the default.
            switch (value) {
                case 0:
                case 3:
                    return YogaAlign.FLEX_START;
                case 1:
                    return YogaAlign.FLEX_END;
                case 2:
                    return YogaAlign.CENTER;
                case -1:
                    return YogaAlign.AUTO;
                case 4:
                    return YogaAlign.STRETCH;
                default:
                    return YogaAlign.FLEX_START;
            }
        }

        public static YogaAlign alignItemsFromInt(int value) {
            YogaAlign yogaAlign;
            // 0 to 5 map to flex-start, flex-end, center, baseline, stretch and auto; other codes
            // default to FLEX_START.
            switch (value) {
                case 0:
                    yogaAlign = YogaAlign.FLEX_START;
                    break;
                case 1:
                    yogaAlign = YogaAlign.FLEX_END;
                    break;
                case 2:
                    yogaAlign = YogaAlign.CENTER;
                    break;
                case 3:
                    yogaAlign = YogaAlign.BASELINE;
                    break;
                case 4:
                    yogaAlign = YogaAlign.STRETCH;
                    break;
                case 5:
                    yogaAlign =YogaAlign.AUTO;
                    break;
                default:
                    yogaAlign =YogaAlign.FLEX_START;
                    break;
            }
            return yogaAlign;
        }
        public static YogaJustify justifyFromInt(int value) {
            YogaJustify yogaJustify;
            // 0 to 5 run from flex-start to space-evenly; anything else is FLEX_START.
            switch (value) {
                case 0:
                    yogaJustify = YogaJustify.FLEX_START;
                    break;
                case 1:
                    yogaJustify = YogaJustify.FLEX_END;
                    break;
                case 2:
                    yogaJustify = YogaJustify.CENTER;
                    break;
                case 3:
                    yogaJustify = YogaJustify.SPACE_BETWEEN;
                    break;
                case 4:
                    yogaJustify = YogaJustify.SPACE_AROUND;
                    break;
                case 5:
                    yogaJustify = YogaJustify.SPACE_EVENLY;
                    break;
                default:
                    yogaJustify = YogaJustify.FLEX_START;
                    break;
            }
            return yogaJustify;
        }

        public static YogaAlign alignContentFromInt(int value) {
            YogaAlign yogaAlign;
            // Uses its own numbering: 3 and 4 are the two space distributions, 5 is STRETCH and 6
            // is AUTO, so 5 means STRETCH here but AUTO in alignItemsFromInt.
            switch (value) {
                case 0:
                    yogaAlign = YogaAlign.FLEX_START;
                    break;
                case 1:
                    yogaAlign = YogaAlign.FLEX_END;
                    break;
                case 2:
                    yogaAlign = YogaAlign.CENTER;
                    break;
                case 3:
                    yogaAlign = YogaAlign.SPACE_BETWEEN;
                    break;
                case 4:
                    yogaAlign = YogaAlign.SPACE_AROUND;
                    break;
                case 5:
                    yogaAlign = YogaAlign.STRETCH;
                    break;
                case 6:
                    yogaAlign =YogaAlign.AUTO;
                    break;
                default:
                    yogaAlign =YogaAlign.FLEX_START;
                    break;
            }
            return yogaAlign;
        }
        public static final YogaOverflow overflowFromInt(
                int value) {
            YogaOverflow yogaOverflow;
            // 0 is visible, 1 hidden and 2 scroll; unknown codes are treated as VISIBLE.
            switch (value) {
                case 0:
                    yogaOverflow = YogaOverflow.VISIBLE;
                    break;
                case 1:
                    yogaOverflow = YogaOverflow.HIDDEN;
                    break;
                case 2:
                    yogaOverflow = YogaOverflow.SCROLL;
                    break;
                default:
                    yogaOverflow =YogaOverflow.VISIBLE;
                    break;
            }
            return yogaOverflow;
        }
        public static final YogaDisplay displayFromInt(
                int value) {
            YogaDisplay yogaDisplay;
            // Only 1 hides the node; 0 and every other code give FLEX.
            switch (value) {
                case 0:
                    yogaDisplay = YogaDisplay.FLEX;
                    break;
                case 1:
                    yogaDisplay = YogaDisplay.NONE;
                    break;
                default:
                    yogaDisplay = YogaDisplay.FLEX;
                    break;
            }
            return yogaDisplay;
        }
        public static final YogaPositionType positionTypeFromInt(int value) {
            YogaPositionType yogaPositionType;
            // Unknown codes default to RELATIVE, the same as the default branch of
            // positionTypeToInt, and 0, 1 and 2 round-trip through the two methods.
            switch (value) {
                case 0:
                    yogaPositionType = YogaPositionType.STATIC;
                    break;
                case 1:
                    yogaPositionType = YogaPositionType.RELATIVE;
                    break;
                case 2:
                    yogaPositionType = YogaPositionType.ABSOLUTE;
                    break;
                default:
                    yogaPositionType = YogaPositionType.RELATIVE;
                    break;
            }
            return yogaPositionType;
        }
    }

/*
 * Converts text to a pinyin search string: the full lowercase pinyin without tones, a space, then
 * the first letters, with ü written as v.
 */
package kd.bos.fulltext.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

	private PinYinUtil() {
	}

	/**
	 * 全拼与首字母合并，小写，以空格分隔，如：张三 → zhangsan zs
	 */
	public static String getMergePinyin(String text) throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		for (char ch : text.toCharArray()) {
			// For a character with several readings only the first is used; characters with no
			// reading, such as digits or Latin letters, are lowercased into both parts, so "张A"
			// gives "zhanga za".
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			if (pinyins != null && pinyins.length > 0) {
				full.append(pinyins[0]);
				initials.append(pinyins[0].charAt(0));
			} else {
				full.append(Character.toLowerCase(ch));
				initials.append(Character.toLowerCase(ch));
			}
		}
		return full + " " + initials;
	}
}

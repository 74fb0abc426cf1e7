/*
 * Turns emoticon codes in text into inline images: each regex match is looked up as a drawable
 * resource with the same name and, if one is found, covered by an ImageSpan at the drawable's
 * natural size.
 */
package com.talnotra.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情代码（如 f001）显示为同名的图片
 */
public class ExpressionUtil {

	/**
	 * @param text 含表情代码的文字
	 * @param zhengze 表情代码的正则表达式
	 */
	public static SpannableString getExpressionString(Context context, String text, String zhengze) {
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = Pattern.compile(zhengze).matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			int resId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
			// A match with no drawable of that name stays plain text; for example, "f001" is
			// replaced only if a drawable named f001 exists.
			if (resId == 0)
				continue;
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}

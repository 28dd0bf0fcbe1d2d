/*
 * Applies a typeface looked up by integer key to one TextView or to several child views found by
 * id inside a parent view. Only key 1 is registered, and every overload without a key uses it. An
 * unknown key logs an error and changes nothing.
 */
package bark.cleaner.manager;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.ResourceUtils;

public class FontHelper {
	/**
	 * Filled once when the class loads, so the ResourceUtils font is fetched on the first use of
	 * FontHelper.
	 */
	private static final SparseArray<Typeface> fontTypefaces;
	static {
		fontTypefaces = new SparseArray<Typeface>() {{
			put(1, ResourceUtils.getFontProductScansRegular());
		}};
	}

	public static void setFontType(TextView tv) {
		setFontType(tv, 1);
	}

	public static void setFontType(TextView tv, int productId) {
		if (tv == null) {
			return;
		}
		Typeface typeface = fontTypefaces.get(productId);
		if (typeface == null) {
			Logger.error(new Exception("unsupported font type"));
		} else {
			tv.setTypeface(typeface);
		}
	}

	public static void setFontTypeTransation(View view, int... idArry) {
		setFontTypeTransation(view, idArry, 1);
	}

	public static void setFontTypeTransation(View view, int[] idArry, int productId) {
		if (view == null) {
			return;
		}
		Typeface typeface = fontTypefaces.get(productId);
		if (typeface == null) {
			Logger.error(new Exception("unsupported font type"));
		} else {
			for (int id : idArry) {
				TextView textView = (TextView) view.findViewById(id);
				textView.setTypeface(typeface);
			}
		}
	}
}

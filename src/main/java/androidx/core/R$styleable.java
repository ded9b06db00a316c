package androidx.core;

import com.hihonor.medialibrary.R;

/**
 * Attribute arrays read by TraceCompat.parse; aapt builds them from res/values/attrs.xml.
 */
public final class R$styleable {
    public static final int[] FontFamily = R.styleable.FontFamily;
    public static final int[] FontFamilyFont = R.styleable.FontFamilyFont;
}

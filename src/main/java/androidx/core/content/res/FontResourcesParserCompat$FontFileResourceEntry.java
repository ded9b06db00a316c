package androidx.core.content.res;

/**
 * One font child of a font-family: file name, weight, italic, variation settings, TTC index and
 * font resource id.
 */
public final class FontResourcesParserCompat$FontFileResourceEntry {
    public final String mFileName;
    public final int mWeight;
    public final boolean mItalic;
    public final String mVariationSettings;
    public final int mTtcIndex;
    public final int mResourceId;

    public FontResourcesParserCompat$FontFileResourceEntry(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
        this.mFileName = fileName;
        this.mWeight = weight;
        this.mItalic = italic;
        this.mVariationSettings = variationSettings;
        this.mTtcIndex = ttcIndex;
        this.mResourceId = resourceId;
    }
}

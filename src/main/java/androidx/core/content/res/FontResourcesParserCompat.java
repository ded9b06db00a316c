package androidx.core.content.res;

import androidx.core.provider.FontRequest;

/**
 * The entries that a font-family resource parses to (see Utils.parse).
 */
public final class FontResourcesParserCompat {
    /**
     * What a font-family resource parses to: a provider request or a list of font files.
     */
    public interface FamilyResourceEntry {
    }

    /**
     * One font child of a font-family: file name, weight, italic, variation settings, TTC index and
     * font resource id.
     */
    public static final class FontFileResourceEntry {
        public final String mFileName;
        public final int mWeight;
        public final boolean mItalic;
        public final String mVariationSettings;
        public final int mTtcIndex;
        public final int mResourceId;

        public FontFileResourceEntry(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
            this.mFileName = fileName;
            this.mWeight = weight;
            this.mItalic = italic;
            this.mVariationSettings = variationSettings;
            this.mTtcIndex = ttcIndex;
            this.mResourceId = resourceId;
        }
    }

    public static final class FontFamilyFilesResourceEntry implements FamilyResourceEntry {
        public final FontFileResourceEntry[] mEntries;

        public FontFamilyFilesResourceEntry(FontFileResourceEntry[] entries) {
            this.mEntries = entries;
        }
    }

    public static final class ProviderResourceEntry implements FamilyResourceEntry {
        public final FontRequest mRequest;
        public final int mStrategy;
        public final int mTimeoutMs;

        public ProviderResourceEntry(FontRequest request, int strategy, int timeoutMs) {
            this.mRequest = request;
            this.mStrategy = strategy;
            this.mTimeoutMs = timeoutMs;
        }
    }
}

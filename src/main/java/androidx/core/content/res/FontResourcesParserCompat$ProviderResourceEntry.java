package androidx.core.content.res;

import androidx.core.provider.FontRequest;

public final class FontResourcesParserCompat$ProviderResourceEntry implements FontResourcesParserCompat$FamilyResourceEntry {
    public final FontRequest mRequest;
    public final int mStrategy;
    public final int mTimeoutMs;

    public FontResourcesParserCompat$ProviderResourceEntry(FontRequest request, int strategy, int timeoutMs) {
        this.mRequest = request;
        this.mStrategy = strategy;
        this.mTimeoutMs = timeoutMs;
    }
}

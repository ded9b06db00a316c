package androidx.core.provider;

import java.util.List;

/**
 * A downloadable font query: the provider authority and package, the query and the provider's
 * certificate sets.
 */
public final class FontRequest {
    public final String mProviderAuthority;
    public final String mProviderPackage;
    public final String mQuery;
    public final List mCertificates;

    public FontRequest(String providerAuthority, String providerPackage, String query, List certificates) {
        this.mProviderAuthority = providerAuthority;
        this.mProviderPackage = providerPackage;
        this.mQuery = query;
        this.mCertificates = certificates;
    }
}

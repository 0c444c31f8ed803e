package com.prisario.privacy;

import java.io.Serializable;
import java.util.Locale;

/**
 * What the policy page shows: a local HTML asset when the app holds it, otherwise the web page.
 * The "Cn" variants are used when the device language is Chinese.
 */
public class PrivacyPolicyBuilder implements Serializable {

    private String assetFile;
    private String assetFileCn;
    private String privacyUrl;
    private String privacyUrlCn;
    private String title;

    public PrivacyPolicyBuilder setAssetFile(String assetFile) {
        this.assetFile = assetFile;
        return this;
    }

    public PrivacyPolicyBuilder setAssetFileCn(String assetFileCn) {
        this.assetFileCn = assetFileCn;
        return this;
    }

    public PrivacyPolicyBuilder setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
        return this;
    }

    public PrivacyPolicyBuilder setPrivacyUrlCn(String privacyUrlCn) {
        this.privacyUrlCn = privacyUrlCn;
        return this;
    }

    public PrivacyPolicyBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    static boolean isChinese(Locale locale) {
        return "zh".equals(locale.getLanguage());
    }

    /** The asset for this locale (the other one if this locale has none), or null. */
    public String getAssetFile(Locale locale) {
        return isChinese(locale) && assetFileCn != null ? assetFileCn : assetFile;
    }

    /** The web page for this locale (the other one if this locale has none), or null. */
    public String getPrivacyUrl(Locale locale) {
        return isChinese(locale) && privacyUrlCn != null ? privacyUrlCn : privacyUrl;
    }
}

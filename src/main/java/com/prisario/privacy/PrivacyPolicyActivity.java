package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The privacy policy page: a WebView showing the builder's asset file when the app holds it,
 * otherwise its web page.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    private static final String KEY_BUILDER = "privacy_policy_builder";

    public static void open(Activity activity, PrivacyPolicyBuilder builder) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        intent.putExtra(KEY_BUILDER, builder);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyPolicyBuilder builder = (PrivacyPolicyBuilder) getIntent().getSerializableExtra(KEY_BUILDER);
        if (builder == null) {
            finish();
            return;
        }
        if (builder.getTitle() != null) {
            setTitle(builder.getTitle());
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getPageUrl(builder);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** The address the page loads: the asset when present, otherwise the web page. */
    String getPageUrl(PrivacyPolicyBuilder builder) {
        Locale locale = getResources().getConfiguration().locale;
        String asset = builder.getAssetFile(locale);
        if (asset != null && hasAsset(asset)) {
            return "file:///android_asset/" + asset;
        }
        return builder.getPrivacyUrl(locale);
    }

    private boolean hasAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

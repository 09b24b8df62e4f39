/*
 * Shows a fixed web page and, when the launching intent asks for it, offers an app update in a
 * dialog. The dialog reads the version name, text, download address and file name from the intent
 * extras. The offer appears only if the update flag is 1 and the offered version code is above the
 * installed one. Accepting it hands the address and file name to UpdateVersionController.
 */
package com.brabemex.pat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.brabemex.pat.update.UpdateVersionController;

public class web extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("https://www.app-host.example/");

        final Intent intent = getIntent();
        // If the package lookup fails this stays 0, so any positive offered version counts as
        // newer.
        int version_now = 0;
        try {
            version_now = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Missing extras default to 0, so with no flag there is no dialog; with installed version
        // 3, an offered 3 is refused and 4 is shown.
        if (intent.getIntExtra("updateappture", 0) == 1 && intent.getIntExtra("version", 0) > version_now) {
            new AlertDialog.Builder(this)
                    .setTitle(intent.getStringExtra("vername"))
                    .setMessage(intent.getStringExtra("apkupcontent"))
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The application-wide controller performs the download, so it does
                            // not depend on this activity staying open. The negative button has a
                            // null listener, so it only closes the dialog.
                            UpdateVersionController.getInstance(web.this)
                                    .downloadApk(intent.getStringExtra("apkurl"), intent.getStringExtra("apkName"));
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .show();
        }
    }
}

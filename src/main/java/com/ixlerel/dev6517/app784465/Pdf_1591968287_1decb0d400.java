/*
 * Copies a bundled PDF asset, named by a string resource, into the app's files directory and opens
 * it in a viewer through a FileProvider content URI. runIntent drives each step in order: name
 * check, folder check, copy, URI, then a package-manager query. That query picks either a generic
 * viewer intent or one pinned to a single viewer package. A failed pinned launch shows a dialog
 * offering a store page chosen through StoreLauncher. No state is kept between calls.
 */
package com.ixlerel.dev6517.app784465;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf_1591968287_1decb0d400 {

    /**
     * Swallows the IOException so that cleanup cannot change the copy's result; the null check
     * covers streams that were never opened.
     */
    private void close(Closeable obj) {
        if (obj == null) return;

        try {
            obj.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True if the folder already exists or mkdirs creates it; runIntent uses this only as a gate,
     * since the PDF goes to the files directory root.
     */
    private boolean createActivityFolder(Context context) {
        final File pdfActivityDir = new File(context.getFilesDir() + File.separator + "Pdf_1591968287_1decb0d400");
        return pdfActivityDir.exists() || pdfActivityDir.mkdirs();
    }

    /**
     * Returns true only when the whole asset was copied without an IOException; otherwise it
     * returns false, with any partial file left in place.
     */
    private boolean createProviderFile(Context context,
                                       String assetFileName,
                                       File filePdf) {
        boolean success = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if (filePdf.exists()) {
                filePdf.delete();
            }

            inputStream = context.getAssets().open(assetFileName);
            outputStream = new FileOutputStream(filePdf);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end, which ends the loop; for example, a 2,500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(inputStream);
            close(outputStream);
        }

        return success;
    }

    /**
     * No URI grant here: this intent serves both the package-manager query and the launch pinned
     * to one package.
     */
    private Intent getBasePDFIntent(Uri contentURI) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentURI, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * setFlags replaces all flags with the read grant, so the receiving viewer may open this app's
     * private content URI.
     */
    private Intent getDataAndTypePDFIntent(Uri contentURI) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentURI, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True when at least one default-category activity answers the VIEW intent; a null context
     * gives false, which sends runIntent down the pinned-package path.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri contentURI) {
        boolean result = false;
        if (context != null) {
            final Intent intent = getBasePDFIntent(contentURI);
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> acts = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            result = acts != null && !acts.isEmpty();
        }
        return result;
    }

    /**
     * setPackage limits resolution to one package; if it is absent, startActivity throws
     * ActivityNotFoundException and a yes/no dialog offers its store listing instead.
     */
    void openUsingAdobe(final Context context, final Uri contentURI) {
        if (context == null && contentURI == null) return;

        final Intent intent = getBasePDFIntent(contentURI);
        intent.setPackage("com.adobe.reader");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                new AlertDialog.Builder(context)
                        .setTitle("Adobe Reader")
                        .setMessage(R.string.pdf_viewer_required)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String adobePackageId = "com.adobe.reader";
                                // Device checks run in order, so only the first match picks the
                                // store; each branch hands openStore a primary URI and a web
                                // address.
                                if (StoreLauncher.isAmazonDevice()) {
                                    final String amazonUrl = "amzn://apps/android?p=" + adobePackageId;
                                    final String amazonWebUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + adobePackageId;
                                    StoreLauncher.openStore(context, amazonUrl, amazonWebUrl);
                                } else if (StoreLauncher.isSamsungDevice()) {
                                    String samsungPackageId = StoreLauncher.getSamsungAppsUri(adobePackageId);
                                    String samsungWebUrl = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                                    StoreLauncher.openStore(context, samsungPackageId, samsungWebUrl);
                                } else {
                                    final String googlePlayUrl = "market://details?id=" + adobePackageId;
                                    final String googlePlayWebUrl = "https://play.google.com/store/apps/details?id=" + adobePackageId;
                                    StoreLauncher.openStore(context, googlePlayUrl, googlePlayWebUrl);
                                }
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
            } catch (ActivityNotFoundException ex2) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * If no activity takes the granted intent, this falls back to openUsingAdobe, which may end in
     * the install dialog.
     */
    void openUsingGenericViewer(Context context, Uri contentURI) {
        if (context == null && contentURI == null) return;

        final Intent intent = getDataAndTypePDFIntent(contentURI);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            openUsingAdobe(context, contentURI);
        }
    }

    /**
     * An empty asset name stops here; each later step runs only when the one before succeeds, so a
     * failed copy opens nothing.
     */
    public void runIntent(Context context) {
        final String assetFileName = context.getApplicationContext().getResources().getString(R.string.Pdf_1591968287_1decb0d400_pdf);
        if (!assetFileName.isEmpty() && createActivityFolder(context)) {
            File filePdf = new File(context.getFilesDir(), assetFileName);
            if (createProviderFile(context, assetFileName, filePdf)) {
                // Must match the FileProvider authority declared in the manifest, or getUriForFile
                // cannot map filePdf.
                final String authority = "com.ixlerel.dev6517.app784465";
                final Uri contentURI = FileProvider.getUriForFile(context, authority, filePdf);
                if (isMoreThanOnePDFReaderInstalled(context, contentURI)) {
                    openUsingGenericViewer(context, contentURI);
                } else {
                    openUsingAdobe(context, contentURI);
                }
            }
        }
    }

}

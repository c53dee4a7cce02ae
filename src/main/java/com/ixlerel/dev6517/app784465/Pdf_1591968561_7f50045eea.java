/*
 * Copies a PDF bundled in the app's assets into internal storage and hands it to a PDF viewer
 * through an implicit view intent. runIntent leads the flow: it reads the asset name from a string
 * resource, ensures a folder named after this class exists under the files directory, copies the
 * asset, wraps the copy in a FileProvider content URI, and then picks a viewer path. If the
 * package query finds a matching activity, any default handler is tried with a read grant. If that
 * launch fails or nothing matched, the intent is limited to one fixed reader package, and a store
 * dialog is offered when it is missing. No fields are kept; each step uses the Context passed to
 * runIntent.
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
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf_1591968561_7f50045eea {

    /**
     * Returns at once for null, so the finally block can call it on a stream that was never
     * opened; an IOException from close is printed, never rethrown.
     */
    private void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the files directory path plus this class's name, with any missing parents. Returns
     * true when the folder exists already or mkdirs succeeds, and false otherwise, which ends
     * runIntent.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf_1591968561_7f50045eea");
        if (!folder.exists()) {
            return folder.mkdirs();
        }
        return true;
    }

    /**
     * Copies the asset named inFileName into outFile and returns true only after the whole copy
     * completes. An IOException from opening, reading or writing is printed and leads to false.
     */
    private boolean createProviderFile(Context context, String inFileName, File outFile) {
        // A previous copy is removed first so each run writes a fresh file; the result of delete
        // is ignored.
        if (outFile.exists()) {
            outFile.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(inFileName);
            out = new FileOutputStream(outFile);

            // Copies in 1024-byte chunks, writing only the count each read returns; a 3000-byte
            // asset is written as 1024, 1024 and 952 bytes, and read returning -1 at the end ends
            // the loop.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        return false;
    }

    /**
     * Builds an ACTION_VIEW intent with the PDF MIME type and the default category and no
     * permission flag; it serves both the package query and the targeted reader launch.
     */
    private Intent getBasePDFIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Same as getBasePDFIntent plus FLAG_GRANT_READ_URI_PERMISSION, so the chosen viewer may read
     * the content URI; setFlags overwrites any flags rather than adding to them.
     */
    private Intent getDataAndTypePDFIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Queries the PackageManager for activities that resolve the base view intent under
     * MATCH_DEFAULT_ONLY. Returns true when the list is non-null and non-empty; a null context
     * returns false with no query.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri fileUri) {
        boolean isMoreThanOneInstalled = false;
        if (context != null) {
            Intent intentShowDoc = getBasePDFIntent(fileUri);
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intentShowDoc, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo != null && !resInfo.isEmpty()) {
                isMoreThanOneInstalled = true;
            }
        }
        return isMoreThanOneInstalled;
    }

    /**
     * Starts the view intent limited to one reader package. When nothing there handles it, a
     * confirm dialog appears: yes opens that package's store listing and no dismisses the dialog.
     */
    void openUsingAdobe(final Context context, Uri fileUri) {
        if (context != null || fileUri != null) {
            Intent intentShowDoc = getBasePDFIntent(fileUri);
            // Restrict the intent to Adobe Reader
            intentShowDoc.setPackage("com.adobe.reader");
            try {
                context.startActivity(intentShowDoc);
            } catch (ActivityNotFoundException e) {

                // This inner try turns an ActivityNotFoundException thrown while the dialog is
                // built or shown into a short toast.
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(com.ixlerel.dev6517.app784465.R.string.pdf_viewer_required).setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // StoreLauncher's device checks choose the store; each branch
                                    // passes openStore a store-scheme address followed by a web
                                    // address.
                                    if (StoreLauncher.isAmazonDevice()) {
                                        StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (StoreLauncher.isSamsungDevice()) {
                                        String gAppID = StoreLauncher.getSamsungAppsUri("com.adobe.reader");
                                        StoreLauncher.openStore(context, gAppID, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        StoreLauncher.openStore(context, "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Only dismisses the dialog; no cancel listener is attached.
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(context, com.ixlerel.dev6517.app784465.R.string.market_not_installed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Tries the unrestricted view intent with a read grant so any default PDF handler may open it;
     * if none accepts it, openUsingAdobe takes over.
     */
    void openUsingGenericViewer(final Context context, Uri fileUri) {
        if (context != null || fileUri != null) {
            Intent intentShowDoc = getDataAndTypePDFIntent(fileUri);

            try {
                context.startActivity(intentShowDoc);
            }
            catch (ActivityNotFoundException e) {
                // Fall back to Adobe Reader
                openUsingAdobe(context, fileUri);
            }
        }
    }

    /**
     * Entry point. It fetches the asset name through the application context and quietly stops if
     * the name is empty, the folder cannot be made or the copy fails.
     */
    public void runIntent(final Context context) {
        final Context ac = context.getApplicationContext();
        final String fileName = ac.getResources().getString(com.ixlerel.dev6517.app784465.R.string.Pdf_1591968561_7f50045eea_pdf);
        if (!"".equals(fileName)) {
            boolean result = false;
            // Create the folder in files directory.
            result = createActivityFolder(context);
            if (result) {
                // The copy takes the asset's name and lives directly in the files directory.
                final File file = new File(context.getFilesDir(), fileName);
                result = createProviderFile(context, fileName, file);
                if (result) {
                    // getUriForFile throws IllegalArgumentException unless a FileProvider path for
                    // this authority covers the file.
                    Uri fileUri = FileProvider.getUriForFile(context, "com.ixlerel.dev6517.app784465", file);

                    // A non-empty query result leads to the generic launch; an empty one goes
                    // straight to the targeted reader path.
                    boolean isMoreThanOnePDFReaderInstalled = isMoreThanOnePDFReaderInstalled(context, fileUri);
                    if (isMoreThanOnePDFReaderInstalled) {
                        openUsingGenericViewer(context, fileUri);
                    }
                    else {
                        openUsingAdobe(context, fileUri);
                    }
                }
            }
        }
    }
}

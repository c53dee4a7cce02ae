/*
 * Checks the home screen's list, the Up navigation from a screen back to it, and how a document
 * entry is opened. setUp lays the RecyclerView out tall enough that every row is a bound child, so
 * row can find an entry by its title text. The shadow package manager is given extra activities
 * with intent filters, so intent resolution finds, or fails to find, a PDF viewer, a store app or
 * a browser. Each tap's outcome is read from the activities that the shadow application records as
 * started.
 */
package com.ixlerel.dev6517.app784465;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The home screen and the documents. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every screen that must appear on the home screen; the list holds these plus 8 more rows.
     */
    static final Class<?>[] SCREENS = {Audioplayer_1591961111_9d4514ea53.class, Audioplayer_1591961276_1dba5a7e7e.class,
            Audioplayer_1591961554_0db9990da4.class, Audioplayer_1591962469_94f2fe7b43.class,
            Audioplayer_1591962475_9a77f29a6a.class, Audioplayer_1591962481_ed76d0699c.class,
            Audioplayer_1591961116_c572ebecbf.class, Audioplayer_1591961127_e380d606da.class,
            Audioplayer_1591961137_c55d9713b7.class, Audioplayer_1591961146_8336720297.class,
            Audioplayer_1591961271_9df24f96fd.class, Audioplayer_1591961283_4a4363c45c.class,
            Audioplayer_1591961288_b2f6bdcb6d.class, Audioplayer_1591961546_e1a60ea9af.class,
            Audioplayer_1591961559_0fa6e6a383.class, Audioplayer_1591961564_b2d8d250e2.class,
            Audioplayer_1591961570_f64702e8d3.class, Audioplayer_1591962496_58c2c3e517.class,
            Audioplayer_1591962501_678ff97037.class};

    private Application app;
    private MainActivity home;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = StartedServices.newProcess();
        // Makes startActivity throw for activities that cannot be resolved, so each tap has to
        // start a real screen.
        shadowOf(app).checkActivities(true);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) home.findViewById(R.id.recycler);
        // A 4000-pixel height binds every entry as a child; a shorter list would bind only the
        // visible rows and row would fail to find the rest.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /**
     * Finds a bound row by its exact title text and fails the test when no child has it.
     */
    private View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.title_text)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private void registerActivity(String packageName, IntentFilter filter) {
        // Adds an activity named packageName plus ".Main" and gives it the filter, so resolving an
        // intent that fits the filter finds it.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void homeScreenShowsEveryEntryAndATapOpensIt() {
        System.out.println("Home screen: " + home.getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText());
        }
        // The 8 rows beyond the screens include the two document entries checked next.
        assertEquals(SCREENS.length + 8, list.getChildCount());
        row("Document 1");
        row("Document 8");
        for (Class<?> screen : SCREENS) {
            // Each screen's title comes from the string resource named after its class with
            // "_activity_title" appended.
            String title = app.getString(app.getResources().getIdentifier(screen.getSimpleName() + "_activity_title", "string", app.getPackageName()));
            row(title).performClick();
            // Each tap must start exactly that screen's class.
            assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void upFromAScreenGoesBackToTheHomeScreen() throws Exception {
        // A full screen, and one on the shared PlaylistActivity.
        for (Class<? extends android.app.Activity> screenClass : java.util.Arrays.asList(
                Audioplayer_1591962481_ed76d0699c.class, Audioplayer_1591961116_c572ebecbf.class)) {
            // The host is closed before Up is pressed; the screen object is still used afterwards
            // to handle the menu item.
            android.app.Activity screen;
            try (ScreenHost host = new ScreenHost()) {
                screen = host.open(screenClass);
            }
            // android.R.id.home is the Up button; handling it must start MainActivity with
            // CLEAR_TOP and finish the screen.
            assertTrue(screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
            Intent up = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void documentOpensInViewerThroughFileProvider() throws Exception {
        // A handler for application/pdf content URIs, so the document can be handed over to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        filter.addDataScheme("content");
        registerActivity("org.example.viewer", filter);

        // The document is copied under the files directory and offered through the FileProvider
        // authority, with the space in its name encoded as %20 in the URI.
        row("Document 5").performClick();

        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content://com.ixlerel.dev6517.app784465/files/Pdf_1591968539_9881f277ce/Document%205.pdf",
                viewer.getData().toString());
        // The read grant lets the receiving activity open the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File copy = new File(app.getFilesDir(), "Pdf_1591968539_9881f277ce/Document 5.pdf");
        assertTrue(copy.length() > 0);
    }

    @Test
    public void withoutViewerTheDialogOpensTheStoreOrItsWebPage() {
        // Only a market-scheme handler exists and no PDF viewer, so tapping a document shows a
        // dialog instead of opening it.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        registerActivity("org.example.store", market);

        row("Document 1").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button asks the store app for the viewer's details page; idling runs what
        // the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.adobe.reader"), shadowOf(app).getNextStartedActivity().getData());

        // No store app: the web page opens instead.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("org.example.store", "org.example.store.Main"));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        registerActivity("org.example.browser", web);
        row("Document 8").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"),
                shadowOf(app).getNextStartedActivity().getData());
    }
}

package com.ixlerel.dev6517.app784465;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The host of the audio screens in a test: the running player and cache services that the screens
 * bind, the system's delivery of what they start, and the local server of their remote tracks,
 * live stream status page and podcast feed.
 */
final class ScreenHost implements AutoCloseable {
    static final String STATUS_PAGE = "<html><body>12,1,40,100,30,128,Now Playing Song</body></html>";

    final Application app = StartedServices.newProcess();
    final AudioService player;
    final AudioCacheService cache;
    final LocalServer server;
    final List<DataSource> played = new ArrayList<>();
    private ActivityController<? extends Activity> screen;
    private int startId;

    ScreenHost() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        server = new LocalServer().put("/7.html", STATUS_PAGE).put("/podcast/feed.xml", LocalServer.feed("first", "second"));
        for (String slug : new String[]{"morning", "evening", "garden", "ocean", "forest", "city", "first", "second"}) {
            server.bodies.put("/media/" + slug + ".mp3", new byte[20000]);
            server.bodies.put("/podcast/" + slug + ".mp3", new byte[20000]);
        }
        player = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), player.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.ixlerel.dev6517.app784465.AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    /** Opens a screen as the home screen's tap does, and lets it settle. */
    <A extends Activity> A open(Class<A> screenClass) throws Exception {
        screen = Robolectric.buildActivity(screenClass).setup();
        run();
        return screenClass.cast(screen.get());
    }

    /** Closes the open screen, as Back does. */
    void back() {
        screen.pause().stop().destroy();
    }

    /** Delivers what the app started, as the system would, until nothing is left. */
    @SuppressWarnings("unchecked")
    void run() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (service == AudioService.class) {
                player.onStartCommand(intent, 0, ++startId);
            } else if (service == AudioCacheService.class) {
                cache.onStartCommand(intent, 0, ++startId);
            } else if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent().destroy();
            }
        }
    }

    /** A screen's track_files, track_titles or track_descriptions array. */
    String[] tracks(Class<?> screenClass, String kind) {
        return app.getResources().getStringArray(app.getResources().getIdentifier(
                screenClass.getSimpleName() + "_track_" + kind, "array", app.getPackageName()));
    }

    /** The rows that the screen's list shows, laid out. */
    static RecyclerView list(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static String rowTitle(Activity screen, int position) {
        return ((TextView) list(screen).getChildAt(position).findViewById(R.id.title_text)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a row's context menu entry of the group, as a menu item that carries the row does. */
    void contextMenu(Activity screen, int group, int position) throws Exception {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        run();
    }

    /** A row's context menu as a long press builds it. */
    static Menu rowMenu(Activity screen, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        list(screen).getChildAt(position).createContextMenu(menu);
        return menu;
    }

    /** The groups of a menu's entries. */
    static List<Integer> groups(Menu menu) {
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            groups.add(menu.getItem(i).getGroupId());
        }
        return groups;
    }

    void pick(Activity screen, Menu menu, int group) throws Exception {
        screen.onContextItemSelected(menu.getItem(groups(menu).indexOf(group)));
        run();
    }

    /** Waits for a shown dialog for which the check holds. */
    static AlertDialog awaitDialog(Predicate<AlertDialog> check) throws Exception {
        StartedServices.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && check.test((AlertDialog) ShadowDialog.getLatestDialog()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(AlertDialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view != null ? view.getText().toString() : "";
    }

    @Override
    public void close() {
        server.close();
        DataSource.reset();
    }
}

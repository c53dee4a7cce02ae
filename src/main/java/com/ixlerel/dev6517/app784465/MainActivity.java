/*
 * Builds the home list from two parallel lists, one of titles and one of actions, filled in
 * onCreate in display order: nineteen audio screens first, then eight documents. A RecyclerView
 * with a single column shows the titles, and a tap on row i runs action i, which either starts
 * that screen's activity or opens that document.
 */
package com.ixlerel.dev6517.app784465;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: lists the audio screens by their titles and the documents by their file names;
 * a tap opens the entry.
 */
public class MainActivity extends AndromoActivity {

    /**
     * Kept in step with actions: addScreen and addDocument each append one entry to both, so index
     * i in one list belongs to index i in the other.
     */
    final List<String> titles = new ArrayList<>();
    final List<Runnable> actions = new ArrayList<>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);
        // The order of these calls is the order of the rows; moving a line moves its title and its
        // action together.
        addScreen(R.string.Audioplayer_1591961111_9d4514ea53_activity_title, Audioplayer_1591961111_9d4514ea53.class);
        addScreen(R.string.Audioplayer_1591961276_1dba5a7e7e_activity_title, Audioplayer_1591961276_1dba5a7e7e.class);
        addScreen(R.string.Audioplayer_1591961554_0db9990da4_activity_title, Audioplayer_1591961554_0db9990da4.class);
        addScreen(R.string.Audioplayer_1591962469_94f2fe7b43_activity_title, Audioplayer_1591962469_94f2fe7b43.class);
        addScreen(R.string.Audioplayer_1591962475_9a77f29a6a_activity_title, Audioplayer_1591962475_9a77f29a6a.class);
        addScreen(R.string.Audioplayer_1591962481_ed76d0699c_activity_title, Audioplayer_1591962481_ed76d0699c.class);
        addScreen(R.string.Audioplayer_1591961116_c572ebecbf_activity_title, Audioplayer_1591961116_c572ebecbf.class);
        addScreen(R.string.Audioplayer_1591961127_e380d606da_activity_title, Audioplayer_1591961127_e380d606da.class);
        addScreen(R.string.Audioplayer_1591961137_c55d9713b7_activity_title, Audioplayer_1591961137_c55d9713b7.class);
        addScreen(R.string.Audioplayer_1591961146_8336720297_activity_title, Audioplayer_1591961146_8336720297.class);
        addScreen(R.string.Audioplayer_1591961271_9df24f96fd_activity_title, Audioplayer_1591961271_9df24f96fd.class);
        addScreen(R.string.Audioplayer_1591961283_4a4363c45c_activity_title, Audioplayer_1591961283_4a4363c45c.class);
        addScreen(R.string.Audioplayer_1591961288_b2f6bdcb6d_activity_title, Audioplayer_1591961288_b2f6bdcb6d.class);
        addScreen(R.string.Audioplayer_1591961546_e1a60ea9af_activity_title, Audioplayer_1591961546_e1a60ea9af.class);
        addScreen(R.string.Audioplayer_1591961559_0fa6e6a383_activity_title, Audioplayer_1591961559_0fa6e6a383.class);
        addScreen(R.string.Audioplayer_1591961564_b2d8d250e2_activity_title, Audioplayer_1591961564_b2d8d250e2.class);
        addScreen(R.string.Audioplayer_1591961570_f64702e8d3_activity_title, Audioplayer_1591961570_f64702e8d3.class);
        addScreen(R.string.Audioplayer_1591962496_58c2c3e517_activity_title, Audioplayer_1591962496_58c2c3e517.class);
        addScreen(R.string.Audioplayer_1591962501_678ff97037_activity_title, Audioplayer_1591962501_678ff97037.class);
        // Each tap makes a new document object and passes this activity to runIntent; the object
        // is not kept between taps.
        addDocument(R.string.Pdf_1591968257_63a6bb4b2a_pdf, () -> new Pdf_1591968257_63a6bb4b2a().runIntent(this));
        addDocument(R.string.Pdf_1591968287_1decb0d400_pdf, () -> new Pdf_1591968287_1decb0d400().runIntent(this));
        addDocument(R.string.Pdf_1591968313_1d233140d9_pdf, () -> new Pdf_1591968313_1d233140d9().runIntent(this));
        addDocument(R.string.Pdf_1591968338_879641754f_pdf, () -> new Pdf_1591968338_879641754f().runIntent(this));
        addDocument(R.string.Pdf_1591968539_9881f277ce_pdf, () -> new Pdf_1591968539_9881f277ce().runIntent(this));
        addDocument(R.string.Pdf_1591968561_7f50045eea_pdf, () -> new Pdf_1591968561_7f50045eea().runIntent(this));
        addDocument(R.string.Pdf_1591968596_db0793d5ba_pdf, () -> new Pdf_1591968596_db0793d5ba().runIntent(this));
        addDocument(R.string.Pdf_1591968632_ecc1f48d3e_pdf, () -> new Pdf_1591968632_ecc1f48d3e().runIntent(this));

        // The home layout must hold a view with id recycler for the setup below.
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // A span count of 1 gives one column of rows.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(new EntryAdapter());
    }

    private void addScreen(int titleRes, final Class<?> screen) {
        titles.add(getString(titleRes));
        // The class is captured by the lambda, so the activity starts only when the row is tapped,
        // not here.
        actions.add(() -> startActivity(new Intent(this, screen)));
    }

    /** The document's title is its bundled file's name without folder and extension. */
    private void addDocument(int fileRes, Runnable open) {
        String name = getString(fileRes);
        // lastIndexOf returns -1 when there is no slash, so the +1 keeps the whole string;
        // "docs/guide.pdf" becomes "guide.pdf".
        name = name.substring(name.lastIndexOf('/') + 1);
        // Only a lowercase ".pdf" ending is cut, by its 4 characters, so "guide.pdf" shows as
        // "guide" while "Guide.PDF" is shown unchanged.
        titles.add(name.endsWith(".pdf") ? name.substring(0, name.length() - 4) : name);
        actions.add(open);
    }

    private class EntryHolder extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.Selectable {
        EntryHolder(View view) {
            super(view);
            // The row's adapter position picks the action at the same index as the title bound to
            // that row.
            view.setOnClickListener(v -> actions.get(getAdapterPosition()).run());
        }

        @Override
        public boolean isSelectable() {
            // Every row tells the divider decoration that it is selectable.
            return true;
        }
    }

    private class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.title_text)).setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            // The count comes from titles, which always has as many entries as actions.
            return titles.size();
        }
    }
}

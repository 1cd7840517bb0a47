/*
 * Lists the files in the app's saved directory as a three-column grid, newest first. A tap opens
 * the chosen image in MyCollectionDetail along with the whole list. onCreateView builds the grid,
 * adapter and empty layout once. onResume rebuilds the paths list from disk, refreshes the adapter
 * and shows the empty layout when nothing is found, so files that changed while the tab was away
 * appear on return. The adapter reads paths directly and holds no list of its own.
 */
package quotes.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timon.degishmeler.MyCollectionDetail;
import app.timon.degishmeler.R;
import app.timon.utils.ActivityHelper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The images the details screen saved on this device, read again each time the tab is shown; a
 * tap opens them in MyCollectionDetail.
 */
public class SavedFragment extends Fragment {
    private final ArrayList<String> paths = new ArrayList<>();
    private RecyclerView recyclerView;
    private View emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes, container, false);
        recyclerView = view.findViewById(R.id.rv_quotes);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new SavedAdapter());
        emptyLayout = view.findViewById(R.id.ll_empty);
        ((TextView) view.findViewById(R.id.tv_empty)).setText(R.string.err_no_quotes_found);
        // The retry button is hidden because the list comes from local files, not from a request.
        view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared first, so each resume does not add the same files again.
        paths.clear();
        // The File::isFile filter leaves out subfolders. listFiles returns null when the directory
        // can't be listed, and the grid then stays empty.
        File[] files = ActivityHelper.getSavedDir(getActivity()).listFiles(File::isFile);
        if (files != null) {
            // Newest first by modification time: a file modified at 2000 ms sorts before one
            // modified at 1000 ms.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) paths.add(file.getAbsolutePath());
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyLayout.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class SavedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_image, parent, false);
            // The row is made to fill its grid column, whatever width the inflated layout asked
            // for.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Picasso.get().load(new File(paths.get(position))).placeholder(R.drawable.placeholder)
                    .into((ImageView) holder.itemView.findViewById(R.id.iv_quote));
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), MyCollectionDetail.class);
                // The position is read from the holder at click time, so it is still right after
                // rows shift. The paths are copied into a new list, so the next activity gets a
                // snapshot.
                intent.putExtra("pos", holder.getAdapterPosition());
                intent.putStringArrayListExtra("array", new ArrayList<>(paths));
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}

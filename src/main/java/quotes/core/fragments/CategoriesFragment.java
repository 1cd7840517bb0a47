/*
 * Asks the server for the category list and shows each category as a row with its name, its
 * thumbnail and two buttons that open QuotesByCategory. onCreateView wires the views and starts
 * the first load, and the empty layout's retry button runs the same load again. The request's
 * onStart hides any empty message and shows the progress bar. onEnd hides the bar and picks one of
 * four outcomes: a server error, the server's own message, a no-quotes message or the filled list.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.listener.CategoriesListener;
import app.diary.model.Category;
import app.diary.task.CategoriesTask;
import app.timon.degishmeler.QuotesByCategory;
import app.timon.degishmeler.R;
import app.timon.utils.ActivityHelper;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The categories with their images; each opens its image quotes or its text quotes.
 */
public class CategoriesFragment extends Fragment {
    private ActivityHelper helper;
    private RecyclerView recyclerView;
    private View progressBar, emptyLayout;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes, container, false);
        helper = new ActivityHelper(getActivity());
        recyclerView = view.findViewById(R.id.rv_quotes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.pb_quotes);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        // Retry reruns the whole load, network check included, so going back online and pressing
        // it sends the request.
        view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> loadCategories());
        loadCategories();
        return view;
    }

    private void loadCategories() {
        // Offline, no request is sent, and the empty layout with its retry button is shown.
        if (!helper.isNetworkAvailable()) {
            showEmpty(getString(R.string.err_internet_not_conn));
            return;
        }
        // Arguments go to buildRequestParams by position. Only the action name is given a value
        // here, and every other slot is blank, 0 or null.
        new CategoriesTask(new CategoriesListener() {
            @Override
            public void onStart() {
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String result, String status, String message, ArrayList<Category> categories) {
                // The reply can come after the fragment has left its activity. getString needs an
                // attached fragment, so the update is skipped then.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                // A result other than "1" means the call failed. A status of -1 or -2 carries a
                // server message, which goes through the helper, and the list is left as it was.
                // Only a good reply with an empty list gets the no-quotes text.
                if (!result.equals("1")) showEmpty(getString(R.string.err_server));
                else if (status.equals("-1") || status.equals("-2")) helper.showError(message);
                else if (categories.isEmpty()) showEmpty(getString(R.string.err_no_quotes_found));
                else recyclerView.setAdapter(new CategoryAdapter(categories));
            }
        }, helper.buildRequestParams("get_category", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", null)).execute();
    }

    private void showEmpty(String message) {
        emptyText.setText(message);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * type becomes the "pos" extra, 1 from the image button and 0 from the text button. cid and
     * cname tell the next screen which category to load.
     */
    private void openCategory(Category category, int type) {
        Intent intent = new Intent(getActivity(), QuotesByCategory.class);
        intent.putExtra("cid", category.getId());
        intent.putExtra("cname", category.getName());
        intent.putExtra("pos", type);
        startActivity(intent);
    }

    /**
     * Rows use plain anonymous ViewHolders, and each bind finds its views again by id.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Category> categories;

        CategoryAdapter(ArrayList<Category> categories) {
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_category_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Category category = categories.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_category_name)).setText(category.getName());
            Picasso.get().load(category.getThumb()).placeholder(R.drawable.placeholder)
                    .into((ImageView) holder.itemView.findViewById(R.id.iv_category));
            // Listeners are set on every bind, and each lambda captures the category just bound,
            // so a recycled row opens the category it now shows.
            holder.itemView.findViewById(R.id.button_category_image).setOnClickListener(v -> openCategory(category, 1));
            holder.itemView.findViewById(R.id.button_category_text).setOnClickListener(v -> openCategory(category, 0));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}

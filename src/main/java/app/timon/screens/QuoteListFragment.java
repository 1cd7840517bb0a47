/*
 * Builds a paged quote list inside fragment_quotes and keeps it in step with deletes and likes
 * made on other screens. onCreateView inflates the layout, creates a QuoteListLoader whose request
 * sends this fragment's action with the current user's id, and starts the first page. Subclasses
 * change only type(), action() and userQuotes(). Events from GlobalBus are forwarded to that
 * loader, which onCreateView has already built by the time onStart registers.
 */
package app.timon.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.diary.event.DeleteEvent;
import app.diary.event.GlobalBus;
import app.diary.event.LikeEvent;
import app.timon.degishmeler.R;
import app.timon.utils.AppConfig;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;

/**
 * The latest quotes, page by page: page 0 text quotes, page 1 image quotes. Subclasses list other
 * quotes through another action.
 */
public class QuoteListFragment extends Fragment {
    protected QuoteListLoader loader;

    /**
     * Stores the page in the arguments and returns this so creation can be chained; type() reads
     * the value back.
     */
    public QuoteListFragment setPage(int page) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        setArguments(args);
        return this;
    }

    /**
     * With no arguments the list defaults to image quotes (1); page 0 gives text quotes.
     */
    protected int type() {
        return getArguments() == null ? 1 : getArguments().getInt("page");
    }

    protected String action() {
        return type() == 1 ? "get_latest_image_quotes" : "get_latest_text_quotes";
    }

    protected boolean userQuotes() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes, container, false);
        // The loader asks this anonymous subclass for each page's body; all other slots go empty
        // and no image file is attached.
        loader = new QuoteListLoader(getActivity(), view, type(), userQuotes()) {
            @Override
            protected RequestBody request(int page) {
                return helper.buildRequestParams(action(), page, "", "", "", "", "", "", "", "", "", "", "", "",
                        "", AppConfig.currentUser.getUserId(), "", null);
            }
        };
        loader.load();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a repeated onStart from registering twice; unregistering
        // waits until onDestroy, so a stopped fragment still receives events.
        if (!GlobalBus.getDefault().isRegistered(this)) GlobalBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        GlobalBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onQuoteDeleted(DeleteEvent event) {
        // Forwards the id to the loader, which drops the first quote with that id.
        loader.remove(event.getQuote().getId());
    }

    @Subscribe
    public void onQuoteLiked(LikeEvent event) {
        // The loader updates every quote with that id and redraws the list.
        loader.updateLike(event.getQuoteId(), event.isLiked(), event.getLikeCount());
    }
}

package app.timon.screens;

import androidx.fragment.app.Fragment;

/**
 * The signed-in user's own quotes on the profile screen: position 0 image quotes, 1 text quotes.
 * Their details offer delete.
 */
public class TabContentFragment extends QuoteListFragment {
    public Fragment withPosition(int position) {
        return setPage(position == 0 ? 1 : 0);
    }

    @Override
    protected String action() {
        return type() == 1 ? "get_user_image_quotes" : "get_user_text_quotes";
    }

    @Override
    protected boolean userQuotes() {
        return true;
    }
}

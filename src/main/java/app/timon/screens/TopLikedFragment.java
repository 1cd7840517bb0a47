/*
 * Sets list type 1 and the top-liked action; PopularFragment inherits the type but replaces the
 * action.
 */
package app.timon.screens;

/** Image quotes, most liked first. */
public class TopLikedFragment extends QuoteListFragment {
    @Override
    protected int type() {
        return 1;
    }

    @Override
    protected String action() {
        return "get_top_liked_image_quotes";
    }
}

package app.timon.screens;

/** Image quotes, most viewed first. */
public class PopularFragment extends TopLikedFragment {
    @Override
    protected String action() {
        return "get_popular_image_quotes";
    }
}

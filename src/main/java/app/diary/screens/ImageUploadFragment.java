/*
 * Reuses the text upload screen for image quotes. It hides the quote field, shows the image view,
 * and makes a tap on the image open a system chooser for any image type. The chosen path is stored
 * in imagePath and previewed with Picasso, whether it was passed in through withImage or picked
 * here. Validation needs a path and a category. upload then sends the file with the category and
 * user id through ApiStatusTask instead of the text request.
 */
package app.diary.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.diary.task.ApiStatusTask;
import app.timon.degishmeler.R;
import app.timon.utils.AppConfig;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Uploads an image quote: the image handed in (a saved image) or one picked here, in a chosen
 * category.
 */
public class ImageUploadFragment extends TextUploadFragment {
    private static final int PICK_IMAGE = 1;
    private String imagePath;

    /**
     * Puts the path into the arguments under "image", where onCreateView reads it back for the
     * preview. Returns this so a caller can chain it.
     */
    public Fragment withImage(String path) {
        Bundle args = new Bundle();
        args.putString("image", path);
        setArguments(args);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's onCreateView has already inflated the form and assigned these views, so
        // they can be used here.
        quoteInput.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), PICK_IMAGE);
        });
        // Either the arguments or the "image" entry may be missing. In that case the screen waits
        // for the user to pick an image.
        if (getArguments() != null && getArguments().getString("image") != null) {
            showImage(getArguments().getString("image"));
        }
        return view;
    }

    private void showImage(String path) {
        imagePath = path;
        Picasso.get().load(new File(path)).placeholder(R.drawable.placeholder).into(imageView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, leaves the previous image and imagePath
        // unchanged.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            showImage(helper.getPathFromUri(data.getData()));
        }
    }

    @Override
    protected boolean isFilled() {
        // The image is checked before the category, so a form missing both shows the image hint
        // first.
        if (imagePath == null || imagePath.isEmpty()) {
            helper.showToast(getString(R.string.select_image));
            return false;
        }
        return hasCategory();
    }

    @Override
    protected void upload() {
        // The button in TextUploadFragment only reaches this after isFilled passes, so imagePath
        // is set and a category is selected here.
        new ApiStatusTask(uploadListener(), helper.buildRequestParams("upload_image_quote", 0, "", "", "",
                categoryId(), "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getUserId(), "",
                new File(imagePath))).execute();
    }
}

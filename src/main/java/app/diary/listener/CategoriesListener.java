/*
 * Category request callbacks: onStart first, then onEnd with the result, status, message and the
 * loaded categories.
 */
package app.diary.listener;

import app.diary.model.Category;

import java.util.ArrayList;

public interface CategoriesListener {
    void onStart();

    void onEnd(String result, String status, String message, ArrayList<Category> categories);
}

/*
 * Quote list request callbacks, ending with the quotes and a total count.
 */
package app.diary.listener;

import app.diary.model.Quote;

import java.util.ArrayList;

public interface DetailsListener {
    void onStart();

    void onResult(String result, String status, String message, ArrayList<Quote> quotes, int total);
}

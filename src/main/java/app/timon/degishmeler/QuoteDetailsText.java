package app.timon.degishmeler;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.model.Quote;
import app.timon.adapters.QuotesTextAdapter;
import app.timon.utils.ActivityHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Swipes through the text quotes of "arr" one page at a time, starting at "pos". Each page is a
 * QuotesTextAdapter row, so its like and share work as in the lists. Ad slots (null entries) are
 * skipped.
 */
public class QuoteDetailsText extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details_text);
        setSupportActionBar(findViewById(R.id.toolbar_textDetails));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        new ActivityHelper(this).setStatusColor(getWindow());
        findViewById(R.id.back_profile).setOnClickListener(v -> onBackPressed());

        ArrayList<Quote> quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        int position = getIntent().getIntExtra("pos", 0);
        position -= Collections.frequency(quotes.subList(0, position), null);
        quotes.removeAll(Collections.singleton(null));

        RecyclerView pager = findViewById(R.id.rv_text_details);
        pager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new QuotesTextAdapter(this, quotes));
        pager.scrollToPosition(position);
    }
}

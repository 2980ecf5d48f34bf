/*
 * Debounces filtering of the suggestion list. Each keystroke shows the optional loading indicator,
 * cancels any pending filter and schedules a new one on the main looper. The indicator is hidden
 * once the framework reports the filter result.
 */
package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * Filters only once typing has paused for 750 ms, and shows the loading indicator until the
 * filter completes.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    public ProgressBar loadingIndicator;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        loadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Stays null until setLoadingIndicator is called, and the view works without an indicator.
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Clears every pending callback on this handler, so a burst of keys filters only once. For
        // example, keys at 0, 300 and 600 ms filter once, at 1350 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> super.performFiltering(text, keyCode), 750);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}

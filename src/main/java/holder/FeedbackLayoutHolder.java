package holder;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import java.util.Objects;

/**
 * Holds one scrolling panel of a feedback page and finds its views.
 */
public class FeedbackLayoutHolder {
    /**
     * The panel as a whole, the view that is shown, hidden and slid.
     */
    public final View root;
    public final NestedScrollView scrollView;

    public FeedbackLayoutHolder(NestedScrollView scrollView) {
        this.root = scrollView;
        this.scrollView = scrollView;
    }

    /**
     * Throws NullPointerException when the panel lacks the id.
     */
    public View findView(int id) {
        return Objects.requireNonNull(scrollView.findViewById(id), "View is null");
    }
}

// Stand-in for the support-emoji-appcompat library (no registry serves it): the AppCompat text view under
// the emoji view's name, without emoji processing.
package android.support.text.emoji.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

/**
 * Unlike the library's view, there is no (Context, AttributeSet) constructor, so inflating it from
 * XML fails.
 */
public class EmojiAppCompatTextView extends AppCompatTextView {

    public EmojiAppCompatTextView(Context context) {
        super(context);
    }
}

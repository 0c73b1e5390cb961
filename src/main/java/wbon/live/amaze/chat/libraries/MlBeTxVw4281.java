/*
 * An AppCompatTextView that adds no behaviour of its own; both constructors pass straight to the
 * superclass.
 */
package wbon.live.amaze.chat.libraries;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MlBeTxVw4281 extends AppCompatTextView {

    public MlBeTxVw4281(Context context) {
        super(context);
    }

    public MlBeTxVw4281(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Scales a view equally on both axes; 1 is full size, 0.5 is half size.
 */
package unnamed;

import android.view.View;

public class ViewTransformer extends BaseViewTransformer {
    public void applyTransform(float factor, View view) {
        view.setScaleX(factor);
        view.setScaleY(factor);
    }
}

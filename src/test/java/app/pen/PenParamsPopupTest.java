/*
 * Checks that the pen-parameters popup runs its apply callback only when the user clicks an option
 * other than the one marked as selected, and that updateSelection sets that mark from the label it
 * is given.
 */
package app.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.view.PenParamsIconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.ResourceIds;
import app.res.StringIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PenParamsPopupTest {

    @Test
    public void onlyPickingTheOtherOptionAppliesIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // A one-element array, so the lambda can count its calls.
        final int[] applied = {0};
        PenParamsPopup popup = new PenParamsPopup(activity, () -> applied[0]++);
        PenParamsIconView first = popup.getContentView().findViewById(ResourceIds.pen_icon_first);

        popup.updateSelection(activity.getString(StringIds.pen_first_name));
        assertTrue(first.isSelect());

        popup.getContentView().findViewById(ResourceIds.pen_layout_first).performClick();
        assertEquals(0, applied[0]);

        // A label that matches no option clears the first option's mark, so the same click now
        // counts as picking another option and applies once.
        popup.updateSelection("another label");
        assertFalse(first.isSelect());
        popup.getContentView().findViewById(ResourceIds.pen_layout_first).performClick();
        assertEquals(1, applied[0]);
    }
}

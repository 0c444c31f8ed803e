/*
 * Robolectric tests of the collage templates that TemplateHelper.get() serves. The first test
 * walks photo counts 1 to 18 and requires each count to have at least one template, with the first
 * one returned as the default. Every template must hold exactly that many cells, and every cell
 * must be a non-empty rectangle inside the unit square. It also requires getAllTemplates to be
 * ordered by photo count. The second test writes a template into a Parcel and reads it back,
 * expecting an equal template with equal cells.
 */
package com.prisario.photoeditor.view.collage.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import android.os.Parcel;

import com.lb.library.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateHelperTest {

    @Before
    public void setUp() {
        // Runs before every test, so each TemplateHelper.get() call happens after the application
        // context is set.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void assetTemplatesCoverEveryPhotoCountWithCellsInsideTheCollage() {
        TemplateHelper helper = TemplateHelper.get();
        for (int amount = 1; amount <= 18; amount++) {
            List<Template> templates = helper.getTemplates(amount);
            assertFalse("templates for " + amount, templates.isEmpty());
            assertEquals(templates.get(0), helper.getDefaultTemplate(amount));
            for (Template template : templates) {
                assertEquals(amount, template.getAmount());
                for (RectF cell : template.getCells()) {
                    // Cells are fractions of the collage on both axes; a cell of 0,0,0.5,1, for
                    // example, passes as the left half.
                    assertTrue(cell.left >= 0 && cell.top >= 0 && cell.right <= 1 && cell.bottom <= 1);
                    assertTrue(cell.width() > 0 && cell.height() > 0);
                }
            }
        }
        // 19 is one past the checked range, where no default exists and null comes back.
        assertNull(helper.getDefaultTemplate(19));
        List<Template> all = helper.getAllTemplates();
        // Comparing each neighbouring pair is enough to prove the whole list is non-decreasing by
        // amount.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getAmount() <= all.get(i).getAmount());
        }
    }

    @Test
    public void templateSurvivesAParcelAsTheShopHandsItOn() {
        // Index 1 makes the test depend on there being at least two three-photo templates.
        Template template = TemplateHelper.get().getTemplates(3).get(1);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(template, 0);
        // Rewinding is needed because writing leaves the position at the end of the data, where
        // reading would find nothing.
        parcel.setDataPosition(0);
        Template copy = parcel.readParcelable(Template.class.getClassLoader());
        parcel.recycle();
        assertEquals(template, copy);
        // Cells are compared too, because template equality alone may not cover the cell geometry.
        assertEquals(template.getCells(), copy.getCells());
    }
}

/*
 * Exercises MyKeyboard against a real EditText. Each digit key must show its own digit. Keys do
 * nothing until an input connection is set; once connected they commit their label text. Delete
 * removes one character or a whole selection, and enter inserts a newline at the cursor.
 */
package com.altetix.cedge.cedge.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.altetix.mgb.mgb.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyKeyboardTest {

    /**
     * All ten digit key ids; their labels are collected into a set, so each digit 0 to 9 must
     * appear on exactly one key.
     */
    private static final int[] DIGIT_KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    @Test
    public void keysCommitTheDigitsTheyShowAndEditTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyKeyboard keyboard = new MyKeyboard(activity, null);
        EditText field = new EditText(activity);
        activity.setContentView(field);

        Set<String> labels = new HashSet<>();
        for (int id : DIGIT_KEYS) {
            labels.add(((Button) keyboard.findViewById(id)).getText().toString());
        }
        assertEquals(Set.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), labels);

        Button first = keyboard.findViewById(R.id.button_0);
        Button second = keyboard.findViewById(R.id.button_7);
        first.performClick();
        // No input connection is set yet, so the click must leave the field empty.
        assertEquals("", field.getText().toString());

        keyboard.setInputConnection(field.onCreateInputConnection(new EditorInfo()));
        first.performClick();
        second.performClick();
        String typed = first.getText().toString() + second.getText();
        assertEquals(typed, field.getText().toString());

        keyboard.findViewById(R.id.button_delete).performClick();
        assertEquals(first.getText().toString(), field.getText().toString());

        first.performClick();
        first.performClick();
        // Trace: the field holds three zeros, selecting the first two and deleting leaves one zero
        // with the cursor at 0, so enter then puts the newline before it.
        field.setSelection(0, 2);
        keyboard.findViewById(R.id.button_delete).performClick();
        assertEquals(first.getText().toString(), field.getText().toString());

        keyboard.findViewById(R.id.button_enter).performClick();
        assertEquals("\n" + first.getText(), field.getText().toString());
    }
}

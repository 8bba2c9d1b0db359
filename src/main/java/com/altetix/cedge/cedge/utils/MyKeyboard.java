/*
 * Provides an on-screen numeric keypad whose ten digit keys show the digits 0 to 9 in a random
 * order. It types the pressed key's digit into the InputConnection the host supplies. initViews
 * inflates the layout, shuffles the digits onto the keys and records each key's shown digit by
 * view id in keyLabels; onClick looks that label up and commits it. Until setInputConnection is
 * given a non-null connection, every press is ignored.
 */
package com.altetix.cedge.cedge.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altetix.mgb.mgb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyKeyboard extends LinearLayout implements View.OnClickListener {

    private Button enterButton;
    private Button deleteButton;

    /**
     * Set from outside through setInputConnection; while it is null, key presses do nothing.
     */
    private  InputConnection inputConnection;

    private Button button1,button2,button3,button4,button5,button6,button7,button8,button9,button0;
    /**
     * Maps a key's view id to the text it commits. It is filled after the shuffle so it matches
     * what each key displays, and the delete key has no entry.
     */
    private SparseArray<String> keyLabels = new SparseArray<>();

    /**
     * Used when the view is inflated from XML; it passes a default style attribute of 0.
     */
    public MyKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Attaching the inflated keys to this layout (true) makes them children of this view, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.keyboard, this, true);

         button1 = findViewById(R.id.button_1);
         button2 = findViewById(R.id.button_2);
         button3 = findViewById(R.id.button_3);

         button4 = findViewById(R.id.button_4);
         button5 = findViewById(R.id.button_5);
         button6 = findViewById(R.id.button_6);

         button7 = findViewById(R.id.button_7);
         button8 = findViewById(R.id.button_8);
         button9 = findViewById(R.id.button_9);
         button0 = findViewById(R.id.button_0);
         deleteButton = findViewById(R.id.button_delete);
         enterButton = findViewById(R.id.button_enter);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        List<Integer> allBtn = new ArrayList<>();
        allBtn.add(0);
        allBtn.add(1);
        allBtn.add(2);
        allBtn.add(3);
        allBtn.add(4);
        allBtn.add(5);
        allBtn.add(6);
        allBtn.add(7);
        allBtn.add(8);
        allBtn.add(9);

        // randomize which digit each key shows
        Collections.shuffle(allBtn);

        // Index i of this list gets the digit at index i of the shuffled list: if the shuffle
        // yields [7, 2, ...], button_0 shows 7 and button_1 shows 2.
        List<Button> listToChooseFrom = new ArrayList<>();
        listToChooseFrom.add(findViewById(R.id.button_0));
        listToChooseFrom.add(findViewById(R.id.button_1));
        listToChooseFrom.add(findViewById(R.id.button_2));
        listToChooseFrom.add(findViewById(R.id.button_3));
        listToChooseFrom.add(findViewById(R.id.button_4));
        listToChooseFrom.add(findViewById(R.id.button_5));
        listToChooseFrom.add(findViewById(R.id.button_6));
        listToChooseFrom.add(findViewById(R.id.button_7));
        listToChooseFrom.add(findViewById(R.id.button_8));
        listToChooseFrom.add(findViewById(R.id.button_9));


        for (int i = 0; i < allBtn.size(); i++) {
            listToChooseFrom.get(i).setText(allBtn.get(i).toString());
        }

        // The labels are read back from the buttons after relabelling, so in that example pressing
        // button_1 commits "2".
        keyLabels.put(R.id.button_1, button1.getText().toString());
        keyLabels.put(R.id.button_2, button2.getText().toString());
        keyLabels.put(R.id.button_3, button3.getText().toString());
        keyLabels.put(R.id.button_4, button4.getText().toString());
        keyLabels.put(R.id.button_5, button5.getText().toString());
        keyLabels.put(R.id.button_6, button6.getText().toString());
        keyLabels.put(R.id.button_7, button7.getText().toString());
        keyLabels.put(R.id.button_8, button8.getText().toString());
        keyLabels.put(R.id.button_9, button9.getText().toString());
        keyLabels.put(R.id.button_0, button0.getText().toString());
        // Enter commits a newline character rather than triggering an editor action.
        keyLabels.put(R.id.button_enter, "\n");

    }

    @Override
    public void onClick(View view) {
        if (inputConnection == null) {
            return;
        }
        String label;
            int id = view.getId();
        if (view.getId() == R.id.button_delete) {
            // getSelectedText can return null when nothing is selected; TextUtils.isEmpty treats
            // null and empty alike.
            if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
                // no selection, so delete previous character
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                // delete the selection
                inputConnection.commitText("", 1);
                return;
            }
        }else {
            // Every other key with this listener is a digit or enter, so the lookup finds an
            // entry.
            label = keyLabels.get(id);
            inputConnection.commitText(label, 1);
        }
    }

    /**
     * Must be called before any key has an effect; passing null turns the keys off again.
     */
    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}

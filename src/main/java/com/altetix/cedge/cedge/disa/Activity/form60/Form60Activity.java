package com.altetix.cedge.cedge.disa.Activity.form60;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.altetix.mgb.mgb.R;

/** The user enters the Form 60 id; the activity finishes with result code 1 and extra "form60id". */
public class Form60Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form60);
        EditText form60Input = findViewById(R.id.edit_form60_id);
        findViewById(R.id.btn_form60_Submit).setOnClickListener(v -> {
            setResult(1, new Intent().putExtra("form60id", form60Input.getText().toString()));
            finish();
        });
    }
}

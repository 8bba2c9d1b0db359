package com.altetix.cedge.cedge.autologout1;

import androidx.appcompat.app.AppCompatActivity;

/** Base activity of the bill payment screens. */
public class BA extends AppCompatActivity {
}

package com.prisario.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the maker's shared code: the host type that BaseDialog and BaseDialogFragment
 * are attached to.
 */
public class BActivity extends AppCompatActivity {
}

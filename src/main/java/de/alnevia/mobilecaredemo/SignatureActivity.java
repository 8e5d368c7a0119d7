package de.alnevia.mobilecaredemo;

import android.app.Activity;

public class SignatureActivity extends Activity {
}

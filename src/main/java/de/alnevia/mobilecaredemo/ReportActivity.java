package de.alnevia.mobilecaredemo;

import android.app.Activity;

public class ReportActivity extends Activity {
}

package de.alnevia.mobilecaredemo;

import android.app.ListActivity;

public class PatientArchiveActivity extends ListActivity {
}

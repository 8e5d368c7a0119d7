package de.alnevia.mobilecaredemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a launcher would: resolves the MAIN/LAUNCHER activity from the
 * manifest through the PackageManager, starts it and prints what the start screen shows.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Starts the launcher activity of the manifest and returns it, resumed and laid out.
	 */
	public static Activity launch() throws ClassNotFoundException {
		final Context context = RuntimeEnvironment.getApplication();
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		final ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(context, info.activityInfo.name);
		final Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * The texts of the start screen's patient list, one line a row.
	 */
	public static String rows(Activity activity) {
		final ListView list = activity.findViewById(android.R.id.list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(texts(list.getChildAt(i))).append('\n');
		}
		return out.toString();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		String s = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				s += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return s;
	}

	@Test
	public void start() throws ClassNotFoundException {
		final Activity activity = launch();
		System.out.println("Started " + activity.getClass().getName() + ": " + activity.getTitle());
		System.out.println("Patients (" + ((ListView) activity.findViewById(android.R.id.list)).getCount() + "):");
		System.out.print(rows(activity));
	}
}

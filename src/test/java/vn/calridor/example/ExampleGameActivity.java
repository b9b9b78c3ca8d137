package vn.calridor.example;

import android.app.Activity;

/** The example game that the trial launchers open (the manifest's SmsLauncherTime.ClassLauncher): a blank screen. */
public class ExampleGameActivity extends Activity {
}

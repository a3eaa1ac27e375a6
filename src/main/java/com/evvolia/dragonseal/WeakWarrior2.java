package com.evvolia.dragonseal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvolia.dragonseal.localpush.TimerService;
import com.example.easyenvironment.LogService;

/**
 * The game's launcher activity: asks for both agreements, starts the local-push service and
 * uploads the stored log history.
 */
public class WeakWarrior2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgreedUseInfo.openAgreedDialog(this, null);
		AgreedPersonInfo.openAgreedDialog(this, null);
		// Starts the timer service only when it is not already running; the log service is started
		// on every launch.
		if (!TimerService.isServiceRun(this)) {
			startService(new Intent(this, TimerService.class));
		}
		startService(new Intent(this, LogService.class));
	}
}

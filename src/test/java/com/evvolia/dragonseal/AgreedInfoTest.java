/*
 * Robolectric tests for the terms-of-use and personal-information agreement dialogs. Both run
 * through two shared helpers, parameterised by the open call and the file each dialog writes.
 * confirmThenReopen checks that confirming reports true and writes the file, and that a second
 * open returns false, reports true again and shows no further dialog. cancelAndBackRefuse checks
 * that cancel and the back key each report false, leave the dialog closed and write no file.
 */
package com.evvolia.dragonseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AgreedInfoTest extends AppSandbox {
	private final Activity act = Robolectric.setupActivity(Activity.class);
	private final List<Boolean> results = new ArrayList<>();

	/**
	 * Adapts each openAgreedDialog to one shape by feeding its callback into the results list, so
	 * both dialogs share the helpers.
	 */
	private static final BiFunction<Activity, List<Boolean>, Boolean> USE =
			(act, results) -> AgreedUseInfo.openAgreedDialog(act, results::add);
	private static final BiFunction<Activity, List<Boolean>, Boolean> PERSON =
			(act, results) -> AgreedPersonInfo.openAgreedDialog(act, results::add);

	private void confirmThenReopen(BiFunction<Activity, List<Boolean>, Boolean> open, String file)
			throws Exception {
		// open returns true when it shows the dialog. The click's callback can arrive later, so
		// the main looper is idled until a result appears.
		assertTrue(open.apply(act, results));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !results.isEmpty());
		assertTrue(act.getFileStreamPath(file).isFile());
		assertEquals(List.of(true), results);

		// The agreement is remembered, so the second open returns false and still reports true at
		// once.
		assertFalse(open.apply(act, results));
		assertEquals(List.of(true, true), results);
		// Still exactly one dialog was shown, the first one, so the reopen showed nothing.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	private void cancelAndBackRefuse(BiFunction<Activity, List<Boolean>, Boolean> open, String file)
			throws Exception {
		open.apply(act, results);
		// cancel() and the back key below are separate refusal paths, and each must report false.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		await(() -> results.size() == 1);
		open.apply(act, results);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The back key is delivered as a key event rather than by calling cancel(), so the
		// dialog's own key handling is exercised.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> results.size() == 2);
		assertEquals(List.of(false, false), results);
		assertFalse(dialog.isShowing());
		assertFalse(act.getFileStreamPath(file).exists());
	}

	@Test
	public void termsOfUseConfirmIsRemembered() throws Exception {
		confirmThenReopen(USE, "agreed_use.dat");
	}

	@Test
	public void termsOfUseCancelOrBackRefuses() throws Exception {
		cancelAndBackRefuse(USE, "agreed_use.dat");
	}

	@Test
	public void personalInfoConfirmIsRemembered() throws Exception {
		confirmThenReopen(PERSON, "agreed_person.dat");
	}

	@Test
	public void personalInfoCancelOrBackRefuses() throws Exception {
		cancelAndBackRefuse(PERSON, "agreed_person.dat");
	}
}

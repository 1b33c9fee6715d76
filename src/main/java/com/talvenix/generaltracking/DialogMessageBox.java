/*
 * Builds an AlertDialog with Yes and No buttons, and each button click calls back into the hosting
 * activity. The box passes itself along, so the activity can read messageBoxType and tell several
 * questions apart.
 */
package com.talvenix.generaltracking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Yes/No confirmation box. The activity that shows it implements NoticeDialogListener and gets
 * the answer together with this box, whose messageBoxType tells which question was asked.
 */
public class DialogMessageBox extends DialogFragment {

	public interface NoticeDialogListener {
		public void onDialogPositiveClick(DialogMessageBox dialog);

		public void onDialogNegativeClick(DialogMessageBox dialog);
	}

	private String message;
	private int messageBoxType;

	/**
	 * Used by the framework when it recreates the fragment. It leaves message null and
	 * messageBoxType 0, because neither field is saved in arguments.
	 */
	public DialogMessageBox() {
	}

	public DialogMessageBox(String message, int messageBoxType) {
		this.message = message;
		this.messageBoxType = messageBoxType;
	}

	public int getMessageBoxType() {
		return messageBoxType;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The cast throws ClassCastException when the dialog is created if the host activity does
		// not implement NoticeDialogListener.
		final NoticeDialogListener listener = (NoticeDialogListener) getActivity();
		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogPositiveClick(DialogMessageBox.this);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogNegativeClick(DialogMessageBox.this);
					}
				}).create();
	}
}

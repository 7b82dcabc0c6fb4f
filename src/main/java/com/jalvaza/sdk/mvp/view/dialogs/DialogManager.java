/*
 * Process-wide registry of open dialog fragments kept as a static stack. Callers push dialogs as
 * they open them. dismiss removes a given dialog and closes it, dismissTop closes the most
 * recently pushed one, and dismissAll closes every entry and empties the stack.
 */
package com.jalvaza.sdk.mvp.view.dialogs;

import android.support.v4.app.DialogFragment;

import java.util.Stack;

public class DialogManager {
    private static DialogManager instance;
    private DialogManager() {
    }

    public static DialogManager getInstance() {
        // Lazy creation with no synchronization; the stack is created here or on the first push,
        // whichever comes first.
        if (instance == null) {
            instance = new DialogManager();
            if (null == dialogStack) {
                dialogStack = new Stack<>();
            }
        }
        return instance;
    }

    /**
     * Static, so it is shared by all callers and outlives any single activity.
     */
    private static Stack<DialogFragment> dialogStack;

    public void push(DialogFragment dialogFragment) {
        if (null == dialogStack) {
            dialogStack = new Stack<>();
        }
        dialogStack.add(dialogFragment);
    }

    public void dismissTop() {
        // The top is the last element added by push.
        dismiss(dialogStack.lastElement());
    }

    public DialogFragment peek() {
      return dialogStack.lastElement();
    }
    public void dismiss(DialogFragment dialogFragment) {
        if (null != dialogFragment) {
            // Removes only the first entry equal to the argument, and dismisses the dialog whether
            // or not it was in the stack.
            dialogStack.remove(dialogFragment);
            dialogFragment.dismiss();
        }
    }
    public void dismissAllowingStateLoss(DialogFragment dialogFragment) {
        if (null != dialogFragment) {
            dialogStack.remove(dialogFragment);
            dialogFragment.dismissAllowingStateLoss();
        }
    }
    public void dismissAll() {
        int size = dialogStack.size();
        // Walks by index without removing entries, so the indexes stay valid, then clears the
        // stack once after the loop.
        for (int i = 0; i < size; i++) {
            if (null != dialogStack.get(i)) {
                dialogStack.get(i).dismiss();
            }
        }
        dialogStack.clear();
    }
}

package com.pririra.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler on the main thread that holds back its messages while paused. A message that arrives
 * while paused is kept if storeMessage says so and is handled by processMessage after resume();
 * while resumed, messages go to processMessage at once. It starts paused, so nothing is handled
 * before the owner's first resume().
 */
public abstract class PauseHandler extends Handler {

	private final List<Message> mBuffer = new ArrayList<Message>();
	/**
	 * Starts paused, so messages sent before the first resume() go through storeMessage.
	 */
	private boolean mPaused = true;

	public PauseHandler() {
		// Bound to the main looper whatever thread builds it, so handleMessage and the buffer are
		// only touched there.
		super(Looper.getMainLooper());
	}

	/**
	 * Resends the held messages in the order they arrived; must be called on the main thread.
	 */
	public final void resume() {
		mPaused = false;
		while (!mBuffer.isEmpty()) {
			// Held messages are sent again rather than processed here, so they queue in arrival
			// order. If pause() comes first, storeMessage judges them again.
			sendMessage(mBuffer.remove(0));
		}
	}

	public final void pause() {
		mPaused = true;
	}

	/**
	 * Called for a message that arrives while paused; true keeps it until resume().
	 */
	protected abstract boolean storeMessage(Message message);

	/**
	 * Handles a message while resumed.
	 */
	protected abstract void processMessage(Message message);

	@Override
	public final void handleMessage(Message msg) {
		if (mPaused) {
			if (storeMessage(msg)) {
				// The handled message is recycled after this call, so a copy is kept.
				Message copy = Message.obtain();
				copy.copyFrom(msg);
				mBuffer.add(copy);
			}
		} else {
			processMessage(msg);
		}
	}
}

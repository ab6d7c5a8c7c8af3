package net.zalrorix;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A non-blocking channel registered with its own selector, and an absolute deadline
 * (System.currentTimeMillis()) for everything done on it.
 */
abstract class NetChannel {

	protected final long endTime;
	protected final SelectionKey key;

	NetChannel(SelectableChannel channel, long endTime) throws IOException {
		this.endTime = endTime;
		Selector selector = null;
		try {
			selector = Selector.open();
			channel.configureBlocking(false);
			// The channel is registered with an empty interest set, so blockUntil can only see it
			// ready once interestOps is set.
			key = channel.register(selector, 0);
		} catch (IOException e) {
			// On failure the selector and channel are both closed, so the caller has nothing left
			// to clean up.
			if (selector != null)
				selector.close();
			channel.close();
			throw e;
		}
	}

	/** Waits until the key has a ready operation; throws SocketTimeoutException once endTime has passed. */
	static void blockUntil(SelectionKey key, long endTime) throws IOException {
		long timeout = endTime - System.currentTimeMillis();
		int ready = 0;
		// A past deadline leaves ready at 0 and throws without selecting. A deadline of exactly
		// now uses selectNow, because select(0) would block with no limit.
		if (timeout > 0)
			ready = key.selector().select(timeout);
		else if (timeout == 0)
			ready = key.selector().selectNow();
		// The selected set is cleared so that the next select reports this key again once it is
		// ready.
		key.selector().selectedKeys().clear();
		if (ready == 0)
			throw new SocketTimeoutException();
	}

	void cleanup() throws IOException {
		try {
			// The channel is closed even when closing the selector throws.
			key.selector().close();
		} finally {
			key.channel().close();
		}
	}
}

package com.fennenex.connect;

import com.fennenex.data.Config;

/**
 * One request to the server: what the tasks send and what they run when it comes back.
 * Mode tells the task what to do with the reply (0 keep receivedData as it is, 1 overwrite it,
 * 2 keep the earlier one in lastReceivedData first). Flag bits, read by the tasks: 2 no level-up
 * screen, 4 header without animation, 8 no error handling, 16 no automatic mission collecting.
 */
public class Connect_Holder {
	private final String file;
	private final String post;
	private final int mode;
	private final Runnable onFail;
	private final Runnable onSuccess;
	private final int flag;

	public Connect_Holder(String file, String post, int mode, Runnable onFail, Runnable onSuccess) {
		this(file, post, mode, onFail, onSuccess, 0);
	}

	public Connect_Holder(String file, String post, int mode, Runnable onFail, Runnable onSuccess, int flag) {
		this.file = file;
		this.post = post;
		this.mode = mode;
		this.onFail = onFail;
		this.onSuccess = onSuccess;
		this.flag = flag;
	}

	/**
	 * A whole URL is used as given; a file name such as "misiones.php" is taken from the game's
	 * URL, which the launcher reply sets.
	 */
	public String getUrl() {
		return file.startsWith("http") ? file : Config.gameURL + file;
	}

	/** The form-encoded body as the caller built it; may be null. */
	public String getPost() {
		return post;
	}

	public int getMode() {
		return mode;
	}

	public int getFlag() {
		return flag;
	}

	/** Run when the request itself fails (no connection, an HTTP error, a reply that isn't JSON). */
	public Runnable getOnFail() {
		return onFail;
	}

	/** Run when a JSON reply came back, whatever its status. */
	public Runnable getOnSuccess() {
		return onSuccess;
	}
}

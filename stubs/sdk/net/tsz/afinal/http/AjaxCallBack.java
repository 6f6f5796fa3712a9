// Stand-in for the afinal library's AjaxCallBack: the callbacks of a FinalHttp request, all run
// on the main thread; the bodies do nothing, callers override what they need.
package net.tsz.afinal.http;

/** Progress and outcome of a FinalHttp request. */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: total bytes (including a resumed part), current: bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status (e.g. 416: a resumed file is already whole), 0 for I/O errors. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

// Stand-in for the afinal HTTP library (net.tsz.afinal): the callback of a FinalHttp request.
// FinalHttp calls onStart, then onSuccess with the body or onFailure, all on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no response came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

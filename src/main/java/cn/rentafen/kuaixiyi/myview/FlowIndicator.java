package cn.rentafen.kuaixiyi.myview;

/**
 * Indicator for {@link ViewFlow}. The indicator can be part of the layout
 * xml file and will be linked to the {@link ViewFlow} by calling
 * setViewFlow(ViewFlow view). Note: It is necessary to call setViewFlow
 *
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Sets the ViewFlow which is controlled by this {@link FlowIndicator}.
	 * 
	 * @param view
	 *            The ViewFlow
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Called with the horizontal and vertical scroll offsets, new then old, so the indicator can
	 * follow the scroll.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}

package com.draratix.mediate;

/**
 * The HyprMediate layer's side of an adapter: what the adapter tells it.
 */
public interface HyprMediateAdapterDelegate {

	/**
	 * Sent from init when the config is refused, before init returns null.
	 */
	void mediateAdapterFailedToInitializeWithError(HyprMediateAdapter adapter, String message);

	void mediateAdapterErrorOccurred(HyprMediateAdapter adapter, HyprMediateError error);

	void mediateAdapterFailedToDisplay(HyprMediateAdapter adapter, HyprMediateError error);

	void mediateStartedDisplaying(HyprMediateAdapter adapter);

	/**
	 * The order against finished varies by network: most report reward before finished, Vungle
	 * reports it after.
	 */
	void mediateAdapterRewardReceived(HyprMediateAdapter adapter);

	void mediateAdapterFinishedDisplaying(HyprMediateAdapter adapter);
}

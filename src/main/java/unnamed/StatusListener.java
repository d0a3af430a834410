/*
 * There are eleven callbacks. Every one except onComplete carries a text, and for onTestMessage
 * that text is a debug message.
 */
package unnamed;

/**
 * What the app hears from the management client (AnalyticsListener).
 */
public interface StatusListener {
	void onSessionStart(String message);

	void onSessionEnd(String message);

	void onTestMessage(String debugMessage);

	void onRetry(String message);

	void onCancel(String message);

	void onTimeout(String message);

	void onReset(String message);

	void onWarning(String message);

	void onComplete();

	void onUpdate(String message);

	void onDismiss(String message);
}

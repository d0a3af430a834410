/*
 * The texts are public, non-final statics, so any of them can be replaced before the dialogs are
 * built.
 */
package unnamed;

/**
 * 校验对话框的文字 (startup check dialogs).
 */
public final class DialogStrings {
	public static String errorStatusMessage = "应用校验未通过，即将退出。";
	public static String retryMessage = "应用校验失败，请检查网络后重试。";
	public static String retryTitle = "校验失败";
	public static String exitButtonText = "退出";
	public static String retryButtonText = "重试";
	public static String noNetworkMessage = "当前网络不可用，请检查网络设置。";
	public static String noNetworkTitle = "网络不可用";
	public static String cancelButtonText = "取消";
}

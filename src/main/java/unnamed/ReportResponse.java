/*
 * Holds the startup check's answer as plain public strings, filled once by the constructor.
 */
package unnamed;

/**
 * The startup check's answer. The constructor takes the answer's JSON values in the order
 * CommonUtils reads them and keeps them under the names AnalyticsThread acts on.
 */
public final class ReportResponse {
    public String status;
    public String errorMessage;
    public String sessionKey;
    public String code;
    public String strategy;
    public String storageFlag;
    public String networkFlag;
    public String cacheFlag;
    public String appParam;
    public String clearLibFlag;
    public String downloadUrl;
    public String updateType;
    public String disablePlugins;
    public String disableWindows;
    public String forceFlag;
    public String updateMessage;
    public String serverMessage;

    /**
     * Arguments are stored by position under role names rather than their own names. For example,
     * pushMes is kept as sessionKey, widgetStatus as code and closeHints as serverMessage, so
     * swapping two arguments at a call site silently swaps the meanings.
     */
    public ReportResponse(String status, String info, String pushMes, String widgetStatus,
                          String reportMethod, String mySpaceStatus, String mySpaceMoreApp,
                          String widgetAdStatus, String appParam, String eraseData, String newAppUrl,
                          String pkgType, String authType, String widgetPlugins, String widgetWnds,
                          String needConfirm, String forceUpdate, String auditType,
                          String updateHints, String closeHints) {
        this.status = status;
        this.errorMessage = info;
        this.sessionKey = pushMes;
        this.code = widgetStatus;
        this.strategy = reportMethod;
        this.storageFlag = mySpaceStatus;
        this.networkFlag = mySpaceMoreApp;
        this.cacheFlag = widgetAdStatus;
        this.appParam = appParam;
        this.clearLibFlag = eraseData;
        this.downloadUrl = newAppUrl;
        this.updateType = pkgType;
        this.disablePlugins = widgetPlugins;
        this.disableWindows = widgetWnds;
        this.forceFlag = forceUpdate;
        this.updateMessage = updateHints;
        this.serverMessage = closeHints;
    }
}

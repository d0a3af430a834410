package unnamed;

/**
 * Mdm Listener Interface
 */
public interface MDMListener {
    /**
     * 登录状态回调
     *
     * @param state
     */
    void onResult(int state, String msg);

    void onMessage(String msg);

    /**
     * 登录回调
     */
    void onLoginSuccess();

    void onError(int code, String msg);

    /**
     * 执行动作回调
     *
     * @param action
     */
    void onAction(String action);

    /**
     * 回调动作消息
     *
     * @param msg
     */
    void onNotify(String msg);

    /**
     * 校验授权结果
     *
     * @param msg
     */
    void onCheckState(String msg);

}

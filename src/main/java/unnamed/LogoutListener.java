/*
 * Callback that performs logout when asked.
 */
package unnamed;

/**
 * 退出登录（抽屉菜单的退出项回调主页执行）
 */
public interface LogoutListener {
    void logout();
}

package com.quaberia.xiuchang.widget.family;

/**
 * 家族菜单项
 */
public enum FamilyMenuAction {
    /** 退出家族 */
    EXIT_FAMILY,
    /** 管理家族 */
    MANAGER_FAMILY, APPLY_MANAGER,
    /** 解散家族 */
    DISMISS_FAMILY;
}

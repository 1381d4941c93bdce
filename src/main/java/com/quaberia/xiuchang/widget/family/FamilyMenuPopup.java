/*
 * Builds a popup menu of family actions, where each row pairs an icon, a title from a string array
 * and a FamilyMenuAction. The icon, title and action arrays given to the list are matched by
 * index. By default it offers a single exit entry, and setRole replaces that with a three-entry
 * menu for LEADER or BIG_LEADER. The chosen action is reported through the listener passed to
 * setMenuAdapter.
 */
package com.quaberia.xiuchang.widget.family;

import android.content.Context;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.FamilyDetailsActivity;
import com.lorrovio.lib.widget.selector.ListPopupSelector;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;

public final class FamilyMenuPopup extends ListPopupSelector<FamilyMenuAction>{

    /**
     * Together with menuActions, this forms the default one-entry menu; entry i takes icon i,
     * action i and title i.
     */
    private static final int[] menuIcons = {
        R.drawable.img_quit_family
    };

    private static final FamilyMenuAction[] menuActions = {
        FamilyMenuAction.EXIT_FAMILY
    };


    public FamilyMenuPopup(Context context) {
        super(context);
        // The entries are filled before the list is styled.
        populateMenu();

        getList().setSeparatorRes(R.drawable.details_top_menu_item_divider_bg);
        getList().setSeparatorHeight(1);
        getList().setBackgroundRes(R.drawable.popup_menu_item_bg_normal);
        getList().setItemBackgroundRes(R.drawable.xml_popup_menu_item_bg);
        getList().setTextColor2(context.getResources().getColor(R.color.left_menu_text_pressed_color));
    }

    /**
     * A null listener is ignored, and any listener already set is kept.
     */
    public void setMenuAdapter(OnValueSelectedListener onValueSelectedListener) {
        if (getList() != null && onValueSelectedListener != null) {
            getList().setListener(onValueSelectedListener);
        }
    }

    private void populateMenu() {
        int[] icons = menuIcons;
        FamilyMenuAction[] actions = menuActions;
        // Titles come from family_member_menu_array, the default menu used for roles without their
        // own case.
        String[] titles = getContentView().getResources().getStringArray(R.array.family_member_menu_array);
        getList().setImageIds(icons);
        getList().setTexts(titles);
        getList().setObjects(actions);
    }

    /**
     * Both leader roles start with APPLY_MANAGER and MANAGER_FAMILY. LEADER ends with EXIT_FAMILY
     * and BIG_LEADER ends with DISMISS_FAMILY, each with its matching icon. Any other role falls
     * back to the default menu.
     */
    public void setRole(FamilyDetailsActivity.FamilyRole role) {
        switch (role) {
            case LEADER:
                String[] titles = getContentView().getResources().getStringArray(R.array.family_leader_menu_array);
                FamilyMenuAction[] actions = {
                        FamilyMenuAction.APPLY_MANAGER, FamilyMenuAction.MANAGER_FAMILY, FamilyMenuAction.EXIT_FAMILY
                };
                getList().setImageIds(new int[] {R.drawable.img_manage_family_apply, R.drawable.img_manage_family, R.drawable.img_quit_family});
                getList().setTexts(titles);
                getList().setObjects(actions);
                break;
            case BIG_LEADER:
                String[] titles1 = getContentView().getResources().getStringArray(R.array.family_big_leader_menu_array);
                FamilyMenuAction[] actions1 = {
                        FamilyMenuAction.APPLY_MANAGER, FamilyMenuAction.MANAGER_FAMILY, FamilyMenuAction.DISMISS_FAMILY
                };
                getList().setImageIds(new int[] {R.drawable.img_manage_family_apply, R.drawable.img_manage_family, R.drawable.img_dismiss_family});
                getList().setTexts(titles1);
                getList().setObjects(actions1);
                break;
            default:
                populateMenu();
                break;
        }
    }
}

/*
 * Hands out one cached AppStoreFragment per tab and, on every call, rewrites its arguments with
 * the tab's name and the currently stored token.
 */
package unnamed;

import android.os.Bundle;

import com.evnefen.portal.R;
import com.evnefen.portal.ui.fragment.AppStoreFragment;

public class FragmentFactory {
    /**
     * Read once when the class loads, so the tab_names array must be reachable through
     * AppContextUtil by then.
     */
    public static final int tabCount =
            AppContextUtil.getResources().getStringArray(R.array.tab_names).length;
    public static AppStoreFragment[] fragments = new AppStoreFragment[tabCount];

    public static AppStoreFragment createFragment(int position) {
        // Valid positions run from 0 to tabCount - 1; with four tabs, position 4 throws.
        if (position < 0 || position >= tabCount) {
            throw new IndexOutOfBoundsException("IndexOutOfBoundsException：FragmentFactory_createFragment,positon:"
                    + position);
        }
        AppStoreFragment fragment = fragments[position];// 先从缓存中获取Fragment
        if (fragment == null) {// 缓存中没有
            // Only a default branch exists, so every tab gets the same fragment class.
            switch (position) {
                default:
                    fragment = new AppStoreFragment();
                    fragment.setArguments(new Bundle());
                    fragments[position] = fragment;// 缓存Fragment
                    break;
            }
        }
        // 该页的应用类别和当前保存的令牌
        fragment.getArguments().putString("typeFlag", AppContextUtil.getResources().getStringArray(R.array.tab_names)[position]);
        // This is also set on cached fragments, so a reused fragment sees the latest token.
        fragment.getArguments().putString("softToken1", PrefsStore.getSoftToken(AppContextUtil.getContext()));
        return fragment;
    }
}

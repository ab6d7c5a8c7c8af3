package com.zennora.wifidemo.fragment;

import com.zennora.wifidemo.MainFragment.PersonalCenterFragment;

/**
 * HomeActivity的个人中心页：与MainActivity的个人中心相同（布局fragment_user_info、用户资料及各入口）
 */
public class UserInfoFragment extends PersonalCenterFragment {
}

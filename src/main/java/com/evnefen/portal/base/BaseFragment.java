package com.evnefen.portal.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnefen.portal.ui.view.ContentPager;

import java.util.List;

import unnamed.AppContextUtil;

/**
 * 页面基类：内容由 ContentPager 按加载中/空/错误/成功四种状态显示
 */
public abstract class BaseFragment extends Fragment {

	private ContentPager contentPager;

	// 网络请求结果回调
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onRequestResult(msg.what, msg.arg1, String.valueOf(msg.obj));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentPager == null) {
			contentPager = new ContentPager(getActivity()) {
				@Override
				public ResultState loadResultState() {
					return loadState();
				}

				@Override
				public View createSuccessView() {
					return createContentView();
				}
			};
			contentPager.reload();
		} else {
			AppContextUtil.removeFromParent(contentPager);
		}
		return contentPager;
	}

	/**
	 * 根据数据判断状态：null 为错误，空为无数据
	 */
	protected ContentPager.ResultState resolveState(List<?> data) {
		if (data == null) {
			return ContentPager.ResultState.STATE_ERROR;
		}
		if (data.isEmpty()) {
			return ContentPager.ResultState.STATE_EMPTY;
		}
		return ContentPager.ResultState.STATE_SUCCESS;
	}

	/**
	 * 在子线程中加载数据
	 */
	protected abstract ContentPager.ResultState loadState();

	/**
	 * 加载成功后显示的视图
	 */
	protected abstract View createContentView();

	protected abstract void onRequestResult(int whatCode, int resultCode, String resJson);
}

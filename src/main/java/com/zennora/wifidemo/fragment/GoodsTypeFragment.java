/*
 * Inflates the goods-type item layout and, once the activity exists, reads a "typeId" string from
 * the fragment arguments and logs it.
 */
package com.zennora.wifidemo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.util.AbLogUtil;

public class GoodsTypeFragment extends Fragment{
	private static final String TAG = "GoodsTypeFragment";
	private String typeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_goodstypeitem, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must be non-null, so this fragment has to be created with an arguments
		// Bundle.
		typeId = getArguments().getString("typeId");
		AbLogUtil.d(TAG, "当前类型ID为：" + typeId);
	}

}

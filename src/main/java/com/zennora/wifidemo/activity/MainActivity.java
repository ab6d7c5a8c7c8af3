/*
 * Hosts the app's main screen, where a bottom radio group picks one of four tab fragments. Each
 * pick recolors the four icon and label pairs and swaps the fragment shown in the content layout.
 * onCreate finds the views, creates all four fragments up front and commits the home fragment as
 * the first content. currentFragment follows whichever fragment is on screen so switchFragment
 * knows what to hide. onCreate also starts an update check, starts LockService when it is not
 * running and the application flag reads "true", and warns when location is not allowed. A back
 * press only finishes the screen when it comes within two seconds of the previous one.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.MainFragment.HomeFragment;
import com.zennora.wifidemo.MainFragment.NoticeFragment;
import com.zennora.wifidemo.MainFragment.OrderManagerFragment;
import com.zennora.wifidemo.MainFragment.PersonalCenterFragment;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.service.LockService;
import com.zennora.wifidemo.util.CheckUpdateUtil;

public class MainActivity extends Activity {
	private RadioGroup radioGroup_guide; //引导控件
	private ImageView imageView_home, imageView_order, imageView_notice, imageView_personalCenter;
	private TextView textView_home, textView_order, textView_notice, textView_personalCenter;		
	
	private HomeFragment homeFragment;
	private OrderManagerFragment orderManagerFragment;
	private NoticeFragment noticeFragment;
	private PersonalCenterFragment personalCenterFragment;
	
	private FragmentManager fragmentManager;
	/**
	 * The fragment now visible in R.id.linearLayout_content. switchFragment hides it before
	 * showing the target, so it has to match what is really on screen.
	 */
	private Fragment currentFragment;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		initViews(); //初始化控件
		
		fragmentManager = getFragmentManager();
		homeFragment = new HomeFragment();
		orderManagerFragment = new OrderManagerFragment();
		noticeFragment = new NoticeFragment();
		personalCenterFragment = new PersonalCenterFragment();
		// Set to homeFragment because the first transaction below puts homeFragment in the content
		// layout, so the first tab switch hides the right fragment.
		currentFragment = homeFragment;
		
		//设置按钮选中事件
		radioGroup_guide.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case gives the chosen tab its selected icon and #55A6FF, gives the other
				// three their unselected icons and #787878, then switches fragment. An id outside
				// these four cases changes nothing.
				switch(checkedId){
				case R.id.radioButton_home: //首页
					imageView_home.setImageResource(R.mipmap.main_home_bt_selected);
					imageView_order.setImageResource(R.mipmap.main_order_bt_unselected);
					imageView_notice.setImageResource(R.mipmap.main_notice_unselected);
					imageView_personalCenter.setImageResource(R.mipmap.main_personal_center_unselected);
					
					textView_home.setTextColor((Color.parseColor("#55A6FF")));
					textView_order.setTextColor((Color.parseColor("#787878")));
					textView_notice.setTextColor((Color.parseColor("#787878")));
					textView_personalCenter.setTextColor((Color.parseColor("#787878")));
					
					switchFragment(homeFragment);
					break;
				case R.id.radioButton_order: //订单管理
					imageView_home.setImageResource(R.mipmap.main_home_bt_unselected);
					imageView_order.setImageResource(R.mipmap.main_order_bt_selected);
					imageView_notice.setImageResource(R.mipmap.main_notice_unselected);
					imageView_personalCenter.setImageResource(R.mipmap.main_personal_center_unselected);
					
					textView_home.setTextColor((Color.parseColor("#787878")));
					textView_order.setTextColor((Color.parseColor("#55A6FF")));
					textView_notice.setTextColor((Color.parseColor("#787878")));
					textView_personalCenter.setTextColor((Color.parseColor("#787878")));
					
					switchFragment(orderManagerFragment);
					break;
				case R.id.radioButton_notice: //消息
					imageView_home.setImageResource(R.mipmap.main_home_bt_unselected);
					imageView_order.setImageResource(R.mipmap.main_order_bt_unselected);
					imageView_notice.setImageResource(R.mipmap.main_notice_selected);
					imageView_personalCenter.setImageResource(R.mipmap.main_personal_center_unselected);
					
					textView_home.setTextColor((Color.parseColor("#787878")));
					textView_order.setTextColor((Color.parseColor("#787878")));
					textView_notice.setTextColor((Color.parseColor("#55A6FF")));
					textView_personalCenter.setTextColor((Color.parseColor("#787878")));
					
					switchFragment(noticeFragment);
					break;
				case R.id.radioButton_personalCenter: //个人中心
					imageView_home.setImageResource(R.mipmap.main_home_bt_unselected);
					imageView_order.setImageResource(R.mipmap.main_order_bt_unselected);
					imageView_notice.setImageResource(R.mipmap.main_notice_unselected);
					imageView_personalCenter.setImageResource(R.mipmap.main_personal_center_selected);
					
					textView_home.setTextColor((Color.parseColor("#787878")));
					textView_order.setTextColor((Color.parseColor("#787878")));
					textView_notice.setTextColor((Color.parseColor("#787878")));
					textView_personalCenter.setTextColor((Color.parseColor("#55A6FF")));
					
					switchFragment(personalCenterFragment);
					break;
				}
			}
		});
		
		// replace is used only for the first content. Later switches use add, hide and show, so
		// hidden tabs stay attached and keep their views instead of being rebuilt.
		fragmentManager.beginTransaction()
		.replace(R.id.linearLayout_content, homeFragment)
		.commit();
		
		//检查更新
		CheckUpdateUtil checkUpdateUtil = new CheckUpdateUtil(MainActivity.this);
		checkUpdateUtil.checkUpdate();
		
		//启动服务
		if(!CYWXTools.isServiceRunning(MainActivity.this, "com.zennora.wifidemo.service.LockService") 
				&& WifiApplication.getInstance().isShouldLockStart().equals("true")){
			startService(new Intent(getApplicationContext(), LockService.class));
		}
		
		//未授予定位权限时提示前往设置
		if(!WifiApplication.canLocation()){
			new AlertDialog.Builder(MainActivity.this)
			.setTitle("警告")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("您没有授予连网客定位权限，将影响软件的正常使用，请连接网络并授予连网客定位权限!")
			.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			}).setNegativeButton("稍后设置", null).create().show();
		}
	} 
	
	//切换Fragment
	private void switchFragment(Fragment targetFragment){
		// Nothing is committed when the target is already shown. The first visit to a tab adds it
		// to the container while hiding the current one. Later visits only show it again. For
		// example, Home→Order adds Order, and Order→Home shows Home, which was added by the
		// initial replace.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		if(currentFragment != targetFragment){
			if(!targetFragment.isAdded()){
				fragmentTransaction.hide(currentFragment)
				                   .add(R.id.linearLayout_content, targetFragment)
				                   .commit();
			}else{
				fragmentTransaction.hide(currentFragment)
				                   .show(targetFragment)
				                   .commit();
			}
			
			// Updated only after a real switch, so a repeat tap on the same tab leaves the state
			// alone.
			currentFragment = targetFragment;
		}
	}

	//退出计时器
	private long exitTime = 0;  
	
	/**
	 * exitTime holds the time of the last back press that showed the toast. Because it starts at
	 * 0, the first press always shows the toast. Only the first ACTION_DOWN of back with no repeat
	 * is handled here, and it never reaches super. Repeats, key-ups and all other keys are passed
	 * through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0  
                && event.getAction() == KeyEvent.ACTION_DOWN){  
            // For example, a press at t=5000 gives 5000−0 > 2000, so the toast shows and exitTime
            // becomes 5000. A press at 6500 gives 1500 ≤ 2000, so the screen finishes. A press at
            // 7200 instead gives 2200 > 2000, so the toast shows again and the timer resets.
            if((System.currentTimeMillis() - exitTime) > 2000){  
            	Toast.makeText(MainActivity.this, "再按一次退出连网客", Toast.LENGTH_SHORT).show();  
                exitTime = System.currentTimeMillis();  
            }else{  
                finish();  
            }  
        }else{
            flag = super.dispatchKeyEvent(event);  
        }
        
        // This stays false for a handled back press and otherwise carries super's result.
        return flag;
		
	}

	//初始化控件
	private void initViews() {
		// This must run after setContentView, or findViewById finds nothing.
		radioGroup_guide = (RadioGroup) findViewById(R.id.radioGroup_guide);
		imageView_home = (ImageView) findViewById(R.id.imageView_home);
		imageView_order = (ImageView) findViewById(R.id.imageView_order);
		imageView_notice = (ImageView) findViewById(R.id.imageView_notice);
		imageView_personalCenter = (ImageView) findViewById(R.id.imageView_personalCenter);
		textView_home = (TextView) findViewById(R.id.textView_home);
		textView_order = (TextView) findViewById(R.id.textView_order);
		textView_notice = (TextView) findViewById(R.id.textView_notice);
		textView_personalCenter = (TextView) findViewById(R.id.textView_personalCenter);
	}

}

/*
 * Builds the app's side drawer panel: a header showing the login state and avatar, a version
 * label, a list of six function entries, and a login/logout button. The host activity must
 * implement NavigationDrawerCallbacks, which onAttach checks. It must also call setUp with its
 * DrawerLayout before the drawer can be opened or closed. Each onResume re-reads the login state
 * and registers a receiver for the "com.midaren.logout" broadcast, which onPause unregisters.
 * Login hands off to UIUtil.requestLogin. Logout posts an HTTP request, and on an OK reply
 * handleSuccess clears the session cookies and resets the shared PublicProvider fields.
 */
package com.midaren.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.midaren.AppContext;
import com.midaren.config.Consts;
import com.midaren.entity.DrawerFunction;
import com.midaren.ui.adapters.DrawerFuncListAdapter;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseFragment;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.json.JSONObject;

public class FragmentNavigationDrawer extends BaseFragment {
	
    /**
     * Preference key that records whether the user has opened the drawer at least once; once it is
     * true, setUp no longer opens the drawer automatically.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * Restored from the saved bundle in onCreate and written back in onSaveInstanceState, so it
     * survives recreation of the fragment.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True only when the fragment was rebuilt from saved state; setUp uses it to skip the
     * automatic first-run opening.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    
    private DrawerFuncListAdapter mDrawerAdapter;
    
    private ImageView iv_Avatar_;
    private TextView tvUserTitle;
    private TextView tv_Version_;
    private ListView mDrawerlit_view;
    private Button btn_Logout_;
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // The activity is kept as the callback target; onCreateView later passes it to the
            // list adapter, so attach must come before view creation.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key defaults to false, so on a fresh install the drawer counts as not yet
		// learned.
		mUserLearnedDrawer = mSharedPreferences.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        View root =inflater.inflate(com.zennorel.ZennoRel.R.layout.frag_navigation_drawer, container,false);        
		iv_Avatar_=(ImageView)root.findViewById(com.zennorel.ZennoRel.R.id.iv_Avatar_);
        tvUserTitle =(TextView)root.findViewById(com.zennorel.ZennoRel.R.id.tvUserTitle);
        tv_Version_=(TextView)root.findViewById(com.zennorel.ZennoRel.R.id.tv_Version_);
        mDrawerlit_view = (ListView)root.findViewById(com.zennorel.ZennoRel.R.id.lit_view);
        btn_Logout_ = (Button)root.findViewById(com.zennorel.ZennoRel.R.id.btn_Logout_);
        // The version label is read from the application's package info, which requires the
        // application context to be an AppContext.
        AppContext ct=(AppContext)this.getActivity().getApplicationContext();
		tv_Version_.setText("ver: "+ct.getPackageInfo().versionName);
        // Clicks on the avatar container go to onClick, which treats them the same as an avatar
        // tap and calls doLogin.
        root.findViewById(com.zennorel.ZennoRel.R.id.rl_Avatar_).setOnClickListener(this);
        // Six entries are built in a fixed order, each with an icon, an info number, a title and
        // the activity class to open; only the fourth entry gets a nonzero info value (3).
        ArrayList<DrawerFunction> dfs=new ArrayList<DrawerFunction>();
        {
        	DrawerFunction df=new DrawerFunction();
        	df.setIcon(R.drawable.nsdk_drawable_rg_route_desc_end_point);
        	df.setInfo(0);
        	df.setTitle("实名认证");        	
        	df.setTargetActivityClazz(ActivityAuthResult.class);              	 
        	dfs.add(df);
        }
        
        {
        	DrawerFunction df=new DrawerFunction();
        	df.setIcon(R.drawable.nsdk_drawable_rg_space_search_gas_station_disabled);
        	df.setInfo(0);
        	df.setTitle("邀请好友");        	
        	df.setTargetActivityClazz(ActivityInviteFriend.class);
        	dfs.add(df);
        }
        {
        	DrawerFunction df=new DrawerFunction();
        	df.setIcon(R.drawable.nsdk_drawable_rg_space_search_gas_station_normal);
        	df.setInfo(0);
        	df.setTitle("我的常用车");        	
        	df.setTargetActivityClazz(ActivityMyFavCars.class);
        	dfs.add(df);
        }
        
        {
        	DrawerFunction df=new DrawerFunction();
        	df.setIcon(R.drawable.nsdk_drawable_rg_space_search_parking_normal);
        	df.setInfo(3);
        	df.setTitle("我的违章");
        	df.setTargetActivityClazz(ActivityIllegalRecords.class);
        	dfs.add(df);
        }
        
        {
        	DrawerFunction df=new DrawerFunction();
        	df.setIcon(R.drawable.nsdk_drawable_rg_space_search_refresh_disabled);
        	df.setInfo(0);
        	df.setTitle("易多现金账户");        	
        	df.setTargetActivityClazz(ActivityCashAccount.class);
        	dfs.add(df);
        }
        
        {
        	DrawerFunction df=new DrawerFunction();
        	df.setIcon(R.drawable.nsdk_drawable_rg_space_search_service_area_disabled);
        	df.setInfo(0);
        	df.setTitle("优惠奖章");        	
        	df.setTargetActivityClazz(ActivityMedals.class);
        	dfs.add(df);
        }
        
        mDrawerAdapter=new DrawerFuncListAdapter(dfs,this.getActivity());
        // Gives the adapter the host callback so that taps on list items reach the activity; this
        // is null if onAttach has not run.
        mDrawerAdapter.setCallBack(mCallbacks);//传递回调对像
        mDrawerlit_view.setAdapter(mDrawerAdapter);
        btn_Logout_.setOnClickListener(this);
        return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the list each time the fragment returns to the foreground, so any data that
		// changed while it was paused is shown.
		mDrawerAdapter.notifyDataSetChanged();
		// Registered here and unregistered in onPause, so the receiver is live only while the
		// fragment is resumed; the two calls must stay paired, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		mAppContext.registerReceiver(logoutReceiver, new IntentFilter("com.midaren.logout")); 
		 // When logged in, doAfterLogin fills the header, closes the drawer and fetches fresh user
		 // info; otherwise the header and button show the logged-out texts.
		 if(mAppContext.isLogin()){	     //判断用户是否已经登陆
		 	doAfterLogin();
		 }else{
			 tvUserTitle.setText("未登录");
			 btn_Logout_.setText("点击登录");
		 }
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		mAppContext.unregisterReceiver(logoutReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
	}

    public boolean isDrawerOpen() {
        // Before setUp both fields are null, so this reports false.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The fragment's own container, looked up in the activity layout, is the view that gets
        // opened and closed.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight, Gravity.START);
        // The toggle links the drawer to the action bar's home icon and supplies the accessibility
        // strings for open and close.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.drawable.nsdk_drawable_rg_ic_voice,
                com.zennorel.ZennoRel.R.string.navigation_drawer_open,
                com.zennorel.ZennoRel.R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // A drawer event can arrive after the fragment has been removed, when
                // getActivity() would return null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The flag is saved with commit, which writes synchronously, on the first open
                // only; later opens skip the write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // On a fresh install the learned flag is false and there is no saved state, so the drawer
        // opens once. After a rotation mFromSavedInstanceState is true, so it stays as it was.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
        // syncState is posted so that it runs after the layout has restored the drawer's open or
        // closed state; called at once, the icon could show the wrong state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
	public void onDetach() {
		super.onDetach();
        // Drops the reference so the fragment does not keep the activity after it is detached.
        mCallbacks = null;
	}
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mDrawerToggle exists only after setUp, so a configuration change before setUp would fail
        // here.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDrawerLayout != null) {
            isDrawerOpen();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; any other item
        // goes to the superclass.
        if(mDrawerToggle.onOptionsItemSelected(item)){
        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until setUp has supplied the layout; the same holds for openDrawer.
     */
    public void closeDrawer(){
    	if(mDrawerLayout!=null){
    		mDrawerLayout.closeDrawer(mFragmentContainerView);  
    	}
         
    }
    public void openDrawer(){
    	if(mDrawerLayout!=null){
    		mDrawerLayout.openDrawer(mFragmentContainerView);
    	}         
    }

    // 主界面抽屉的单击触发事件
    @Override
	public void onClick(View v) {       
        // The avatar container, the avatar image and the title all lead to doLogin, while the
        // button either logs out or logs in depending on the current state.
        switch (v.getId()) {
        case com.zennorel.ZennoRel.R.id.rl_Avatar_:
        case com.zennorel.ZennoRel.R.id.iv_Avatar_://用户登陆
            doLogin();// 进行登录。
            break;
            case com.zennorel.ZennoRel.R.id.tvUserTitle://用户登陆
                doLogin();// 进行登录。
                break;
            case com.zennorel.ZennoRel.R.id.btn_Logout_: // 退出登录
                if(mAppContext.isLogin()){
                	doLogout();
                	return;
                }
                doLogin();
                break;
        }
	}
	
	private void doLogin() {  
		// Already logged in, the user only gets a message; otherwise the drawer closes before the
		// login screen is launched.
		if(mAppContext.isLogin()){ 
			UIUtil.showMsg(mContext, "您已经登录");
		} else {   
			closeDrawer();// 关闭侧滑
			UIUtil.requestLogin(this.getActivity()); // 跳转到登录界面
		}

	}
	
	//注销
	private void doLogout() {
		// The stored isLogin flag is cleared first, whatever the server later replies.
		mSharedPreferences.edit().putBoolean("isLogin", false).commit();
		
		if(mAppContext.isLogin()){     //判断用户是否已经登陆
			adapter.showdialog();
			RequestParams requestParams=new RequestParams();
        	requestParams.put("item", "logout");
			// The logout call posts item=logout to the member endpoint under the configured base
			// URL; the JSON reply is checked in handleSuccess.
			String url=Consts.getBaseURL(mContext)+"/client/http/member.php";		
		    client.post(url, requestParams,defaultAppHttpResponseHandler);
		}else{			
			UIUtil.showMsg(mContext,"您未登录");
		}		
	}
	
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {		
		try { 
			//退出登陆  清除会话
			adapter.dismissDialog();
			
			// A missing errno or errstr key throws, and the catch below shows the exception
			// message; this method returns true on every path.
			int errno=jsonObject.getInt("errno");
			String errstr=jsonObject.getString("errstr");
			if(errno==ResultObj.OK){
				 UIUtil.showMsg(mContext,"您已注销");
				 mAppContext.saveLoginInfo(null);
			     
				 iv_Avatar_.setBackgroundResource(R.drawable.nsdk_drawable_rg_demogps_pause);
				 //清除会话信息
				 CookieStore cookieStore = new PersistentCookieStore(mContext.getApplicationContext());
                 cookieStore.clear();
                 // Resets the shared counter that other screens read, so nothing from the old
                 // account stays visible.
                 PublicProvider.weizhang = 0;
                 mAppContext.saveLoginInfo(null);
                
                 tvUserTitle.setText("未登录");
                 btn_Logout_.setText("点击登录");
                 
                 closeDrawer();//关闭左测栏目      
			}else{				
				UIUtil.showMsg(mContext, errstr);
			}
		}catch (Exception e) {
			UIUtil.showMsg(mContext,"发生错误，错误信息是："+e.getMessage());
		    e.printStackTrace();
		}
		return true;
	}
	
	//登陆以后进行用户信息显示
	@Override
	public void doAfterLogin(){				        
			// getLoginUser() must be non-null here; onResume calls this method only when isLogin()
			// is true.
			tvUserTitle.setText(mAppContext.getLoginUser().getUname()+"\r\n欢迎回来");
			btn_Logout_.setText("退出登录");	
			// The avatar is chosen from the value saved by an earlier getUserInfo reply: 1 and 0
			// each select their own image, and any other value, such as 3, selects the default.
			int sex = PublicProvider.sex;
		 	if(sex == 1) {
		 	    iv_Avatar_.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nsdk_drawable_rg_btn_zoom_out_normal_night));// 显示图片
		 	} else if(sex == 0) {
		 	    iv_Avatar_.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nsdk_drawable_rg_demogps_pause_night));// 显示图片
		 	} else {
		 		iv_Avatar_.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nsdk_drawable_rg_demogps_pause));// 显示图片
		 	}
			
			closeDrawer();//关闭左测栏目
			
			
			//获得用户信息
			RequestParams requestParams=new RequestParams();
            requestParams.put("item", "getUserInfo");
			String url=Consts.getBaseURL(mContext)+"/client/http/member.php";
			client.get(url, requestParams, new AppHttpResponseHandler(adapter, new HttpResponseCallBack(){
				@Override
				public boolean handleSuccess(int statusCode, Header[] headers,
						JSONObject jsonObject, int flagRequest) {
					// Here errno is compared as the string "2000" through optString. This also
					// matches a numeric 2000, because optString converts the number to text.
					if("2000".equals(jsonObject.optString("errno"))){
					   JSONObject content = jsonObject.optJSONObject("content");
					   int sex = content.optInt("sex");
                       JSONObject notice = content.optJSONObject("notice");
                       // A notice of type 1 overrides the sex value with 3. For example, sex 1
                       // with type 0 stores 1, while sex 1 with type 1 stores 3, which
                       // doAfterLogin later shows with the default avatar.
                       int type = notice.optInt("type");
                       
                       if(type == 1) {
                    	   PublicProvider.sex = 3;
                       } else {
                    	   PublicProvider.sex = sex;
                       }
					}					
										
					return false;
				}				
				@Override
				public boolean handleFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable, int flagRequest) {
					
					return false;
				}	
			   
			}));
	}
	
	/**
	 * On the logout broadcast the header, button, counter, list and avatar are reset, matching
	 * what handleSuccess does after a logout; setting sex to 3 selects the default avatar.
	 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             tvUserTitle.setText("未登录"); 		     
 			 btn_Logout_.setText("点击登录");
 			 PublicProvider.weizhang = 0; 			
 			 mDrawerAdapter.notifyDataSetChanged();	
 			 PublicProvider.sex = 3;
 	         iv_Avatar_.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nsdk_drawable_rg_demogps_pause));// 显示图片
        }
    };
    
    //抽屉的回调接口。
    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}

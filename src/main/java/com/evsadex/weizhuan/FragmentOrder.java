/*
 * Shows the logged-in user's orders in a paged list, split into two tabs that request order state
 * 1 or 0. getOrder posts the phone, the state, a start offset and a page size to
 * Common.ORDER_LIST. The reply is parsed with Gson into orderResponse and reported to mHandler by
 * message code; the handler then fills the adapter and shows or hides the load-more footer. The
 * tab clicks, the load-more click and the handler share three fields: page (the start offset),
 * selectedItem (the current tab) and orderResponse (the last reply). onCreateView clears page,
 * orderResponse and the list, and onResume then loads the current tab through load().
 */
package com.evsadex.weizhuan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.evsadex.weizhuan.entity.ListOrderResponse;
import com.evsadex.weizhuan.http.RequestHelper;
import com.evsadex.weizhuan.utils.Common;
import com.evsadex.weizhuan.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOrder extends Fragment{

	/**
	 * Kept across onCreateView calls, so the layout is inflated and its listeners are wired only
	 * once per fragment instance.
	 */
	private View rootView;
	private FrameLayout firstF;
	private FrameLayout secondF;
	private ImageView iv_indicator1;
	private ImageView iv_indicator2;
    private ListView lv;
    private OrderAdapter adapter;
    
    private static final int MSG_ORDER_LIST_FAILED = 1;
    private static final int MSG_ORDER_LIST_SUCCESS = 2;
    
    //请求成功后保存下来，如果需要加载更多会用到
    private ListOrderResponse orderResponse;
    private Button loadMoreButton;
    private View loadMoreView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("FragmentOrder -onCreateView");
		 // Runs on every view creation before the cached view is returned, so the load in the
		 // following onResume starts again from offset 0.
		 page = 0;//重新赋值页数
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order, null);
			initView(rootView);	
		}
		// The cached view may still be attached to the container from an earlier creation, and
		// Android will not add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Cleared so that a load-more click before the next reply does not add a stale list size
		// to page.
		orderResponse=null;//每次切换到该页面清空上次的响应
		if(adapter!=null){
			System.out.println("update to empty");
			adapter.resetData();//每次进来初始化数据
		}
		return rootView;
	}

	private void initView(View view) {
		firstF=(FrameLayout)view.findViewById(R.id.firstF);
		secondF=(FrameLayout)view.findViewById(R.id.secondF);
		iv_indicator1=(ImageView)view.findViewById(R.id.iv_indicator1);
		iv_indicator2=(ImageView)view.findViewById(R.id.iv_indicator2);
		firstF.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Switching tab clears the list and restarts paging at offset 0 before requesting
				// that tab's state; the other tab does the same with state 0.
				adapter.resetData();
				 selectedItem=1;
				 page=0;
				iv_indicator1.setVisibility(View.VISIBLE);
				iv_indicator2.setVisibility(View.INVISIBLE);
				getOrder(1);
			}
		});
		secondF.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				adapter.resetData();
				 selectedItem=0;
				 page=0;
				iv_indicator2.setVisibility(View.VISIBLE);
				iv_indicator1.setVisibility(View.INVISIBLE);
				getOrder(0);
			}
		});
		lv=(ListView)view.findViewById(R.id.lv);
		// Starts with no data; rows arrive only through updateData in the handler.
		adapter = new OrderAdapter(null,getActivity());
		lv.setAdapter(adapter);
		
		// Inflated once and kept, so the handler adds and removes the same footer instance.
		loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		//添加"加载更多"按钮点击事件监听器
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Advances the offset by the size of the last reply. For example, page 0 with 10
				// items gives queryStart 10 on the next request. With no stored reply, page is
				// unchanged and the same range is requested again.
				if(orderResponse!=null){
				if(orderResponse.getList()!=null){
					page+=orderResponse.getList().size();
				}
				}
				getOrder(selectedItem);
				
			}
		});	
	}
	
	//当前显示的订单类别，onResume时按它加载数据
	private int selectedItem=1;
	/**
	 * Reloads on every resume, so returning to this fragment re-queries the tab held in
	 * selectedItem.
	 */
	@Override
	public void onResume() {
		getActivity().setTitle("订单");
		load();
		System.out.println("FragmentOrder -onResume");
		super.onResume();
	}
	
	/**
	 * Sets the tab indicator and requests the current state, but unlike the tab clicks it leaves
	 * page and the adapter as they are.
	 */
	private void load(){
		if(selectedItem==1){
		iv_indicator1.setVisibility(View.VISIBLE);
		iv_indicator2.setVisibility(View.INVISIBLE);
		getOrder(1);
		}
		else {
			iv_indicator2.setVisibility(View.VISIBLE);
			iv_indicator1.setVisibility(View.INVISIBLE);
			getOrder(0);
		}
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("FragmentOrder -onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	
	
	/**
	 * 加载更多接口数据分页查询起点
	 */
	private int page=0;
	private boolean isLoading=false;
	
	/**
	 * Every value is sent as a string; queryNumber 10 is the page size that the handler compares
	 * against to decide whether more pages exist.
	 */
	private void getOrder(int orderState){
		//设置http/register/HP003.action接口参数
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", Common.LOGIN_PHONE);
			jsonObject.put("stateSend", orderState+"");
			jsonObject.put("queryStart", page+"");
			jsonObject.put("queryNumber", "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isLoading=true;
		RequestHelper.getInstance().postRequest(
				getActivity(),
				Common.ORDER_LIST,
				jsonObject, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// An empty body is treated as a failed request.
						if (TextUtils.isEmpty(response)) {
							Log.d(Common.TAG, "Failed to register");
							mHandler.sendEmptyMessage(MSG_ORDER_LIST_FAILED);
						} else {
							parseResponse(response);
						}
					}
				});
	}
	
	/**
	 * Parses in two steps: JSONObject rejects text that is not JSON, then Gson maps it onto
	 * ListOrderResponse. orderResponse is kept even when its success flag is not the string
	 * "true", so the handler's failure branch can show its message; any exception also reports
	 * failure.
	 */
	void parseResponse(String response){
		Log.d(Common.TAG, "Response:" + response);
		try{
			 JSONObject jsonObject = new JSONObject(response);
			 Gson gson = new Gson();
			 orderResponse = gson.fromJson(jsonObject.toString(), ListOrderResponse.class);
			 if(orderResponse!=null){
				 if("true".equals(orderResponse.getSuccess())){
					 mHandler.sendEmptyMessage(MSG_ORDER_LIST_SUCCESS);
				 }else{
					 mHandler.sendEmptyMessage(MSG_ORDER_LIST_FAILED);
				 }
			 }else{//fail
				 mHandler.sendEmptyMessage(MSG_ORDER_LIST_FAILED);
			 }
		}catch(Exception e){
			mHandler.sendEmptyMessage(MSG_ORDER_LIST_FAILED);
			e.printStackTrace();
		}
	 }
	
	
	/**
	 * Created without a Looper, so it handles messages on the thread that built the fragment.
	 * Messages carry only a code, and the data is read from orderResponse.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ORDER_LIST_FAILED:					
				// Prefers the server's message and falls back to a fixed no-data text.
				if(orderResponse!=null&&!TextUtils.isEmpty(orderResponse.getMessgae())){
				ToastHelper.showL(orderResponse.getMessgae());
				}
				else{
				ToastHelper.showL("未找到数据");
				}
				
				break;
			case MSG_ORDER_LIST_SUCCESS:
				if(orderResponse.getList()!=null){
					System.out.println("orderResponse list:"+orderResponse.getList().size());
					// A short page marks the end. For example, 7 items removes the footer, while
					// 10 items adds it only when no footer is present yet, which keeps it from
					// being added twice.
					if(orderResponse.getList().size()<10){
						lv.removeFooterView(loadMoreView);
					}else if(lv.getFooterViewsCount()==0){
						lv.addFooterView(loadMoreView);
					}
					}else{
						// With no list at all, the footer is removed as well.
						lv.removeFooterView(loadMoreView);
						
					}
				adapter.updateData(orderResponse.getList());
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * These lifecycle callbacks only print a trace and delegate to the superclass.
	 */
	@Override
	public void onAttach(Activity activity) {
		System.out.println("FragmentOrder -onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("FragmentOrder -onAttach");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		System.out.println("FragmentOrder -onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		System.out.println("FragmentOrder -onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		System.out.println("FragmentOrder -onDetach");
		super.onDetach();
	}
	
	
 
}

/*
 * Builds the home screen, where the user picks one gift from a horizontal list and fills in the
 * receiver's name, address, phone and goods to submit an order. The gift list is requested from
 * Common.GIFT_LIST when the activity is created. The reply is parsed into giftResponse, and the
 * handler then builds the adapter and its click listener. Submitting validates the form, takes the
 * gift id that the click listener stored in adapter.selectedId, and posts everything to
 * Common.GIFT_SUBMIT. Network callbacks only send message codes to mHandler, which does the UI
 * work; until the list arrives, adapter is null and submission is refused.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.evsadex.weizhuan.entity.Gift;
import com.evsadex.weizhuan.entity.ListGiftResponse;
import com.evsadex.weizhuan.http.RequestHelper;
import com.evsadex.weizhuan.utils.Common;
import com.evsadex.weizhuan.utils.ToastHelper;
import com.evsadex.weizhuan.utils.Utils;
import com.evsadex.weizhuan.widget.HorizontalVariableListView;
import com.evsadex.weizhuan.widget.MyAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShouYe extends Fragment {

	private View rootView;
	private HorizontalVariableListView layout_list;
	/**
	 * Null until a gift list reply succeeds; it also carries the selected gift id that postOrder
	 * reads.
	 */
	private MyAdapter adapter;
	private EditText et_name,et_address,et_phone,et_goods;
	private Button btn_submit;
	
	/**
	 * Codes 1 and 2 come from the list request and codes 3 and 4 from the submit request; one
	 * handler serves both.
	 */
	private static final int MSG_GIFT_LIST_FAILED = 1;
    private static final int MSG_GIFT_LIST_SUCCESS = 2;
    private static final int MSG_SUBMIT_GIFT_FAILED = 3;
    private static final int MSG_SUBMIT_GIFT_SUCCESS = 4;

    private ListGiftResponse giftResponse;				//请求的响应信息
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		System.out.println("FragmentShouYe -oncreateview");
		// Inflated once and reused; before it is returned it is detached from any earlier parent,
		// since a view that has a parent cannot be added again.
		if(rootView==null)
		{
			rootView=inflater.inflate(R.layout.fragment_shouye, null);
			initView(rootView);
			
		}
		ViewGroup parent=(ViewGroup)rootView.getParent();
		if(parent!=null)
		{
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("FragmentShouYe -onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The list is fetched here rather than in onResume, so resuming alone does not refresh it.
		getGiftList();
		
	}
	private void getGiftList(){
		// The list request sends no body parameters.
		RequestHelper.getInstance().postRequest(
				getActivity(),
				Common.GIFT_LIST,
				null, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							Log.d(Common.TAG, "Failed to register");
							mHandler.sendEmptyMessage(MSG_GIFT_LIST_FAILED);
						} else {
							parseList(response);
						}
					}
				});
	}
	/**
	 * Any non-null Gson result counts as success, because the reply's success flag is not checked
	 * here. A parse exception is only printed, so no message is sent and the screen stays
	 * unchanged.
	 */
	private void parseList(String response)
	{
		Log.d(Common.TAG, "Response:" + response);
		try{
			 JSONObject jsonObject = new JSONObject(response);
			 Gson gson = new Gson();
			 giftResponse = gson.fromJson(jsonObject.toString(), ListGiftResponse.class);
			 if(giftResponse!=null){
				 mHandler.sendEmptyMessage(MSG_GIFT_LIST_SUCCESS);
			 }else{
				 mHandler.sendEmptyMessage(MSG_GIFT_LIST_FAILED);
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void initView(View view)
	{
		layout_list=(HorizontalVariableListView)view.findViewById(R.id.lv_horizontal);
		btn_submit=(Button)view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				postOrder();
			}
		});
		et_name=(EditText)view.findViewById(R.id.et_name);
		et_address=(EditText)view.findViewById(R.id.et_address);
		et_phone=(EditText)view.findViewById(R.id.et_phone);
		et_goods=(EditText)view.findViewById(R.id.et_goods);
		

	}
	
	/**
	 * 检查提交的信息
	 */
	private void postOrder(){
		// Checks run in order and only the first failing one is shown. For example, a filled name
		// with an empty address shows only the address prompt.
		String name=et_name.getText().toString();
		String address=et_address.getText().toString();
		String phone=et_phone.getText().toString();
		String goods=et_goods.getText().toString();
		if(TextUtils.isEmpty(name)){
			ToastHelper.showL("请输入收货人姓名");
		}else if(TextUtils.isEmpty(address)){
			ToastHelper.showL("请填写收件地址");
		}else if(TextUtils.isEmpty(phone)){
			ToastHelper.showL("请填写联系人号码");
		}else if(!Utils.isMobileNO(phone)){//检查手机号是否有效
			ToastHelper.showL("请填写正确的手机号码");
		}else if(TextUtils.isEmpty(goods)){
			ToastHelper.showL("请填写选择的宝贝");
		}else if(adapter==null){
			ToastHelper.showL("请选择赠品");
		}
		else{
			//验证手机号码有效后发送http请求
			String giftId=adapter.selectedId;
			//检查是否有选中的礼物
			if(TextUtils.isEmpty(giftId)){
				// selectedId is set by the item click listener and reset to an empty string on
				// deselect, so an empty value here covers both a gift never chosen and a gift
				// deselected.
				ToastHelper.showL("请选择赠品");
			}else{
				//有选择的礼物，发送请求
				JSONObject map =new JSONObject();
				try {
					map.put("phone",phone);
					map.put("receiver", name);
					map.put("address", address);
					map.put("giftId", giftId);
					map.put("product", goods);
					// number and price are sent as empty strings.
					map.put("number", "");
					map.put("price", "");
					// phone is the number typed in the form, while registerPhone is the logged-in
					// account's Common.LOGIN_PHONE.
					map.put("registerPhone", Common.LOGIN_PHONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				RequestHelper.getInstance().postRequest(
						getActivity(),
						Common.GIFT_SUBMIT,
						map, new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								if (TextUtils.isEmpty(response)) {
									Log.d(Common.TAG, "Failed to submit");
									mHandler.sendEmptyMessage(MSG_SUBMIT_GIFT_FAILED);
								} else {
									parseResponse(response);
								}
							}
						});
			}
		}
	}
	/**
	 * Success needs a "success" key whose string value is "true". getString turns a JSON boolean
	 * true into "true", so {"success":true} and {"success":"true"} both succeed. A missing key, an
	 * empty or other value, or invalid JSON each report failure.
	 */
	private void parseResponse(String response)
	{
		try{
		Log.d(Common.TAG, "Detail data:" + response);
		JSONObject jsonObject = new JSONObject(response);
		if(jsonObject.has("success")){
			String success = jsonObject.getString("success");
			if(!TextUtils.isEmpty(success)){
			   if("true".equals(success)){	
				   mHandler.sendEmptyMessage(MSG_SUBMIT_GIFT_SUCCESS);
				}else{
				   mHandler.sendEmptyMessage(MSG_SUBMIT_GIFT_FAILED);
				}
			}else{//success为空，相当于fail
				mHandler.sendEmptyMessage(MSG_SUBMIT_GIFT_FAILED);
			}
		}else{
			mHandler.sendEmptyMessage(MSG_SUBMIT_GIFT_FAILED);
		}
		}catch(Exception e){
			mHandler.sendEmptyMessage(MSG_SUBMIT_GIFT_FAILED);
			e.printStackTrace();
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A failed list load shows nothing, and adapter stays null.
			case MSG_GIFT_LIST_FAILED:					//获取礼物列表失败
				break;
			case MSG_GIFT_LIST_SUCCESS:					//获取礼物列表成功后，初始化adapter
				initAdapter();
				break;
			case MSG_SUBMIT_GIFT_FAILED:					//提交订单失败
				ToastHelper.showL("提交失败,请重试");
				break;
			case MSG_SUBMIT_GIFT_SUCCESS:
				ToastHelper.showL("提交成功");
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Creates a new adapter from giftResponse's list each time a list reply succeeds, and attaches
	 * the item click listener to it.
	 */
	private void initAdapter()
	{
		adapter=new MyAdapter(getActivity(), giftResponse.getList());
		layout_list.setAdapter(adapter);
	
		// Asks the list widget for single selection; the listener below also records the chosen id
		// itself.
		layout_list.setSelectionMode(HorizontalVariableListView.SelectionMode.Single);
		layout_list.setOnItemClickedListener(new HorizontalVariableListView.OnItemClickedListener()
		{

			@Override
			public boolean onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击某项时切换其选中状态
				Gift gift=adapter.getItem(position);
				ImageView iv=(ImageView)view.findViewById(R.id.iv_checked);
				// The toggle reads the checkmark's current visibility in the clicked row. Hidden
				// means select (checked set to 1, id stored); visible means deselect (checked set
				// to 0, id cleared).
				if(iv.getVisibility()==View.INVISIBLE){
					iv.setVisibility(View.VISIBLE);
					gift.setChecked(1);
					adapter.selectedId=gift.getId();//保存给提交信息使用
				}
				else{
					iv.setVisibility(View.INVISIBLE);
					gift.setChecked(0);
					adapter.selectedId="";
				}
				// Notifies the list so that its rows are rebound from the adapter after the
				// checked flag has changed.
				adapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		System.out.println("FragmentShouYe -onResume");
		// Sets the activity title each time this fragment resumes.
		getActivity().setTitle("首页");
		super.onResume();
	}
      
	/**
	 * The remaining lifecycle callbacks only print a trace and delegate to the superclass.
	 */
	@Override
	public void onAttach(Activity activity) {
		System.out.println("FragmentShouYe -onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("FragmentShouYe -onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		System.out.println("FragmentShouYe -onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		System.out.println("FragmentShouYe -onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		System.out.println("FragmentShouYe -onDetach");
		super.onDetach();
	}
	
	
	
}

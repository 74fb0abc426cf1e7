/*
 * Shows a grid of function tiles built from parallel name and drawable arrays, and routes each tap
 * by the tile's name. Each grid item is a map with one entry, name to decoded bitmap, and the
 * click handler reads that single key and matches it against fixed names. Depending on the name it
 * checks the logged-in user, their type or their yxsq flag, then opens a scanner, a QR code page,
 * a web page or a purchase screen. Features not yet open only show a toast, and a missing login
 * opens the login prompt.
 */
package com.talnotra.sais.frament;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.talnotra.app.AppContext;
import com.talnotra.app.AppHelper;
import com.talnotra.sais.IVisonActivity;
import com.talnotra.sais.MipcaActivityCapture;
import com.talnotra.sais.MyTwodimensionalcode;
import com.talnotra.sais.R;
import com.talnotra.sais.WebChannel;
import com.talnotra.sais.adapter.MyzoneGridAdapter;
import com.talnotra.sais.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyAppFrament extends Fragment {

	/** 功能 */
	private String[] functionName = new String[] { "新生报到", "报到统计", "我的二维码", "购机选号", "课堂点名",
			"教学日历", "找老乡", "图书馆", "添加" };
	/** 功能 图片 */
	private int[] functionImg = new int[] { R.drawable.newreport,
			R.drawable.report_count, R.drawable.mycode, R.drawable.buyphone, R.drawable.classnamed,
			R.drawable.schoolcalender, R.drawable.findnatives,
			R.drawable.library, R.drawable.addapp };

	/** 功能 */
	private List<HashMap<String, Bitmap>> functions;
	/** 功能 */
	private GridView myzone_grid;
	/** 适配器 */
	private MyzoneGridAdapter adapter;
	/** AppContext */
	private AppContext appContext;
	/** User */
	private User user;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myapp, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		appContext = (AppContext) getActivity().getApplicationContext();
		// Must run before the adapter is built, and initViews must run before setAdapter because
		// it assigns myzone_grid.
		getFunctions();
		// 初始化View
		initViews();
		// 设置GridAdapter
		adapter = new MyzoneGridAdapter(getActivity(), functions, myzone_grid,
				R.layout.myapp_gridview_item); 
		myzone_grid.setAdapter(adapter);
	}
	

	/**
	 * 获取功能列表
	 */
	private void getFunctions() {
		functions = new ArrayList<HashMap<String, Bitmap>>();
		// Each map holds exactly one key, which lets the click handler take its first entry as the
		// tile name; every bitmap is decoded here once per activity creation.
		for (int i = 0; i < functionImg.length; i++) {
			HashMap<String, Bitmap> hashMap = new HashMap<String, Bitmap>();
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					functionImg[i]);
			hashMap.put(functionName[i], bitmap);
			functions.add(hashMap);
		}
		user = appContext.getLoginUser();
	}
	

	/**
	 * 初始化布局
	 */
	private void initViews() {
		myzone_grid = (GridView) getView().findViewById(R.id.myapp_function_grid);
		user = ((AppContext)getActivity().getApplicationContext()).getLoginUser();
		myzone_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Re-read on every tap so a login or logout since creation is seen.
						user = ((AppContext) getActivity()
								.getApplicationContext()).getLoginUser();
						// The grid has no header rows, so position indexes functions directly.
						HashMap<String, Bitmap> hashmap = functions.get(position);
						Iterator<Map.Entry<String, Bitmap>> iter = hashmap.entrySet().iterator();
						if (iter.hasNext()) {
							Map.Entry<String, Bitmap> entry = iter.next();
							String key = entry.getKey();
							Intent intent = null;
							// The QR code page is only for user type 3; any other type gets a
							// toast.
							if (key.equals("我的二维码")) {
								if (user != null) {
									if (user.getUser_type() == 3) {
										// 二维码
										intent = new Intent();
										intent.setClass(getActivity(),
												MyTwodimensionalcode.class);
										intent.putExtra("user", user);
										intent.putExtra("title", getResources()
												.getString(R.string.personal_information));
									} else {
										Toast.makeText(appContext, "你不是新生", Toast.LENGTH_SHORT).show();
									}
								} else {
									// Passes the stored logout state to the login prompt instead
									// of opening the page.
									String isLogout = AppContext.getStringPreferencese(getActivity()
											.getApplicationContext(), "samonloginstate", "islogout"); 
									AppHelper.showLogin(appContext,isLogout);
								}
							} else if (key.equals("新生报到")) {
								User user = appContext.getLoginUser();
								if (user == null ){
									String isLogout = AppContext.getStringPreferencese(getActivity()
											.getApplicationContext(), "samonloginstate", "islogout"); 
									AppHelper.showLogin(getActivity().getApplicationContext(),isLogout);
									return;
								} 
								// Type 2 users, or users whose yxsq is "1", may use the scanner;
								// the statistics tile applies the same rule.
								if (user.getUser_type() == 2 || "1".equals(user.getYxsq())) {
									intent = new Intent();
									intent.setClass(getActivity(), MipcaActivityCapture.class);
								} else {
									Toast.makeText(appContext, "你没有权限", Toast.LENGTH_SHORT).show();
								}
							} else if (key.equals("新生注册")) {
								intent = new Intent();
								intent.setAction("android.intent.action.VIEW");    
								Uri content_url = Uri.parse("https://portal.campus.example/2014");   
								intent.setData(content_url); 
							} else if (key.equals("报到统计")) {
								User user = appContext.getLoginUser();
								if (user == null ){
									String isLogout = AppContext.getStringPreferencese(getActivity()
											.getApplicationContext(), "samonloginstate", "islogout"); 
									AppHelper.showLogin(getActivity().getApplicationContext(),isLogout);
									return;
								} 
								if (user.getUser_type() == 2 || "1".equals(user.getYxsq())) {
									// 报到统计
									intent = new Intent();
									intent.putExtra("title", "报到统计");
									intent.putExtra("url", "https://portal.campus.example/2015/bdtj.php");
									intent.setClass(getActivity(), WebChannel.class);
								} else {
									Toast.makeText(appContext, "你没有权限", Toast.LENGTH_SHORT).show();
								}
							} else if (key.equals("百团纳新")) {
								//	百团纳新
								intent = new Intent();
								intent.putExtra("title","百团纳新");
								intent.putExtra("url", "https://portal.campus.example/2014/shetuan.php");
								intent.setClass(getActivity(),WebChannel.class);
							} else if (key.equals("购机选号")) {
								intent = new Intent(getActivity(), IVisonActivity.class);
							} else if (key.equals("课堂点名")) {
								// These tiles show a toast and return before the intent check, so
								// nothing starts.
								Toast.makeText(getActivity().getApplicationContext(), "内测中，敬请期待！",Toast.LENGTH_SHORT).show();
								return;
							} else if (key.equals("教学日历")) {
								Toast.makeText(getActivity().getApplicationContext(), "内测中，敬请期待！",Toast.LENGTH_SHORT).show();
								return;
							} else if (key.equals("找老乡")) {
								Toast.makeText(getActivity().getApplicationContext(), "内测中，敬请期待！",Toast.LENGTH_SHORT).show();
								return;
							} else if (key.equals("图书馆")) {
								Toast.makeText(getActivity().getApplicationContext(), "内测中，敬请期待！",Toast.LENGTH_SHORT).show();
								return;
							}
							// Intent stays null when permission is refused, when login is missing,
							// or when the name matches no branch, as with the add tile.
							if(intent != null)
								startActivity(intent);
						}
					}
				});
	}

}

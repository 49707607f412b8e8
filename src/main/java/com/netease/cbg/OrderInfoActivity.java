/*
 * Shows one order's details and, for unpaid orders, pay and delete actions. onCreate either
 * fetches a cross-server order by id or uses the order map passed in the intent; both paths end in
 * fillOrderInfo, which fills the fields, icon, detail link and buttons. isCrossServer and
 * crossServerOrderId are set once in onCreate. They decide which pay request is sent, whether
 * delete is offered, and how the detail screen is started. Results from child screens either
 * reload a cross-server order or close this screen with the same code.
 */
package com.netease.cbg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.api.CbgAsyncTask;
import com.netease.cbg.api.CbgRequest;
import com.netease.cbg.api.CrossServerOrderPayRequest;
import com.netease.cbg.api.CrossServerOrderRequest;
import com.netease.cbg.api.DeleteOrderRequest;
import com.netease.cbg.api.ImageUrlUtil;
import com.netease.cbg.api.OrderPayRequest;
import com.netease.cbg.common.BaseListActivity;
import com.netease.cbg.models.Equip;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.tx2cbg.R;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

public class OrderInfoActivity extends BaseListActivity {
	private int orderId = -1;
	private String serverId = null;

	/**
	 * Set in onCreate before any order is shown; the click handlers read it at click time.
	 */
	boolean isCrossServer = false;
	/**
	 * Used only when isCrossServer is true, to load, reload and pay the cross-server order.
	 */
	int crossServerOrderId;
	
	/**
	 * Sends the id as a decimal string and passes the returned map to showOrderInfo on success.
	 */
	private void loadCrossServerOrder(int crossServerOrderId){
		CbgAsyncTask cbgAsyncTask = new CbgAsyncTask(this) {
			@Override
			protected void onSuccess(Map bean) {
				showOrderInfo(bean);
			}
		};
		CbgRequest request = new CrossServerOrderRequest(""
				+ crossServerOrderId);
		cbgAsyncTask.setProgressMessage("正在获取跨服订单信息", false);
		cbgAsyncTask.execute(request);
	}

	/**
	 * No bitmap is passed here, so fillOrderInfo loads the icon from the map's app_icon address.
	 */
	private void showOrderInfo(Map equipInfo) {
		fillOrderInfo(equipInfo, null);
	}

	/**
	 * Expects string values for the text keys. order_status must parse as an int, or parseInt
	 * throws. A non-null icon is used directly in place of loading app_icon.
	 */
	private void fillOrderInfo(final Map info, final Bitmap icon){
		TextView equipDesc = ((TextView)findViewById(R.id.desc_sumup));

		TextView equipPrice = ((TextView)findViewById(R.id.equip_info_price));

		TextView status = ((TextView)findViewById(R.id.status));

		ImageView equipIcon = ((ImageView)findViewById(R.id.equip_info_img));


		equipDesc.setText((String)info.get("desc_sumup"));
		equipPrice.setText("￥" + (String)info.get("price_desc"));

		status.setVisibility(View.VISIBLE);
		status.setText((String)info.get("order_status_desc"));

		if(icon != null){
			equipIcon.setImageBitmap(icon);
		}else{
			String iconUrl = (String)info.get("app_icon");
			iconUrl = ImageUrlUtil.getImageUrl(iconUrl);

			ImageHelper.getInstance().display(equipIcon, iconUrl);
		}

		TextView orderid = (TextView)findViewById(R.id.orderid);
		TextView createTime = (TextView)findViewById(R.id.create_time);
		TextView payTime = (TextView)findViewById(R.id.text_value_3);
		TextView price = (TextView)findViewById(R.id.price);

		orderid.setText((String)info.get("orderid"));
		createTime.setText((String)info.get("create_time"));

		TextView payTimeDesc = (TextView)findViewById(R.id.textView3);
		// Status 1 is the unpaid case: this row shows the expiry time instead of the payment time,
		// and the pay block below is shown.
		if(Integer.parseInt((String)info.get("order_status")) == 1){
			payTimeDesc.setText("过期时间");
			payTime.setText((String)info.get("expire_time"));
		}else{
			payTimeDesc.setText("付款时间");
			payTime.setText((String)info.get("pay_time_desc"));
		}

		price.setText("￥" + (String)info.get("price"));

		String totalPoundage = (String)info.get("total_poundage_desc");
		// The poundage row stays hidden unless the map holds a non-empty value for it.
		if(totalPoundage != null && !totalPoundage.equals("")){
			TextView totalPoundLabel = (TextView)findViewById(R.id.total_poundage_desc);
			totalPoundLabel.setVisibility(View.VISIBLE);
			TextView totalPoundValue = (TextView)findViewById(R.id.total_poundage_value);

			totalPoundValue.setVisibility(View.VISIBLE);
			totalPoundValue.setText(totalPoundage);
		}

		final View detailButton = findViewById(R.id.detail);

		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderInfoActivity.this, EquipInfoActivity.class);
				// The detail screen takes an Equip and loads its own icon.
				intent.putExtra("equip_info", (Serializable) Equip.parse(new JSONObject(info)));
				// Cross-server orders start the detail screen for a result with request code 12,
				// so that onActivityResult can reload this order.
				if(!isCrossServer) {
					startActivity(intent);
				} else {
					startActivityForResult(intent, 12);
				}
			}
		});

		int status_code = Integer.valueOf((String)info.get("order_status"));
		// Unpaid orders show the pay block, and the detail row takes the middle-item background.
		// Any other status hides the block, and the detail row takes the rounded bottom
		// background.
		if(status_code == 1){
			findViewById(R.id.pay_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.pay_layout_divider).setVisibility(View.VISIBLE);
			detailButton.setBackgroundResource(R.drawable.list_item);


			Button payOrderBtn = (Button) findViewById(R.id.pay_order_btn);

			payOrderBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CbgAsyncTask cbgAsyncTask = new CbgAsyncTask(OrderInfoActivity.this) {
						@Override
						protected void onSuccess(Map bean) {
							OrderPayActivity.showResut(OrderInfoActivity.this, bean);
						}
					};
					CbgRequest request;
					// Cross-server orders are paid by the stored cross-server id, and local orders
					// by the orderid parsed from the map; the result map goes to
					// OrderPayActivity.showResut.
					if(isCrossServer){
						request = new CrossServerOrderPayRequest(crossServerOrderId);
					}else{
						int orderID = Integer.valueOf((String)info.get("orderid"));
						request = new OrderPayRequest(orderID);
					}
					if(CbgApp.sessionId != null){
						request.addCookie("NTES_SESS", CbgApp.sessionId);
					}
					cbgAsyncTask.setProgressMessage("处理中...", false);
					cbgAsyncTask.execute(request);

				}
			});

			Button deleteOrderBtn = (Button) findViewById(R.id.del_order_btn);
			// Delete is offered only for local orders; for cross-server orders the button and its
			// spacer are hidden.
			if(!isCrossServer) {
				deleteOrderBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(OrderInfoActivity.this).setMessage(R.string.cbg_delete_order_confirm).setPositiveButton("取消", null).setNegativeButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CbgAsyncTask cbgAsyncTask = new CbgAsyncTask(OrderInfoActivity.this) {
									@Override
									protected void onSuccess(Map bean) {
										// Result code 14 tells the caller the order was deleted
										// before this screen finishes.
										setResult(14);
										finish();
									}
								};
								int orderID = Integer.valueOf((String)info.get("orderid"));
								CbgRequest removeAttention = new DeleteOrderRequest(orderID);
								cbgAsyncTask.setProgressMessage("处理中...", false);
								cbgAsyncTask.execute(removeAttention);
							}
						}).show();
					}
				});
			}else{
				deleteOrderBtn.setVisibility(View.GONE);
				findViewById(R.id.space).setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.pay_layout).setVisibility(View.GONE);
			findViewById(R.id.pay_layout_divider).setVisibility(View.GONE);
			detailButton.setBackgroundResource(R.drawable.bottom_corner);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 passes result 14 or 15 up to the caller and closes this screen. Request 12
		// reloads the cross-server order instead. Other codes are ignored.
		if(requestCode == 11){
			if(15 == resultCode || 14 == resultCode) {
				this.setResult(resultCode);
				finish();
			}
		}else if(requestCode == 12){
			if(15 == resultCode || 14 ==resultCode) {
				loadCrossServerOrder(crossServerOrderId);
			}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		
		this.setHeaderTitle("订单信息");
		
		Intent intent = getIntent();
		isCrossServer = intent.getBooleanExtra("is_cross_server_order", false);
		if(isCrossServer){
			// -1 is the default when the extra is missing; in that case only a toast is shown and
			// nothing loads.
			crossServerOrderId = intent.getIntExtra("cross_server_order_id", -1);
			if(crossServerOrderId == -1){
				com.netease.cbgbase.utils.ToastUtils.show(this, "跨服订单号错误");
			}else{
				loadCrossServerOrder(crossServerOrderId);
			}
		}else{
			Bundle bundle = getIntent().getExtras();
			Map equip = (Map)bundle.getSerializable("equip_info");
			// An order whose server differs from CbgApp.serverId is cross-server; for example,
			// serverid 5 with current server 3 needs a cross_server_orderid. An empty or missing
			// serverid counts as local.
			String serverIdStr = (String)equip.get("serverid");
			int serverId;
			if(serverIdStr != null && !serverIdStr.equals("")) {
				try {
					serverId = Integer.parseInt(serverIdStr);
				} catch (NumberFormatException ex) {
					com.netease.cbgbase.utils.ToastUtils.show(this, "服务器编号解析错误");
					// Returning here skips showOrderInfo, so the screen stays unfilled after a
					// parse error.
					return;
				}
				if (serverId == CbgApp.serverId) {
					isCrossServer = false;
				} else {
					isCrossServer = true;
					try {
						crossServerOrderId = Integer.parseInt((String) equip.get("cross_server_orderid"));
					} catch (NumberFormatException ex) {
						com.netease.cbgbase.utils.ToastUtils.show(this, "跨服订单号解析错误");
						return;
					}
				}
			}else{
				isCrossServer = false;
			}

			showOrderInfo(equip);
		}
	}
}

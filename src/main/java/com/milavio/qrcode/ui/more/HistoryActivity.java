/*
 * Lists the saved barcode scan history from BarcodeHistoryDBManger and lets the user reopen or
 * delete entries. Each row shows the barcode, a relative time from transformDateTime, and a title
 * and price parsed from the entry's JSON content, as an ISBN or a Product depending on isISBN. A
 * tap reopens the matching result screen with the barcode. A long press asks for confirmation
 * through a single reused dialog and, once the database delete succeeds, removes the row from
 * mDatas and refreshes the adapter.
 */
package com.milavio.qrcode.ui.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.milavio.qrcode.R;
import com.milavio.qrcode.bean.BarcodeHistory;
import com.milavio.qrcode.bean.ISBN;
import com.milavio.qrcode.bean.Product;
import com.milavio.qrcode.db.BarcodeHistoryDBManger;
import com.milavio.qrcode.ui.adapter.CommonAdapter;
import com.milavio.qrcode.ui.adapter.ViewHolder;
import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.ui.decode.ResultBarcodeActivity;
import com.milavio.qrcode.ui.decode.ResultISBNActivity;
import com.milavio.qrcode.util.DateUtils;
import com.milavio.qrcode.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: HistoryActivity
 * @Description:历史记录界面
 */

public class HistoryActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView lvHistory;
	private CommonAdapter<BarcodeHistory> mAdapter;
	private List<BarcodeHistory> mDatas = new ArrayList<BarcodeHistory>();

	private Date todayDate = new Date();

	/**
	 * Row chosen by the latest long press; it is read when the confirm button is tapped, so the
	 * reused dialog acts on the row pressed last.
	 */
	private int currentPosition;
	private AlertDialog delDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initView();
	}

	private void initView() {
		lvHistory = (ListView) findViewById(R.id.lv_history);
		mDatas = BarcodeHistoryDBManger.getManager().queryAll();
		mAdapter = new CommonAdapter<BarcodeHistory>(this, mDatas, R.layout.item_history) {

			@Override
			public void convert(ViewHolder holder, BarcodeHistory item) {
				holder.setText(R.id.tv_barcode_name, item.getBarcode());
				holder.setText(R.id.tv_barcode_time, transformDateTime(item.getTime()));
				// ISBN entries show the book title, or a not-recorded placeholder when the title
				// is empty.
				if (item.isISBN()) {
					ISBN isbn = JSON.parseObject(item.getContent(), ISBN.class);
					if (StringUtils.isNotEmpty(isbn.getTitle())) {
						holder.setText(R.id.tv_barcode_content, isbn.getTitle());
					} else {
						holder.setText(R.id.tv_barcode_content, "未收录");
					}
					// A price is shown only when it is present and not the literal "0"; otherwise
					// the whole price layout is hidden.
					if (StringUtils.isNotEmpty(isbn.getPrice())&&!"0".equals(isbn.getPrice())) {
						holder.getView(R.id.layout_barcode_price).setVisibility(View.VISIBLE);
						holder.setText(R.id.tv_barcode_price, isbn.getPrice());
					} else {
						holder.getView(R.id.layout_barcode_price).setVisibility(View.GONE);
					}
				} else {
					Product product = JSON.parseObject(item.getContent(), Product.class);
					// Products show the first non-empty value among name, brand name, manufacturer
					// and supplier, and fall back to the placeholder.
					if(StringUtils.isNotEmpty(product.getName())){
						holder.setText(R.id.tv_barcode_content, product.getName());
					}else if(StringUtils.isNotEmpty(product.getBrandname())){
						holder.setText(R.id.tv_barcode_content, product.getBrandname());
					}else if(StringUtils.isNotEmpty(product.getManu())){
						holder.setText(R.id.tv_barcode_content, product.getManu());
					}else if(StringUtils.isNotEmpty(product.getSupplier())){
						holder.setText(R.id.tv_barcode_content, product.getSupplier());
					}else{
						holder.setText(R.id.tv_barcode_content, "未收录");
					}
					if (StringUtils.isNotEmpty(product.getPrice())&&!"0".equals(product.getPrice())) {
						holder.getView(R.id.layout_barcode_price).setVisibility(View.VISIBLE);
						holder.setText(R.id.tv_barcode_price, product.getPrice());
					} else {
						holder.getView(R.id.layout_barcode_price).setVisibility(View.GONE);
					}
				}
			}
		};
		lvHistory.setAdapter(mAdapter);
		lvHistory.setOnItemClickListener(this);
		lvHistory.setOnItemLongClickListener(this);
	}

	/**
	 * date显示的格式
	 * @param time
	 * @return
	 */
	public String transformDateTime(long time) {
		if (StringUtils.isEmpty(time)) {
			return "";
		}
		SimpleDateFormat simpleDateFormat;
		Date fromDate = new Date(time);
		// The branch follows the day count from DateUtils.daysBetween: 0 gives the clock time such
		// as "14:05", 1 and 2 give the yesterday and day-before labels, 3 to 6 give the full
		// weekday name, and 7 or more give month and day such as "03-21".
		int betweenDays = DateUtils.daysBetween(time, System.currentTimeMillis());
		switch (betweenDays) {
			case 0:
				simpleDateFormat = new SimpleDateFormat("HH:mm");
				return simpleDateFormat.format(fromDate);
			case 1:
				return "昨天";
			case 2:
				return "前天";
			default:
				// A negative count also lands here and is shown as a weekday.
				if (betweenDays < 7) {
					simpleDateFormat = new SimpleDateFormat("EEEE");
				} else {
					simpleDateFormat = new SimpleDateFormat("MM-dd");
				}
				return simpleDateFormat.format(fromDate);
		}
	}

	private void showDelDialog(int position) {
		currentPosition = position;
		// The dialog is built once and reused; its listener reads currentPosition when tapped
		// instead of keeping the position it was created with.
		if (delDialog == null) {
			delDialog = new AlertDialog.Builder(this).setMessage("确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					delDialog.dismiss();
					// The list row is removed only when the database reports at least one deleted
					// row, which keeps the list in step with the stored history.
					if (BarcodeHistoryDBManger.getManager().del(mDatas.get(currentPosition)) > 0) {
						mDatas.remove(currentPosition);
						mAdapter.notifyDataSetChanged();
						showToask(lvHistory, "删除成功", 1000);
					}
				}
			}).setNegativeButton("取消", null).create();
		}
		delDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The barcode travels under the "code" extra; ISBN entries open the ISBN result screen and
		// all other entries open the generic barcode screen.
		intent.putExtra("code", mDatas.get(position).getBarcode());
		if (mDatas.get(position).isISBN()) {
			startActivity(ResultISBNActivity.class);
		} else {
			startActivity(ResultBarcodeActivity.class);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showDelDialog(position);
		// Returning true consumes the long press, so it is not also handled as a tap.
		return true;
	}

}

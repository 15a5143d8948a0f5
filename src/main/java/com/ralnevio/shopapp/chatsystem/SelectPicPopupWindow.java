package com.ralnevio.shopapp.chatsystem;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chanceapp.guangjiewang.R;

/**
 * The bottom menu for a new head picture: take a photo, pick one from the album, or cancel. The
 * three buttons report to the given listener.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
		view.findViewById(R.id.btn_camera).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_picture).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}

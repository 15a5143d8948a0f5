package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.utils.Constants;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;

/**
 * 选择城市：列出 Constants.CITIES，选中的城市写入 Constants 并作为结果返回（cityId, cityName）
 */
public class LbsAreaActivity extends Activity {
	private ArrayList<LbsAreaItem> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_lbs_area);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.lbs_area_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cities = new ArrayList<LbsAreaItem>(Constants.CITIES);
		ArrayList<String> names = new ArrayList<String>();
		for (LbsAreaItem city : cities) {
			names.add(city.getName());
		}
		ListView list = (ListView) findViewById(R.id.content_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.ec_lbs_area_item, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LbsAreaItem city = cities.get(position);
				Constants.LBS_CITY = city.getName();
				Constants.LBS_CITYID = city.getId();
				Intent data = new Intent();
				data.putExtra("cityId", city.getId());
				data.putExtra("cityName", city.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
